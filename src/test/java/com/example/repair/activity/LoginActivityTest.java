/*
 * Drives LoginActivity under Robolectric against the local HTTP server that Backend restarts
 * before each test, so every test sees the same accounts and orders. Replies arrive on OkHttp
 * threads and are posted to the main looper, so Backend.until idles that looper until the expected
 * toast or state shows up. The last test goes on from login through the menu to the list of failed
 * orders.
 */
package com.example.repair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.repair.Backend;
import com.example.repair.R;
import com.example.repair.activity.order.AllorderActivity;
import com.example.repair.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        activity = Robolectric.setupActivity(LoginActivity.class);
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    private void login(String phone, String password) {
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutARequest() throws Exception {
        // With the server down any request would end in a failure toast, so seeing exactly one
        // toast after the wait proves none was sent.
        Backend.stop();
        login("13800000001", "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        // Gives a request, had one been sent, time to fail and post its toast before the count is
        // checked.
        Thread.sleep(300);
        Backend.until(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordStaysWithTheServersMessage() throws Exception {
        login("13800000001", "wrong");
        Backend.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", SpUtils.getString(activity, "uid"));
    }

    @Test
    public void loginSavesTheUidAndTheMenuOpensEachList() throws Exception {
        login("13800000001", "123456");
        // The activity finishes only after success saw code 1, so the uid is already saved when
        // the next line reads it.
        Backend.until(() -> activity.isFinishing());
        assertEquals("1", SpUtils.getString(activity, "uid"));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity menu = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Mirrors MainFragment's ENTRIES and TYPES in the same order, so each click must open
        // AllorderActivity with the matching type.
        int[] entries = {R.id.all, R.id.fenpei, R.id.repair, R.id.pay, R.id.finish, R.id.fail};
        String[] types = {"1", "2", "3", "4", "5", "-1"};
        Intent list = null;
        for (int i = 0; i < entries.length; i++) {
            menu.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click's intent.
            list = shadowOf(menu).getNextStartedActivity();
            assertEquals(AllorderActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i], list.getStringExtra("type"));
        }
        // list holds the last loop intent, type "-1", and the test expects exactly one failed
        // order from the data file.
        RecyclerView failed = Robolectric.buildActivity(AllorderActivity.class, list).setup().get().findViewById(R.id.recy);
        Backend.until(() -> failed.getAdapter().getItemCount() == 1);
    }
}
