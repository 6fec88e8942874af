/*
 * Drives the repair-result screen against Backend, which is started before each test with uid "1"
 * stored and stopped after it. The change helper reaches ChangeActivity the way a user does,
 * through the start button on the first row of list "3", and fills in the money and remarks
 * fields. The tests then press complete or fail and check through other order lists where the
 * order ended up and what its row shows.
 */
package com.example.repair.activity.order;

import static com.example.repair.activity.order.AllorderActivityTest.open;
import static com.example.repair.activity.order.AllorderActivityTest.row;
import static com.example.repair.activity.order.AllorderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.repair.Backend;
import com.example.repair.R;
import com.example.repair.util.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

    @Before
    public void start() throws Exception {
        Backend.start();
        // Stored before any activity is built, so the screens the tests open can read a uid
        // through SpUtils.
        SpUtils.saveString(RuntimeEnvironment.getApplication(), "uid", "1");
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    /**
     * Opens ChangeActivity from the start button of the first order under repair.
     */
    private ChangeActivity change(String money, String remarks) throws Exception {
        AllorderActivity list = open("3", 1);
        row(list, 0).findViewById(R.id.start).performClick();
        // The Intent fired by the start button is taken from the list's shadow and used to build
        // ChangeActivity, so whatever extras the list put in (such as the orderId the second test
        // sets by hand) reach the screen.
        Intent intent = shadowOf(list).getNextStartedActivity();
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class, intent).setup().get();
        ((EditText) change.findViewById(R.id.money)).setText(money);
        ((EditText) change.findViewById(R.id.remarks)).setText(remarks);
        return change;
    }

    @Test
    public void theOutcomeMovesTheOrderOn() throws Exception {
        // Empty money is refused with a toast that is checked at once, without Backend.until.
        // After 150 is entered, the same button completes the order, and the first row of list "4"
        // then carries both the money and the remarks.
        ChangeActivity change = change("", "换了电容");
        change.findViewById(R.id.complete).performClick();
        assertEquals("请输入维修金额", ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.money)).setText("150");
        change.findViewById(R.id.complete).performClick();
        // Submission is asynchronous, so the test waits for the activity to finish itself before
        // reading the lists.
        Backend.until(change::isFinishing);
        View paid = row(open("4", 2), 0);
        assertEquals("150", text(paid, R.id.money));
        assertEquals("换了电容", text(paid, R.id.text));

        // Second pass: starting the first order of list "2", confirmed by its toast, puts an order
        // under repair again so that change can open one. Fail needs no money, and with empty
        // remarks the row in list "-1" shows "无".
        AllorderActivity assigned = open("2", 5);
        row(assigned, 0).findViewById(R.id.start).performClick();
        Backend.until(() -> "开始维修".equals(ShadowToast.getTextOfLatestToast()));
        change = change("", "");
        change.findViewById(R.id.fail).performClick();
        Backend.until(change::isFinishing);
        assertEquals("无", text(row(open("-1", 2), 0), R.id.text));
    }

    @Test
    public void aRefusalShowsTheServersMessageAndStays() throws Exception {
        ChangeActivity change = Robolectric.buildActivity(ChangeActivity.class,
                new Intent().putExtra("orderId", "1")).setup().get();
        // Order "1" is opened directly, bypassing the list, and the server refuses a result for
        // it. The toast must carry the server's text, and the activity must not finish.
        change.findViewById(R.id.fail).performClick();
        Backend.until(() -> "该订单不能提交维修结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }
}
