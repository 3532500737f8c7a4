// Stand-in for the JPush SDK's JPushInterface: init starts the app's JCommonService (the SDK's
// connection service) and hands out a registration id made once per install and kept in preferences
// (announced by the SDK's REGISTRATION broadcast), alias and tags are kept there too; the constants
// are the SDK's broadcast actions and extras.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        Intent core = new Intent("cn.jpush.android.intent.JCommonService").setPackage(context.getPackageName());
        for (ResolveInfo r : context.getPackageManager().queryIntentServices(core, 0)) {
            context.startService(new Intent(core).setClassName(context, r.serviceInfo.name));
        }
        SharedPreferences sp = prefs(context);
        if (sp.contains("registration_id")) {
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        sp.edit().putString("registration_id", id).commit();
        Intent intent = new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    // A null alias or null tags leave the stored value as it is.
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", tags);
        }
        editor.commit();
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    // Session statistics are not collected by the stand-in.
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
