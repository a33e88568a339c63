// Stand-in for the app runtime that hosts the plug-in (com.ansca.corona): its helpers for Lua
// listeners and events.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public class CoronaLua {
    private static final List<LuaValue> refs = new ArrayList<LuaValue>();

    /** True for a function, or a table with a function under the event's name. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue value = L.get(index);
        return value.isfunction() || value.istable() && value.get(eventName).isfunction();
    }

    /** Keeps the value at the index and returns the id it is kept under. */
    public static int newRef(LuaState L, int index) {
        refs.add(L.get(index));
        return refs.size() - 1;
    }

    public static void newEvent(LuaState L, String eventName) {
        LuaTable event = new LuaTable();
        event.set("name", eventName);
        L.push(event);
    }

    /** Pops the event and calls the listener kept under the ref with it; with ref -1 only pops. */
    public static void dispatchEvent(LuaState L, int ref, int resultCount) throws Exception {
        LuaValue event = L.get(-1);
        L.pop(1);
        if (ref == -1) {
            return;
        }
        LuaValue listener = refs.get(ref);
        if (listener.isfunction()) {
            listener.call(event);
        } else {
            listener.get(event.get("name")).call(listener, event);
        }
    }

    public static void pushValue(LuaState L, Object value) {
        L.push(toLua(value));
    }

    private static LuaValue toLua(Object value) {
        if (value instanceof String) {
            return LuaValue.valueOf((String) value);
        } else if (value instanceof Number) {
            return LuaValue.valueOf(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            return LuaValue.valueOf((Boolean) value);
        }
        LuaTable table = new LuaTable();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                table.set(toLua(entry.getKey()), toLua(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                table.set(i + 1, toLua(list.get(i)));
            }
        } else {
            return LuaValue.NIL;
        }
        return table;
    }
}
