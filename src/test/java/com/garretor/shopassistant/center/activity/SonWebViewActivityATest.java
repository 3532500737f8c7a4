/*
 * Tests the child web screen that a page opens through the pigcmspackapp bridge. It covers
 * stacking screens and closing them with or without the safe-exit question, sending links to other
 * sites out to the browser, backing out of a picture upload, offering map apps and playing the
 * voice tip. Most helpers are borrowed from WebMainActivityTest. follow turns the next started
 * intent into a running child screen, and page returns the bridge object it registered. Each
 * createwebview must therefore be followed by follow before another started intent is read.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.webkit.WebView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static com.garretor.shopassistant.center.activity.WebMainActivityTest.chooseMap;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.last;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.started;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SonWebViewActivityATest {

    @Rule
    public final Device device = new Device();

    /** Opens the child screen the app just started and checks it loads the url it was given. */
    private static SonWebViewActivityA follow(String url) {
        // started idles the main looper first, so the intent posted by createwebview has been
        // started.
        Intent intent = started();
        assertEquals(SonWebViewActivityA.class.getName(), intent.getComponent().getClassName());
        // Only created here, because the url has to be read from the WebView before the screen is
        // started and resumed; creating alone already loads it.
        ActivityController<SonWebViewActivityA> c = Robolectric.buildActivity(SonWebViewActivityA.class, intent).create();
        assertEquals(url, last(c.get()));
        return c.start().resume().get();
    }

    private static SonWebViewActivityA page(Activity a) {
        // The object registered as pigcmspackapp is the screen itself, hence the cast.
        return (SonWebViewActivityA) shadowOf(web(a)).getJavascriptInterface("pigcmspackapp");
    }

    /** The "safe exit" question the screen shows. */
    private static Dialog confirm(Activity a) {
        // Idling through last lets the dialog that closewebview posts actually show.
        last(a);
        assertTrue(Device.dialog().isShowing());
        // The first text in the dialog's window is its title.
        assertEquals("安全退出", Device.texts(Device.dialog().getWindow().getDecorView()).get(0));
        return Device.dialog();
    }

    @Test
    public void pagesOpenChildScreensThatCloseAskingFirstWithOne() {
        WebMainActivity main = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        // Takes whatever the main screen started during setup off the queue, so the next started()
        // returns the child screen's intent.
        started();
        String url = Device.server.base() + "/packapp/storestaff/index.html#/group";
        WebMainActivityTest.page(main).createwebview(url);
        SonWebViewActivityA child = follow(url);

        page(child).createwebview(url + "/1");
        SonWebViewActivityA grandchild = follow(url + "/1");
        // With "0" the screen closes at once without asking; the last call only runs the looper so
        // the finish takes effect.
        page(grandchild).closewebview("0");
        last(grandchild);
        assertTrue(grandchild.isFinishing());

        // With "1" the same call shows the safe-exit question first, and only dialog_ok finishes
        // the screen.
        page(child).closewebview("1");
        confirm(child).findViewById(R.id.dialog_ok).performClick();
        assertTrue(child.isFinishing());

        WebMainActivityTest.page(main).closewebview("1");
        // The main screen asks the same way, and dialog_cancel leaves it running.
        confirm(main).findViewById(R.id.dialog_cancel).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void childScreenSendsOtherSitesOutAndLetsTheUserBackOutOfAPictureUpload() throws Exception {
        // The main screen is set up first, as in the app, and the intent it starts is drained.
        Robolectric.buildActivity(WebMainActivity.class).setup();
        started();
        Intent open = new Intent(Device.app(), SonWebViewActivityA.class);
        String url = Device.server.base() + "/packapp/storestaff/index.html#/group", other = "https://www.example.com/news";
        SonWebViewActivityA child = Robolectric.buildActivity(SonWebViewActivityA.class, open.putExtra("url", url)).setup().get();
        WebView w = web(child);
        // true means the WebView does not load the other site itself.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, other));
        page(child).createwebview(other);
        // Two browser intents are expected: one from the link check above and one from
        // createwebview, which opens the browser instead of a child screen.
        for (int i = 0; i < 2; i++) {
            Intent browser = started();
            assertEquals(Intent.ACTION_VIEW + " " + other, browser.getAction() + " " + browser.getDataString());
        }
        assertEquals("javascript:pageShow()", last(child)); // the page it resumed on, not the other site
        // The same gallery-and-crop back-out as on the main screen, run through the child's bridge
        // with a 150×100 picture.
        WebMainActivityTest.backOutOfGalleryAndCrop(child,
                () -> page(child).uploadpic("1", 150, 100, Device.server.base() + "/appapi.php?c=Upload&a=image", "uploaded"));
    }

    @Test
    public void childPageOffersTheMapAppsAndPlaysTheVoiceTip() {
        // Sets up the phone and map apps that WebOpenMapActivityTest's tests rely on, so the
        // chooser lists them.
        WebOpenMapActivityTest.phoneAndMapApps();
        File mp3 = new File(Environment.getExternalStorageDirectory(), "update/four.mp3");
        // Registers the sound file's length and collects every MediaPlayer the app creates from
        // here on.
        List<MediaPlayer> players = WebMainActivityTest.players(mp3);
        WebMainActivity main = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        started();
        String url = Device.server.base() + "/packapp/storestaff/index.html#/shop";
        WebMainActivityTest.page(main).createwebview(url);
        SonWebViewActivityA child = follow(url);

        // An empty map type shows the chooser instead of opening one app; last idles so the
        // chooser is on screen.
        page(child).navigation(WebOpenMapActivityTest.LNG, WebOpenMapActivityTest.LAT, "");
        last(child);
        chooseMap(child, "百度地图");
        // The Baidu choice passes the point unconverted as latitude,longitude with the default
        // name.
        assertEquals("latlng:31.2304,121.4737|name:目的地", started().getData().getQueryParameter("destination"));

        page(child).voicetip("", 3);
        last(child);
        // The voice tip starts DownLoadIntentService, which Robolectric does not run on its own.
        WebMainActivityTest.runSoundService();
        WebMainActivityTest.untilPlaying(players);
        // The downloaded sound file must be 417 × 20 = 8340 bytes long.
        assertEquals(417 * 20, mp3.length());
    }
}
