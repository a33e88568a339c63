/*
 * Runs the plug-in's Lua API against the stub runtime and in-memory database, then checks results
 * through Lua expressions. start requires the module, calls init and defines on(tag), which makes
 * a listener that stores its event in events[tag]. run executes a chunk and drains the main
 * looper, where the stub database posts every callback. eval returns an expression's value as a
 * Java string for the assertions, so each test calls run first and eval last.
 */
package plugin.firebaseDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.Globals;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job as an app runs it: Lua through the runtime, the plug-in and the database, then the main
 * looper idled so that the listeners get their events. Each listener keeps its event in
 * events[tag]. The database lives as long as the test run, so each test writes under a path of its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private Globals lua;

    @Before
    public void start() {
        // These globals belong to the runtime's LuaState, whose package searchers load
        // plugin.firebaseDatabase.LuaLoader on require.
        lua = new CoronaRuntime(RuntimeEnvironment.getApplication()).getLuaState().globals;
        run("db = require 'plugin.firebaseDatabase'; db.init(); events = {}; "
                + "function on(tag) return function(event) events[tag] = event end end");
    }

    /** Runs the Lua and lets the listeners have their events. */
    private void run(String chunk) {
        lua.load(chunk).call();
        // Listener callbacks are only posted to the main looper, so without this idle the events
        // table would stay empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String eval(String expression) {
        // Prefixing return makes the chunk yield the expression's value; tojstring turns nil into
        // the text nil.
        return lua.load("return " + expression).call().tojstring();
    }

    @Test
    public void requireGivesTheFiveFunctions() {
        assertEquals("function function function function function",
                eval("type(db.init)..' '..type(db.set)..' '..type(db.update)..' '..type(db.delete)..' '..type(db.get)"));
    }

    @Test
    public void setKeyedTableThenGetReadsItBack() {
        run("db.set('keyed/user', {name = 'ann', age = 30, admin = false}, on('set'))");
        run("db.get('keyed/user', on('get'))");
        // events.set.name is the event name that CoronaLua.newEvent sets, so it shows the listener
        // was called with the plug-in's event.
        assertEquals("firebaseDatabase false false ann 30 false",
                eval("events.set.name..' '..tostring(events.set.isError)..' '..tostring(events.get.isError)"
                        + "..' '..events.get.data.name..' '..events.get.data.age..' '..tostring(events.get.data.admin)"));
    }

    @Test
    public void setArrayReadsBackAsArrayAndSetNilRemoves() {
        run("db.set('array/list', {'a', 'b', 'c'}); db.set('array/gone', 'x')");
        // Setting nil removes the node, so reading array/gone gives a nil data field.
        run("db.set('array/gone', nil, on('removed')); db.get('array/list', on('list')); db.get('array/gone', on('gone'))");
        assertEquals("false a,b,c nil", eval("tostring(events.removed.isError)..' '"
                + "..table.concat(events.list.data, ',')..' '..tostring(events.gone.data)"));
    }

    @Test
    public void updateChangesOnlyTheListedChildren() {
        run("db.set('update/user', {name = 'ann', level = 1})");
        run("db.update('update/user', {level = 2}, on('update')); db.get('update/user', on('get'))");
        assertEquals("false ann 2", eval("tostring(events.update.isError)..' '..events.get.data.name..' '..events.get.data.level"));
    }

    @Test
    public void deleteRemovesThePathAndAllUnderIt() {
        run("db.set('delete/user', {name = 'ann'}); db.set('delete/other', 'kept')");
        // Only delete/user goes, because the parent node delete still has its child other.
        run("db.delete('delete/user', on('delete')); db.get('delete/user', on('get')); db.get('delete', on('rest'))");
        assertEquals("false false nil kept", eval("tostring(events.delete.isError)..' '..tostring(events.get.isError)"
                + "..' '..tostring(events.get.data)..' '..events.rest.data.other"));
    }

    @Test
    public void callsWithoutListenerRaiseNoError() {
        // None of these calls has a listener; the later get shows the writes still happened, and b
        // reads as nil because it was set and then deleted.
        run("db.set('quiet/a', 'x'); db.set('quiet/b', 'y'); db.update('quiet', {c = 'z'}); db.delete('quiet/b'); db.get('quiet')");
        run("db.get('quiet', on('get'))");
        assertEquals("x nil z", eval("events.get.data.a..' '..tostring(events.get.data.b)..' '..events.get.data.c"));
    }

    @Test
    public void setKeepsNumbersAndStringsApart() {
        run("db.set('types/number', 5); db.set('types/text', '5')");
        run("db.get('types/number', on('number')); db.get('types/text', on('text'))");
        // The Lua types differ although both values print as 5.
        assertEquals("number 5 string 5", eval("type(events.number.data)..' '..events.number.data"
                + "..' '..type(events.text.data)..' '..events.text.data"));
    }

    @Test
    public void numberKeysReachTheDatabaseAsWholeNumbers() {
        run("db.set('scores', {10, 20})");
        // The list is stored under keys 0 and 1, so key 2 must arrive as "2" for the node to read
        // back as a list of three; a key of "2.0" would make it read back as a map.
        run("db.update('scores', {[2] = 25}); db.get('scores', on('get'))");
        assertEquals("10,20,25", eval("table.concat(events.get.data, ',')"));
    }

    @Test
    public void getReadsListsOfPlainValuesInsideMaps() {
        // rows/0/tags makes rows a node with the single child 0, which reads back as a list, so it
        // is reached in Lua as data[1].
        run("db.set('user/name', 'ann'); db.set('user/tags', {'a', 'b'}); db.set('rows/0/tags', {'c', 'd'})");
        run("db.get('user', on('user')); db.get('rows', on('rows'))");
        assertEquals("ann a,b c,d", eval("events.user.data.name..' '..table.concat(events.user.data.tags, ',')"
                + "..' '..table.concat(events.rows.data[1].tags, ',')"));
    }
}
