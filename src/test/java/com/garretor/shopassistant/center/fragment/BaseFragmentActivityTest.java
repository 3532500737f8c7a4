/*
 * Hosts the three tab fragments, all typed as BaseFragmentActivity, in a plain FragmentActivity
 * and checks the behaviour they share. Each view must sit in the content container in add order,
 * and showProgressDialog must show its text in a dialog. openActivity must start the given screen
 * with a string extra, and destroying the host must close that dialog.
 */
package com.garretor.shopassistant.center.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alleFen.ui.activity.LoginActivity;
import com.garretor.shopassistant.center.Device;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {
    private ActivityController<FragmentActivity> host;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, so the fragments join a resumed host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @Test
    public void theTabsShowTheirPagesAndProgressOpenScreensAndTheDialogGoesWithTheHost() {
        BaseFragmentActivity[] tabs = {new FirstPageFragment(), new SaoYiSaoFragment(), new SheQuFragment()};
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs[0])
                .add(android.R.id.content, tabs[1]).add(android.R.id.content, tabs[2]).commitAllowingStateLoss();
        // The commit is only posted; idling the main looper runs it so requireView has views to
        // return.
        shadowOf(getMainLooper()).idle();
        ViewGroup content = host.get().findViewById(android.R.id.content);
        for (int i = 0; i < tabs.length; i++) {
            assertSame(tabs[i].requireView(), content.getChildAt(i));
        }

        tabs[1].showProgressDialog("正在加载");
        Dialog progress = Device.dialog();
        assertTrue(Device.texts(progress.getWindow().getDecorView()).contains("正在加载"));
        // The class comes first, then the extra's key and value; the started intent must carry
        // ticket=t1.
        tabs[1].openActivity(LoginActivity.class, "ticket", "t1");
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("t1", started.getStringExtra("ticket"));

        // progress was kept from before, so the same dialog is checked after the host is
        // destroyed.
        host.destroy();
        assertFalse(progress.isShowing());
    }
}
