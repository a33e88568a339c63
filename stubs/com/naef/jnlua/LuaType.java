// Stand-in for the runtime's Lua binding (com.naef.jnlua): the Lua types, in the order of Lua's own type ids.
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
