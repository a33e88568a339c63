// Stand-in for the app runtime that hosts the plug-in (com.ansca.corona): the app's environment.
package com.ansca.corona;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CoronaEnvironment {
    static Context applicationContext;

    private static final List<CoronaRuntimeListener> runtimeListeners = new ArrayList<CoronaRuntimeListener>();

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }

    /** The context that the runtime was made with. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
