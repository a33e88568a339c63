// Stand-in for the runtime's Lua binding (com.naef.jnlua): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Runs with its arguments at indexes 1..n and returns how many values on top are its results. */
    int invoke(LuaState L);
}
