/*
 * Application subclass that holds one process-wide mutable flag, initially false.
 */
package com.norvavik.slate;

import android.app.Application;

public class SlateApplication extends Application {
    public static boolean isEnabled = false;
}
