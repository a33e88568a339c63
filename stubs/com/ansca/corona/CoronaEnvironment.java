// Stand-in for the app runtime that hosts the plug-in (com.ansca.corona): the app's environment.
package com.ansca.corona;

import android.content.Context;

public class CoronaEnvironment {
    static Context applicationContext;

    /** The stand-in has no life-cycle of its own, so it keeps no listeners to tell of one. */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
    }

    /** The context that the runtime was made with. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
