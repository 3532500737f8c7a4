// Stand-in for blankj utilcode's Utils: holds the Application the other utils use (DYApp calls init).
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        return sApp;
    }
}
