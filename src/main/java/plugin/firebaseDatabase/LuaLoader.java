package plugin.firebaseDatabase;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the Lua interface for the Corona Firebase Database plugin.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    /**
     * Stays null until the Lua function init runs, and set, update, delete and get all call
     * database.getReference, so init must be called before any of them.
     */
    private FirebaseDatabase database;

    /**
     * Creates a new Lua interface to this plugin.
     */
    public LuaLoader() {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     * <p>
     * Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
                new init(),
                new set(),
                new update(),
                new deleteData(),
                new get()
        };

        // Argument 1 is the module name that require() passes in, so the library is registered
        // under the name the script asked for.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returns the library table that register left on the stack.
        return 1;
    }



    /**
     * Called when this plugin has just been loaded.
     * @param runtime Reference to the CoronaRuntime object that has just been loaded/reloaded.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * Called when this plugin is being unloaded.
     *
     * @param runtime Reference to the CoronaRuntime object that is being unloaded.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime is in the process of suspending.
     *
     * @param runtime Reference to the CoronaRuntime object that is being suspended.
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    /**
     * Called when the Corona runtime has just been started, but not resumed.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been started.
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    /**
     * Called right after the Corona runtime has been resumed after being suspended.
     *
     * @param runtime Reference to the CoronaRuntime object that is being resumed.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
    }



    /** Reads the value at the given stack index and returns it as a string */
    static String getStringFrom(LuaState LState, int index) {
        // Numbers are read with toNumber rather than toString. In Lua, converting a number to a
        // string in place changes that stack slot, and lua_next cannot continue from a key that
        // was changed this way during a table walk.
        String value = "";

        switch (LState.type(index)) {
            case NUMBER:
                // A whole number is written without a fraction, as Lua writes it, so a Lua key
                // or value of 3 becomes "3", not "3.0".
                double number = LState.toNumber(index);
                value = number == Math.rint(number) ? String.valueOf((long) number) : String.valueOf(number);
                break;
            default:
                // Strings come back as they are. For other types the result is whatever
                // LState.toString returns for them, and callers check keys for null before using
                // them.
                value = LState.toString(index);
                break;
        }

        return value;
    }


    @SuppressWarnings("unused")


    private class update implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "update";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state that the script is using in the Corona runtime.
         * @return Returns the number of values to be returned by the Lua function.
         */



        @Override

        public int invoke(LuaState L) {

            // Arguments are the path (1), a table of children to change (2) and an optional
            // listener (3).
            String thePathRef = L.toString(1);

            // Built here on the calling thread, so the completion callback, which Firebase runs on
            // another thread, can post its Lua work back to this runtime.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
            // The first key given to next must be nil so the walk starts at the beginning of the
            // table.
            L.pushNil();

            final HashMap<String,Object> keyValue = new HashMap<String,Object>() ;


            // Each step of next pops the key and pushes the next key and its value, so the value
            // is at -1 and the key is at -2.
            while (L.next(2)) {
                // This is the value's string form. It is stored only when the value is a Lua
                // string.
                String string_value = getStringFrom(L,-1);
                boolean boolean_value = false;
                double number_value = 0.0;
                if(L.isBoolean(-1)){
                    boolean_value = L.toBoolean(-1 );
                }else if(L.isNumber(-1)){
                    number_value = L.toNumber(-1);
                }
                String luaItemKey = getStringFrom(L,-2);

                // Only string, boolean and number values are copied. Values of other types, such
                // as nested tables or functions, are left out of the update. Numbers are stored as
                // Double, so 7 is sent as 7.0.
                if (luaItemKey != null && L.type(-1) == LuaType.STRING) {
                    keyValue.put(luaItemKey,string_value);
                }else if(luaItemKey != null && L.type(-1) == LuaType.BOOLEAN) {
                    keyValue.put(luaItemKey,boolean_value);
                }else if(luaItemKey != null && L.type(-1) == LuaType.NUMBER)    {
                    keyValue.put(luaItemKey,number_value);
                }

                // Pops only the value. The key must stay on the stack for the next call to next.
                L.pop(1);
            }


            // -1 means no listener was passed. The value is copied into a final local so the
            // anonymous callbacks below can use it.
            int listenerUpdate = -1;
            if (CoronaLua.isListener(L, 3, "firebaseDatabase")) {
                listenerUpdate = CoronaLua.newRef(L, 3);
            }
            final int myListener = listenerUpdate;
            // The "could not connect" event is sent right away on the calling thread, and nothing
            // is written.
            if (database.getReference(thePathRef) == null) {
                // Error, we could not connect to the Database
                CoronaLua.newEvent(L, "firebaseDatabase");
                L.pushString("could not connect");
                L.setField(-2, "error");
                L.pushBoolean(true);
                L.setField(-2, "isError");
                try {
                    CoronaLua.dispatchEvent(L, listenerUpdate, 0);
                } catch (Exception ex) {
                }
                return 0; // Exit out since we have no DB connection
            }
            // updateChildren writes only the keys in the map and leaves the other children at the
            // path as they are.
            database.getReference(thePathRef).updateChildren(keyValue, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null) {
                        // Error Condition on Lua for Database details
                        dispatcher.send(new CoronaRuntimeTask() {
                            // Runs on the Corona runtime thread with that runtime's LuaState, not
                            // with the L of the original call.
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                L.pushBoolean(true);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                    // Discard any errors dispatching our event.
                                }
                            }
                        });
                    } else { // no error, dispatch our Lua listener with the good news
                        dispatcher.send(new CoronaRuntimeTask() {
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                L.pushBoolean(false);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                    // Discard any errors dispatching our event.
                                }
                            }
                        });
                    }
                }
            });
            return 0;
        }
        }

    private class get implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "get";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state that the script is using in the Corona runtime.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override

        public int invoke(LuaState L) {
            // Arguments are the path (1) and an optional listener (2).
            final String thePath = L.toString(1);

            // Built here on the calling thread, so the read result, which Firebase delivers on
            // another thread, can post its Lua work back to this runtime.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

// Set up the listener for Data
            int listenerIndex = -1;

            if (CoronaLua.isListener(L, 2, "firebaseDatabase")) {
                listenerIndex = CoronaLua.newRef(L, 2);
            }
            final int myListener = listenerIndex;

// We check to see if database.getReference is there or not
// if it is then we make the reference to it
            if (database.getReference(thePath) == null) {
// Error, we could not connect to the Database
                CoronaLua.newEvent(L, "firebaseDatabase");
                L.pushString("could not connect");
                L.setField(-2, "error");
                L.pushBoolean(true);
                L.setField(-2, "isError");
                try {
                    CoronaLua.dispatchEvent(L, listenerIndex, 0);
                } catch (Exception ex) {
                }
                return 0; // Exit out since we have no DB connection
            }

            // A single-value listener fires once with the current data and is then removed, so
            // each call to get gives at most one event.
            database.getReference(thePath).orderByPriority().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot snapshot) {
                    // Runs on the Corona runtime thread with that runtime's LuaState, not with
                    // the L of the original call.
                    dispatcher.send(new CoronaRuntimeTask() { public void executeUsing(CoronaRuntime runtime) {
                    LuaState L = runtime.getLuaState();
//Get our value
                    CoronaLua.newEvent(L, "firebaseDatabase");
                    L.pushBoolean(false);
                    L.setField(-2, "isError");

                    // Firebase gives String, Long, Double, Boolean, a Map or a List, or null when
                    // the path holds no data.
                    Object ourValue = snapshot.getValue();

                    // Convert the snapshot value into a Lua value under "data"

                    if(ourValue instanceof String ){
                        L.pushString((String) ourValue);
                    }
                    else if(ourValue instanceof Double ){
                        L.pushNumber((Double) ourValue);
                    }
                    else if(ourValue instanceof Float ){
                        L.pushNumber((Double) ourValue);					}
                    else if(ourValue instanceof Long){
                        // A Long becomes a Lua double. Values above 2^53 lose precision:
                        // 9007199254740993 arrives as 9007199254740992.
                        L.pushNumber(((Long) ourValue).doubleValue());
                    }
                    else if(ourValue instanceof Integer){
                        L.pushNumber((Double) ourValue);
                    }
                    else if(ourValue instanceof Boolean){
                        L.pushBoolean((Boolean) ourValue);
                    }

                    else if(ourValue instanceof ArrayList){
                        List fbArray = (ArrayList) ourValue;
                        // A Firebase list becomes a Lua array table, with its array part sized to
                        // the list length.
                        L.newTable(fbArray.size(), 0);
                        final int arrayTable = L.getTop();
                        for (int i = 0; i < fbArray.size(); i++){
                            Object fbValue = fbArray.get(i);
                            if(fbValue instanceof String)
                                L.pushString((String) fbValue);

                            else if(fbValue instanceof Integer)
                                L.pushNumber((Double) fbValue);

                            else if(fbValue instanceof Double)
                                L.pushNumber((Double) fbValue);

                            else if(fbValue instanceof Float)
                                L.pushNumber((Double) fbValue);

                            else if(fbValue instanceof Long)
                                L.pushNumber(((Long) fbValue).doubleValue());

                            else if(fbValue instanceof Boolean){
                                L.pushBoolean((Boolean) fbValue);
                            }
                            else if(fbValue instanceof HashMap){
                                // A map inside a list becomes a table with string keys. Nesting is
                                // followed two maps deep, and anything deeper becomes nil.
                                HashMap hashMap = (HashMap) fbValue;
                                L.newTable(0, hashMap.size());
                                final int childTable = L.getTop();

                                Iterator it = hashMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry)it.next();
                                    Object hmObjectValue = pair.getValue();
                                    if(hmObjectValue instanceof String)
                                        L.pushString((String) hmObjectValue);

                                    else if(hmObjectValue instanceof Integer)
                                        L.pushNumber((Double) hmObjectValue);

                                    else if(hmObjectValue instanceof Double)
                                        L.pushNumber((Double) hmObjectValue);

                                    else if(hmObjectValue instanceof Float)
                                        L.pushNumber((Double) hmObjectValue);

                                    else if(hmObjectValue instanceof Long)
                                        L.pushNumber(((Long) hmObjectValue).doubleValue());

                                    else if(hmObjectValue instanceof Boolean){
                                        L.pushBoolean((Boolean) hmObjectValue);
                                    }
                                    else if(hmObjectValue instanceof HashMap){
                                        HashMap hashMap2 = (HashMap) hmObjectValue;
                                        L.newTable(0, hashMap2.size());
                                        final int childTable2 = L.getTop();

                                        Iterator it2 = hashMap2.entrySet().iterator();
                                        while (it2.hasNext()) {
                                            Map.Entry pair2 = (Map.Entry)it2.next();
                                            Object hmObjectValue2 = pair2.getValue();
                                            if(hmObjectValue2 instanceof String)
                                                L.pushString((String) hmObjectValue2);

                                            else if(hmObjectValue2 instanceof Integer)
                                                L.pushNumber((Double) hmObjectValue2);

                                            else if(hmObjectValue2 instanceof Double)
                                                L.pushNumber((Double) hmObjectValue2);

                                            else if(hmObjectValue2 instanceof Float)
                                                L.pushNumber((Double) hmObjectValue2);

                                            else if(hmObjectValue2 instanceof Long)
                                                L.pushNumber(((Long) hmObjectValue2).doubleValue());

                                            else if(hmObjectValue2 instanceof Boolean){
                                                L.pushBoolean((Boolean) hmObjectValue2);
                                            }
                                            else  {
                                                L.pushNil();
                                            }
                                            String fbKey2 = (String)pair2.getKey();

                                            L.setField(childTable2, fbKey2);
                                        }
                                    }
                                    else if (hmObjectValue instanceof ArrayList){
                                        // A list held inside a map is turned into an array:
                                        // each map element becomes a table, and other elements
                                        // are pushed as the plain values they are.
                                        List grandChild = (ArrayList) hmObjectValue;
                                        L.newTable(grandChild.size(), 0);
                                        final int grandChildTable = L.getTop();
                                        for (int k = 0; k < grandChild.size(); k++){
                                            Object gcItem = grandChild.get(k);
                                            if (gcItem instanceof HashMap) {
                                                // Each map is copied into a Hashtable before
                                                // CoronaLua.pushValue turns it into a Lua table. A
                                                // Hashtable rejects null keys and null values.
                                                Hashtable gcTable = new Hashtable();
                                                gcTable.putAll((HashMap) gcItem);
                                                gcItem = gcTable;
                                            }
                                            CoronaLua.pushValue(L, gcItem);

                                            // Lua arrays start at 1, so Java index k is stored at
                                            // k + 1.
                                            L.rawSet(grandChildTable, k + 1);
                                        }
                                    }
                                    else  {
                                        L.pushNil();
                                    }
                                    if(pair.getKey() instanceof String){
                                        L.setField(childTable,(String) pair.getKey() );
                                    }
                                }
                            }

                            else
                                L.pushNil();

                            L.rawSet(arrayTable, i + 1);
                        }
                    }

                    else if(ourValue == null){
                        L.pushNil();
                    }
                    else if(ourValue instanceof HashMap){
                        // A map at the top level becomes a Lua table keyed by child name.
                        HashMap hashMap = (HashMap) ourValue;
                        L.newTable(0, hashMap.size());
                        // The absolute index is kept because pushing each value moves the top of
                        // the stack.
                        final int myTable = L.getTop();
                        Iterator it = hashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry)it.next();
                            Object hmObjectValue = pair.getValue();
                            if(hmObjectValue instanceof String)
                                L.pushString((String) hmObjectValue);

                            else if(hmObjectValue instanceof Integer)
                                L.pushNumber((Double) hmObjectValue);

                            else if(hmObjectValue instanceof Double)
                                L.pushNumber((Double) hmObjectValue);

                            else if(hmObjectValue instanceof Float)
                                L.pushNumber((Double) hmObjectValue);

                            else if(hmObjectValue instanceof Long)
                                L.pushNumber(((Long) hmObjectValue).doubleValue());

                            else if(hmObjectValue instanceof Boolean){
                                L.pushBoolean((Boolean) hmObjectValue);
                            }
                            else if(hmObjectValue instanceof HashMap){
                                HashMap hashMap2 = (HashMap) hmObjectValue;
                                L.newTable(0, hashMap2.size());
                                final int childTable2 = L.getTop();

                                Iterator it2 = hashMap2.entrySet().iterator();
                                while (it2.hasNext()) {
                                    Map.Entry pair2 = (Map.Entry)it2.next();
                                    Object hmObjectValue2 = pair2.getValue();
                                    if(hmObjectValue2 instanceof String)
                                        L.pushString((String) hmObjectValue2);

                                    else if(hmObjectValue2 instanceof Integer)
                                        L.pushNumber((Double) hmObjectValue2);

                                    else if(hmObjectValue2 instanceof Double)
                                        L.pushNumber((Double) hmObjectValue2);

                                    else if(hmObjectValue2 instanceof Float)
                                        L.pushNumber((Double) hmObjectValue2);

                                    else if(hmObjectValue2 instanceof Long)
                                        L.pushNumber(((Long) hmObjectValue2).doubleValue());

                                    else if(hmObjectValue2 instanceof Boolean){
                                        L.pushBoolean((Boolean) hmObjectValue2);
                                    }
                                    else  {
                                        L.pushNil();
                                    }
                                    String fbKey2 = (String)pair2.getKey();

                                    // Firebase child keys are strings, and each one becomes a
                                    // field name in the nested table.
                                    L.setField(childTable2, fbKey2);
                                }
                            }
                            else if (hmObjectValue instanceof ArrayList){
                                List grandChild = (ArrayList) hmObjectValue;
                                L.newTable(grandChild.size(), 0);
                                final int grandChildTable = L.getTop();
                                for (int k = 0; k < grandChild.size(); k++){
                                    Object gcItem = grandChild.get(k);
                                    if (gcItem instanceof HashMap) {
                                        Hashtable gcTable = new Hashtable();
                                        gcTable.putAll((HashMap) gcItem);
                                        gcItem = gcTable;
                                    }
                                    CoronaLua.pushValue(L, gcItem);

                                    L.rawSet(grandChildTable, k + 1);
                                }
                            }
                            else  {
                                L.pushNil();
                            }

                            if(pair.getKey() instanceof String) {
                                L.setField(myTable, (String) pair.getKey());
                            }
                            else if(pair.getKey() != null ){
                                String nameOfKey = (String)pair.getKey();
                                L.setField(myTable, nameOfKey);
                            }
                            else{
                                // A null key is stored under the field name "blank".
                                L.setField(myTable, "blank");
                            }
                        }

                    }

                    else {
                        L.pushNil();
                    }
                    // The converted value is at -1 and the event table at -2, so this sets
                    // event.data and pops the value.
                    L.setField(-2, "data");


                    try {
                        CoronaLua.dispatchEvent(L, myListener, 0);
                    } catch (Exception ignored) {
                    }
                    }});
                }

                @Override
                public void onCancelled(final DatabaseError error) {
                    // Called when the read fails or is refused. The event carries the database's
                    // message under "error" with isError = true, and no "data" field.
                    dispatcher.send(new CoronaRuntimeTask() {
                        public void executeUsing(CoronaRuntime runtime) {
                            LuaState L = runtime.getLuaState();
                            CoronaLua.newEvent(L, "firebaseDatabase");
                            L.pushString(error.getMessage());
                            L.setField(-2, "error");
                            L.pushBoolean(true);
                            L.setField(-2, "isError");

                            try {
                                CoronaLua.dispatchEvent(L, myListener, 0);
                            } catch (Exception ignored) {
                            }
                        }
                    });


                }
            });
            return 0;
        }
    }

    private class deleteData implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            // The Lua name is "delete", even though the Java class is deleteData.
            return "delete";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state that the script is using in the Corona runtime.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override

        public int invoke(LuaState L) {
            // Pulls the Reference path, this is where the value is removed
            String thePath = L.toString(1);

            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);

            // Arguments are the path (1) and an optional listener (2).
            int listenerIndex = -1;

            if (CoronaLua.isListener(L, 2, "firebaseDatabase")) {
                listenerIndex = CoronaLua.newRef(L, 2);
            }
            final int myListener = listenerIndex;

            if (database.getReference(thePath) == null) {
                // Error, we could not connect to the Firebase Database
                CoronaLua.newEvent(L, "firebaseDatabase");
                L.pushString("could not connect");
                L.setField(-2, "error");
                L.pushBoolean(true);
                L.setField(-2, "isError");
                try {
                    CoronaLua.dispatchEvent(L, listenerIndex, 0);
                } catch (Exception ex) {
                }
                return 0; // Exit out since we have no DB connection
            }

            // removeValue deletes the value at the path together with all of its children.
            database.getReference(thePath).removeValue(new DatabaseReference.CompletionListener() {
                public void onComplete(final DatabaseError error, DatabaseReference ref) {
                    // The completion runs on a Firebase thread, so the event is posted to the
                    // runtime thread through the dispatcher.
                    if (error != null) {
                        dispatcher.send(new CoronaRuntimeTask() {
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                L.pushString(error.getMessage());
                                L.setField(-2, "error");
                                L.pushBoolean(true);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } else {
                        dispatcher.send(new CoronaRuntimeTask() {
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                L.pushBoolean(false);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }

                }

            });
            return 0;
        }
    }

    private class set implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "set";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state that the script is using in the Corona runtime.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override
        public int invoke(LuaState L) {
            // Arguments are the path (1), the value to store (2) and an optional listener (3).
            String thePath = L.toString(1);

            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
            // Stays null if argument 2 is nil or of a type not handled below.
            Object setter = null;


            // The branch follows the value's own Lua type: isString is true for numbers too,
            // and isNumber for numeric strings.
            if (L.type(2) == LuaType.STRING) {
                setter = L.toString(2);
            } else if (L.type(2) == LuaType.NUMBER) {
                setter = L.toNumber(2);
            } else if (L.isBoolean(2)) {
                setter = L.toBoolean(2);
            } else if (L.isTable(2)) {
                // A table whose length is above 0 is sent as a list of items 1..n, and its
                // non-sequence keys are left out. For example {10, 20, x = 30} is sent as [10.0,
                // 20.0].
                int aLength = L.length(2);

                if (aLength > 0) {
                    List fbArray = new ArrayList();
                    for (int i = 1; i <= aLength; i++) {

                        // Pushes item i. The pop after the switch keeps the stack the same size on
                        // every pass.
                        L.rawGet(2, i);

                        switch (L.type(-1)) {
                            case NUMBER:
                                fbArray.add(L.toNumber(-1));
                                break;
                            case BOOLEAN:
                                fbArray.add(L.toBoolean(-1));
                                break;
                            case STRING:
                                fbArray.add(L.toString(-1));
                                break;
                            default:
                                // Items that are not numbers, booleans or strings are stored as
                                // null, so the list keeps its length.
                                fbArray.add(null);
                                break;
                        }

                        L.pop(1);
                    }

                    setter = fbArray;
                } else {
                    // table is in the stack at index 2
                    L.pushNil();  // first key

                    HashMap<String,Object> keyValue = new HashMap<String,Object>() ;


                    while (L.next(2)) {

                        // Same conversion as in update: string, boolean and number values are
                        // kept, other types are left out, and the key is always turned into text.
                        String string_value = getStringFrom(L,-1);
                        boolean boolean_value = false;
                        double number_value = 0.0;
                        if(L.isBoolean(-1)){
                            boolean_value = L.toBoolean(-1 );
                        }else if(L.isNumber(-1)){
                            number_value = L.toNumber(-1);
                        }
                        String luaItemKey = getStringFrom(L,-2);

                        if (luaItemKey != null && L.type(-1) == LuaType.STRING) {
                            keyValue.put(luaItemKey,string_value);
                        }else if(luaItemKey != null && L.type(-1) == LuaType.BOOLEAN) {
                            keyValue.put(luaItemKey,boolean_value);
                        }else if(luaItemKey != null && L.type(-1) == LuaType.NUMBER)	{
                            keyValue.put(luaItemKey,number_value);
                        }

                        // Pops only the value so next can continue from the key.
                        L.pop(1);
                    }
                    setter = keyValue;
                }
            }

            int listenerIndex = -1;

            if (CoronaLua.isListener(L, 3, "firebaseDatabase")) {
                listenerIndex = CoronaLua.newRef(L, 3);
            }
            final int myListener = listenerIndex;

            // The "could not connect" event is sent right away and nothing is written.
            if (database.getReference(thePath) == null) {
                // Error, we could not connect to the Database
                CoronaLua.newEvent(L, "firebaseDatabase");
                L.pushString("could not connect");
                L.setField(-2, "error");
                L.pushBoolean(true);
                L.setField(-2, "isError");
                try {
                    CoronaLua.dispatchEvent(L, listenerIndex, 0);
                } catch (Exception ex) {
                }
                return 0; // Exit out since we have no DB connection
            }

            // setValue replaces everything at the path. A null setter removes the data stored
            // there.
            database.getReference(thePath).setValue(setter, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    if (error != null) {
                        // The completion runs on a Firebase thread, so the event is posted to the
                        // runtime thread through the dispatcher.
                        dispatcher.send(new CoronaRuntimeTask() {
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                // Failure is reported only through isError = true, with no
                                // message.
                                L.pushBoolean(true);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                    // Discard any errors dispatching our event.
                                }
                            }
                        });
                    } else {
                        dispatcher.send(new CoronaRuntimeTask() {
                            public void executeUsing(CoronaRuntime runtime) {
                                LuaState L = runtime.getLuaState();
                                CoronaLua.newEvent(L, "firebaseDatabase");
                                L.pushBoolean(false);
                                L.setField(-2, "isError");
                                try {
                                    CoronaLua.dispatchEvent(L, myListener, 0);
                                } catch (Exception ex) {
                                    // Discard any errors dispatching our event.
                                }
                            }
                        });
                    }

                }

            });
            return 0;
        }
    }

    private class init implements NamedJavaFunction {
        /**
         * Gets the name of the Lua function as it would appear in the Lua script.
         *
         * @return Returns the name of the custom Lua function.
         */
        @Override
        public String getName() {
            return "init";
        }

        /**
         * This method is called when the Lua function is called.
         *
         * @param L Reference to the Lua state that the script is using in the Corona runtime.
         * @return Returns the number of values to be returned by the Lua function.
         */
        @Override

        public int invoke(LuaState L) {
            // Sets up the default Firebase app from the application context. Its settings come
            // from the app's Firebase configuration, not from Lua arguments.
            FirebaseApp.initializeApp(CoronaEnvironment.getApplicationContext());
            // Stores the default database instance for the other Lua functions to use.
            database = FirebaseDatabase.getInstance();
            return 0;
        }
    }
}
