/*
 * Checks the change-password screen reached from the settings screen, driving it through submit,
 * which fills the three fields and presses finish. A mismatched confirmation and a wrong old
 * password both leave staff01's password on the fake server unchanged, and only the right old
 * password with a matching pair changes it and closes the screen.
 */
package com.alleFen.ui.activity;

import android.widget.EditText;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    @Rule
    public final Device device = new Device();

    @Test
    public void aMismatchAndAWrongOldPasswordChangeNothingTheRightOnesSetTheNextLoginsPassword() {
        SettingActivityTest.openSetting().findViewById(R.id.rl_modify_password).performClick();
        ModifyPasswordActivity screen = Device.follow(ModifyPasswordActivity.class);
        // Asserted right after the click with no wait, so this toast has to appear during the
        // click itself.
        submit(screen, "123456", "abcdef", "abcdeg");
        assertEquals("两次密码不一致哦~", ShadowToast.getTextOfLatestToast());
        submit(screen, "000000", "abcdef", "abcdef");
        // The wrong old password is only known once the server answers, so this waits for the
        // toast.
        Device.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Both refused submits leave the server's stored password at its starting value.
        assertEquals("123456", Device.server.account("staff01").get("password"));

        submit(screen, "123456", "abcdef", "abcdef");
        Device.waitUntil(screen::isFinishing);
        assertEquals("abcdef", Device.server.account("staff01").get("password"));
    }

    /**
     * Each call overwrites all three fields, so later calls never see earlier text.
     */
    private static void submit(ModifyPasswordActivity screen, String old, String pw, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password)).setText(pw);
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText(confirm);
        screen.findViewById(R.id.btn_finish).performClick();
    }
}
