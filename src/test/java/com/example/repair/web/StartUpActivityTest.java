/*
 * Checks the privacy-consent dialog that StartUpActivity shows on launch and where each answer
 * leads. Setup starts Backend, builds the activity and keeps the latest dialog, so every test acts
 * on the dialog shown during startup; teardown stops Backend. The agree helper presses agree,
 * waits for the activity to finish and returns the Intent it started. That target is login unless
 * the server data sets isshow to 1, and it is also login when no server is running.
 */
package com.example.repair.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.repair.Backend;
import com.example.repair.R;
import com.example.repair.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    private StartUpActivity activity;
    private Dialog dialog;

    @Before
    public void start() throws Exception {
        Backend.start();
        activity = Robolectric.setupActivity(StartUpActivity.class);
        // The dialog is read right after setupActivity, so it must already be shown by the end of
        // setup, not later.
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    private Intent agree() throws InterruptedException {
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing does not finish the activity at once, because choosing the next screen can wait
        // on the server, so the test polls until it finishes before reading the started Intent.
        Backend.until(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacyDialogShowsAndOpensThePolicy() {
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog window width is 280 dp converted with the activity's own dp2px, which keeps
        // the check valid at any screen density.
        assertEquals(StartUpActivity.dp2px(activity, 280), dialog.getWindow().getAttributes().width);

        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The policy screen's WebView is the first child of the content view, and its last loaded
        // URL must be the bundled asset page.
        ViewGroup content = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get().findViewById(android.R.id.content);
        assertEquals("file:///android_asset/user_agger.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void refusingFinishes() {
        dialog.findViewById(R.id.tv_no_used).performClick();
        assertEquals("不同意隐私政策，无法正常使用App，请退出App，重新进入", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingWithTheSwitchOffOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), agree().getComponent().getClassName());
    }

    @Test
    public void agreeingWithoutAServerOpensLogin() throws Exception {
        // With Backend stopped before agreeing, a failed request must still lead to the login
        // screen.
        Backend.stop();
        assertEquals(LoginActivity.class.getName(), agree().getComponent().getClassName());
    }

    @Test
    public void agreeingWithTheSwitchOnOpensItsPage() throws Exception {
        // A copy of stubs/data.json with isshow changed from 0 to 1 is written under target, and
        // Backend is started on it. Agreeing then opens NewWebActivity with that page's url extra
        // instead of login.
        Path on = Paths.get("target/switch-on.json");
        Files.writeString(on, Files.readString(Paths.get("stubs/data.json")).replace("\"isshow\": 0", "\"isshow\": 1"));
        Backend.start(on.toString());
        Intent intent = agree();
        assertEquals(NewWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://repair.example/h5/", intent.getStringExtra("url"));
    }
}
