/*
 * Opens an app's store page by starting an ACTION_VIEW intent on a market details Uri; openStore
 * passes the calling activity's own package name.
 */
package com.norvavik.slate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of an app.
 */
public final class StoreLauncher {
    private StoreLauncher() {
    }

    public static void open(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public static void openStore(Activity activity) {
        open(activity, activity.getPackageName());
    }
}
