// Stand-in for easypermissions' EasyPermissions: splits a permission result into granted and denied lists
// for PermissionCallbacks, and tells whether a denial is permanent (no rationale would be shown).
// A host is an Activity or a Fragment (anything with getActivity()).
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    public static boolean somePermissionPermanentlyDenied(Object host, List<String> deniedPermissions) {
        Activity activity = activityOf(host);
        for (String perm : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    static Activity activityOf(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        }
        try {
            return (Activity) host.getClass().getMethod("getActivity").invoke(host);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Host must be an Activity or a Fragment: " + host, e);
        }
    }
}
