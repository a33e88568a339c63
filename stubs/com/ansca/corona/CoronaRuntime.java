// Stand-in for the app runtime that hosts the plug-in (com.ansca.corona): owns the Lua state, loads
// plug-ins on require and runs the app's main.lua.
package com.ansca.corona;

import android.content.Context;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaValue;

public class CoronaRuntime {
    /** The runtime that owns each Lua state, for the task dispatchers. */
    static final Map<LuaState, CoronaRuntime> owners = new HashMap<LuaState, CoronaRuntime>();

    private final LuaState luaState = new LuaState();

    public CoronaRuntime(Context context) {
        CoronaEnvironment.applicationContext = context;
        owners.put(luaState, this);
        // require "plugin.x" creates the Java class plugin.x.LuaLoader, which Lua then calls with the
        // module name as its first argument.
        JavaFunction pluginSearcher = L -> {
            String moduleName = L.toString(1);
            try {
                L.push(L.function((JavaFunction) Class.forName(moduleName + ".LuaLoader")
                        .getDeclaredConstructor().newInstance()));
            } catch (ClassNotFoundException e) {
                L.pushString("\n\tno class '" + moduleName + ".LuaLoader'");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            return 1;
        };
        LuaValue searchers = luaState.globals.get("package").get("searchers");
        searchers.set(searchers.length() + 1, luaState.function(pluginSearcher));
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /** Runs a Lua file as the app's main.lua. */
    public void run(String file) {
        luaState.globals.loadfile(file).call();
    }
}
