// Stand-in helper for the Firebase stand-ins: the running Application, read from
// android.app.ActivityThread.currentApplication() each time (so it follows a new Application).
package com.google.firebase;

import android.content.Context;

public class CurrentApp {

    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
