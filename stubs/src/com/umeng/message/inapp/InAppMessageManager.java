// Stand-in for Umeng push's InAppMessageManager: keeps the debug switch and the main activity that the
// splash screen opens.
package com.umeng.message.inapp;

import android.content.Context;

public class InAppMessageManager {
    private static InAppMessageManager instance;

    boolean debugMode;
    String mainActivityPath;

    public static synchronized InAppMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppMessageManager();
        }
        return instance;
    }

    public void setInAppMsgDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMainActivityPath(String mainActivityPath) {
        this.mainActivityPath = mainActivityPath;
    }
}
