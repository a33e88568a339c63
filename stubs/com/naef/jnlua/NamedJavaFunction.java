// Stand-in for the runtime's Lua binding (com.naef.jnlua): a Java function with the name Lua knows it by.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
