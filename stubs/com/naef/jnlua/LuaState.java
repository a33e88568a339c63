// Stand-in for the runtime's Lua binding (com.naef.jnlua): a value stack as Lua's C API has it,
// over one set of LuaJ globals that runs the Lua itself.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    public final Globals globals = JsePlatform.standardGlobals();

    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    /** Where the frame of the Java function being called starts; 0 outside any call. */
    private int base = 0;

    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    /** The value at the index, or nil where the frame holds none. */
    public LuaValue get(int index) {
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    /** Wraps a Java function so that Lua can call it, each call in a frame of its own. */
    public LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int callerBase = base;
                base = stack.size();
                for (int i = 1; i <= args.narg(); i++) {
                    push(args.arg(i));
                }
                try {
                    int results = function.invoke(LuaState.this);
                    return varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack.subList(base, stack.size()).clear();
                    base = callerBase;
                }
            }
        };
    }

    public LuaType type(int index) {
        return LuaType.values()[get(index).type()];
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public double toNumber(int index) {
        LuaValue number = get(index).tonumber();
        return number.isnil() ? 0 : number.todouble();
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public boolean isBoolean(int index) {
        return get(index).isboolean();
    }

    public boolean isNumber(int index) {
        return get(index).isnumber();
    }

    public boolean isString(int index) {
        return get(index).isstring();
    }

    public boolean isTable(int index) {
        return get(index).istable();
    }

    public int length(int index) {
        return get(index).rawlen();
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void newTable(int arrayCount, int recordCount) {
        push(new LuaTable(arrayCount, recordCount));
    }

    public int getTop() {
        return stack.size() - base;
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** Pops a key and pushes the table's next key and value; false, with nothing pushed, at the end. */
    public boolean next(int index) {
        LuaValue table = get(index);
        LuaValue key = get(-1);
        pop(1);
        Varargs next = table.next(key);
        if (next.arg1().isnil()) {
            return false;
        }
        push(next.arg1());
        push(next.arg(2));
        return true;
    }

    public void setField(int index, String key) {
        get(index).set(key, get(-1));
        pop(1);
    }

    public void rawSet(int index, int key) {
        get(index).rawset(key, get(-1));
        pop(1);
    }

    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    /**
     * Fills the table package.loaded[moduleName], made where no table stands there yet (require
     * leaves a marker while it loads), and leaves it on top.
     */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaValue loaded = globals.get("package").get("loaded");
        if (!loaded.get(moduleName).istable()) {
            loaded.set(moduleName, new LuaTable());
        }
        LuaValue module = loaded.get(moduleName);
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), function(function));
        }
        push(module);
    }
}
