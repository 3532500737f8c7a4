// Stand-in for Umeng push's UmengSplashMessageActivity: a splash screen. Unless onCustomPretreatment
// returns true, it opens the main activity set on InAppMessageManager and closes; the stand-in has no
// splash message to show first.
package com.umeng.message.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengSplashMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onCustomPretreatment()) {
            return;
        }
        InAppMessageManager manager = InAppMessageManager.getInstance(this);
        if (manager.debugMode) {
            Log.d("InAppMessage", "no splash message, opening " + manager.mainActivityPath);
        }
        if (manager.mainActivityPath != null) {
            startActivity(new Intent().setClassName(this, manager.mainActivityPath));
        }
        finish();
    }

    public boolean onCustomPretreatment() {
        return false;
    }
}
