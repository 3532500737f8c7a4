/*
 * With the server stopped, opens each of the four order detail screens for order_id 1, waits until
 * ActionUtil's static task reports FINISHED and checks that the failed request left the screen
 * open.
 */
package com.garretor.shopassistant.center.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.activity.AppointInFoActivity;
import com.garretor.shopassistant.center.activity.CanYinInFoActivity;
import com.garretor.shopassistant.center.activity.KuaiDianInFoActivity;
import com.garretor.shopassistant.center.activity.TuanGouInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActionUtilTest {

    @Rule
    public final Device device = new Device();

    @Test
    public void orderDetailStaysOpenWhenItsRequestFails() {
        // Every request the screens make fails once the server is stopped.
        Device.server.stop();
        for (Class<? extends Activity> detail : List.of(TuanGouInfoActivity.class, CanYinInFoActivity.class,
                AppointInFoActivity.class, KuaiDianInFoActivity.class)) {
            Activity shown = Robolectric.buildActivity(detail, new Intent().putExtra("order_id", "1")).setup().get();
            // Each check reads whatever task ActionUtil's static field holds at that moment.
            Device.waitUntil(() -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getStaticField(ActionUtil.class, "task")
                    .getStatus() == AsyncTask.Status.FINISHED);
            assertFalse(shown.isFinishing());
        }
    }
}
