/*
 * Holds one static Application reference; getInstance returns null until setInstance stores one.
 */
package com.dornetia.mupscan;

import android.app.Application;

public class ApplicationContext {
    private static Application sInstance;

    public static Application getInstance() {
        return sInstance;
    }

    public static void setInstance(Application sInstance) {
        ApplicationContext.sInstance = sInstance;
    }
}
