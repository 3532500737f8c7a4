// Stand-in for androidx.core's ActivityCompat: permission check and request on an Activity.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
