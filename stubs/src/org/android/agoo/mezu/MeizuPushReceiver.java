// Stand-in for the Meizu channel receiver of Umeng push (agoo): a message it receives (an intent with
// the push JSON in "body") is handed, extras and all, to the app's UmengMessageService subclasses.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.umeng.message.UmengMessageService;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("body") == null) {
            return;
        }
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) {
                return;
            }
            for (ServiceInfo info : services) {
                Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
                if (UmengMessageService.class.isAssignableFrom(cls)) {
                    context.startService(new Intent().setClassName(context, info.name).putExtras(intent));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w("MeizuPushReceiver", e);
        }
    }
}
