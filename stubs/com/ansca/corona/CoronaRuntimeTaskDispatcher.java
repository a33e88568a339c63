// Stand-in for the app runtime that hosts the plug-in (com.ansca.corona): posts tasks to the thread
// that runs Lua, the Android main looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState L) {
        runtime = CoronaRuntime.owners.get(L);
    }

    public void send(CoronaRuntimeTask task) {
        new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
    }
}
