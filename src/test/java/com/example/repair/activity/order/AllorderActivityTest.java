/*
 * Exercises AllorderActivity under Robolectric against the local server from Backend, restarted
 * for each test, with uid "1" saved as a login would leave it. The static helpers open a list by
 * type and wait for a row count. They then measure and lay out the RecyclerView so rows exist as
 * views found by position. Tests read and drive the activity's package-visible fields recy, page,
 * mLocationClient and mLocationListener directly. Coverage includes titles and rows per type,
 * load-more, pull-to-refresh and recovery from a stopped server. It also covers start-repair, the
 * phone and location permission flows and the navigation popup.
 */
package com.example.repair.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AmapRouteActivity;
import com.amap.api.navi.model.NaviPoi;
import com.example.repair.Backend;
import com.example.repair.R;
import com.example.repair.util.SpUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllorderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AllorderActivity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        // Saved before any activity is built, with the same value the login test expects the
        // server to return.
        SpUtils.saveString(app, "uid", "1");
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    /**
     * Opens the list of a type as the menu does, and waits for its first page.
     */
    static AllorderActivity open(String type, int rows) throws InterruptedException {
        // setup drives the activity through create, start, resume and visible, so BaseActivity's
        // initView and initData have run before the wait begins.
        AllorderActivity activity = Robolectric.buildActivity(AllorderActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        waitRows(activity, rows);
        return activity;
    }

    static void waitRows(AllorderActivity activity, int rows) throws InterruptedException {
        // Rows appear only once the reply has been posted to the main looper, which until keeps
        // idling.
        Backend.until(() -> activity.recy.getAdapter().getItemCount() == rows);
        // An explicit measure and layout makes the RecyclerView create views for its current rows;
        // 4000 pixels of height leaves room for all six rows the tests read.
        activity.recy.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        activity.recy.layout(0, 0, 480, 4000);
    }

    static View row(AllorderActivity activity, int position) {
        // Null when the position has no laid-out view, so waitRows must run after every change to
        // the data.
        return activity.recy.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks the title shown for the type, then returns the first row's view.
     */
    private View open(String type, int rows, String title) throws InterruptedException {
        activity = open(type, rows);
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText());
        return row(activity, 0);
    }

    @Test
    public void eachTypeListsItsOrders() throws Exception {
        // In the all-orders list the first row shows its top view; in type "2" that view is GONE.
        View row = open("1", 5, "全部订单");
        assertEquals(View.VISIBLE, row.findViewById(R.id.top).getVisibility());
        assertEquals("张伟", text(row, R.id.name));
        row = open("2", 5, "已分配");
        assertEquals(View.GONE, row.findViewById(R.id.top).getVisibility());
        assertEquals("北京市朝阳区建国路1号", text(row, R.id.address));
        assertEquals("赵敏", text(open("3", 1, "正在维修"), R.id.name));
        row = open("4", 1, "已支付");
        assertEquals("800.00", text(row, R.id.money));
        assertEquals("更换零件", text(row, R.id.text));
        SimpleDraweeView voucher = row.findViewById(R.id.pay_image);
        // The drawee's controller text includes the image URI it was given, so matching it
        // confirms the full voucher URL.
        assertTrue(voucher.getController().toString().contains("http://repair.example/uploads/voucher8.jpg"));
        assertEquals("900.00", text(open("5", 1, "已完成订单"), R.id.money));
        assertEquals("零件缺货", text(open("-1", 1, "维修失败"), R.id.text));
    }

    private void pull() {
        // A drag from y 10 down to y 300, 290 pixels over 100 ms, which the list takes as
        // pull-to-refresh, as the assertions after it show.
        long now = SystemClock.uptimeMillis();
        activity.recy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        activity.recy.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        activity.recy.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private void scrollToEnd() {
        // Jumps to the last row and reports the idle scroll state, the condition for loading the
        // next page.
        activity.recy.scrollToPosition(activity.recy.getAdapter().getItemCount() - 1);
        activity.recy.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesLoadMoreRefreshAndKeepThePageOnFailure() throws Exception {
        activity = open("2", 5);
        // Reaching the end loads the next page, adding one row to the first five for six in all.
        scrollToEnd();
        waitRows(activity, 6);
        assertEquals("杨磊", text(row(activity, 5), R.id.name));
        pull();
        waitRows(activity, 5);
        // page is the next page to request, so after a refresh that reloaded the first page it is
        // 2 again.
        assertEquals(2, activity.page);

        // With the server down, load-more must fail without advancing page or dropping the rows
        // already shown.
        Backend.stop();
        scrollToEnd();
        // Lets the connection attempt fail and post its toast before the rows are checked again.
        Thread.sleep(500);
        waitRows(activity, 5);
        assertEquals(2, activity.page);
        // The toast carries the exception text that PressenterImpl passes to fail, here a refused
        // connection.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        // The server restarts on the same port, so the unchanged SERVER URL reaches it and the
        // retried page 2 loads.
        Backend.start();
        scrollToEnd();
        waitRows(activity, 6);
    }

    @Test
    public void startRepairPostsAndReloads() throws Exception {
        activity = open("2", 5);
        // Starting repair on the first assigned order posts a change and shows the server's reply
        // toast. The list then reloads.
        row(activity, 0).findViewById(R.id.start).performClick();
        Backend.until(() -> "开始维修".equals(ShadowToast.getTextOfLatestToast()));
        Backend.until(() -> activity.page == 2);
        waitRows(activity, 5);
        // Still five rows but a different first name, so the started order no longer appears under
        // type "2".
        assertEquals("王芳", text(row(activity, 0), R.id.name));
    }

    @Test
    public void aReloadedRowTakesTheLayoutOfItsNewStatus() throws Exception {
        activity = open("1", 5);
        row(activity, 0).findViewById(R.id.start).performClick();
        // Both are awaited together because page is already 2 from the first load.
        Backend.until(() -> activity.page == 2 && "开始维修".equals(ShadowToast.getTextOfLatestToast()));
        waitRows(activity, 5);
        // The same order stays first in the all-orders list, but its button now shows the result
        // label, so the row was bound for its new status.
        assertEquals("维修结果", text(row(activity, 0), R.id.start));
    }

    @Test
    public void backFinishes() throws Exception {
        activity = open("3", 1);
        activity.findViewById(R.id.back).performClick();
        Backend.until(() -> activity.isFinishing());
    }

    @Test
    public void phoneDialsWithThePermissionElseAsksForIt() throws Exception {
        activity = open("2", 5);
        View phone = row(activity, 0).findViewById(R.id.phone);
        // With CALL_PHONE not granted and no rationale flag, the click asks for the permission
        // with request code 100.
        phone.performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once the system says a rationale should be shown, the click opens the app's settings
        // page instead of asking again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        phone.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granted, the click opens the dialer with a tel: URI of the row's phone number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
    }

    /**
     * errorCode 0 is a good fix and any other value a failure, as the toasts below show. The
     * coordinates and region names are fixed so the saved values can be compared.
     */
    private static AMapLocation fix(int errorCode) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(errorCode);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("朝阳区");
        return fix;
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Answers the pending location request as the system does.
     */
    private void answerLocation(int result) {
        // The result intent is built by hand, with the same answer for both requested permissions,
        // and dispatched under the key the framework uses for permission results.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result});
        // 200 is the request code the activity uses for location, as asserted in the test below.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 200, Activity.RESULT_OK, answer);
    }

    @Test
    public void locationIsAskedForThenReportedAndReleased() throws Exception {
        // The controller is kept so the activity can later be paused, stopped and destroyed.
        ActivityController<AllorderActivity> controller = Robolectric.buildActivity(AllorderActivity.class,
                new Intent().putExtra("type", "2")).setup();
        activity = controller.get();
        // Opening the list asks for location at once with code 200.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, asked.requestCode);
        // A denial without a rationale flag only shows a toast, so the last request is still the
        // same object.
        answerLocation(PackageManager.PERMISSION_DENIED);
        assertEquals("没有权限无法导航！", ShadowToast.getTextOfLatestToast());
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // With the rationale flag set, a denial asks again for both location permissions, giving a
        // new request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        answerLocation(PackageManager.PERMISSION_DENIED);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // Granted in the shadow as well, so the activity's own permission checks agree with the
        // answer.
        grantLocation();
        answerLocation(PackageManager.PERMISSION_GRANTED);
        assertNotNull(activity.mLocationClient);

        // A fix with error code 12 gives a failure toast starting with that code.
        activity.mLocationListener.onLocationChanged(fix(12));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败：ErrCode:12"));
        activity.mLocationListener.onLocationChanged(fix(0));
        // A good fix is reported to the server, whose reply toast is awaited. Province, city and
        // district are joined without separators, so "北京市", "北京市" and "朝阳区" give "北京市北京市朝阳区".
        Backend.until(() -> "位置已上报".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("39.9", SpUtils.getString(app, "lat"));
        assertEquals("116.4", SpUtils.getString(app, "lng"));
        assertEquals("北京市北京市朝阳区", SpUtils.getString(app, "location"));

        // A second granted answer replaces the client, and the test expects the first client to be
        // stopped.
        AMapLocationClient first = activity.mLocationClient;
        answerLocation(PackageManager.PERMISSION_GRANTED);
        Backend.until(() -> !first.isStarted());
        // Tearing the activity down is expected to stop the current client too.
        controller.pause().stop().destroy();
        Backend.until(() -> !activity.mLocationClient.isStarted());
    }

    @Test
    public void navigationOpensTheRoutePageForTheCheckedMode() throws Exception {
        grantLocation();
        // Location is granted before opening, so the client exists without any permission answer.
        activity = open("2", 5);
        assertNotNull(activity.mLocationClient);
        row(activity, 0).findViewById(R.id.daohang).performClick();
        // Navigation shows a popup and dims the activity's window to alpha 0.5 behind it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);

        popup.getContentView().findViewById(R.id.DRIVER).performClick();
        // Without a fix yet, confirming shows a wait toast and opens nothing.
        popup.getContentView().findViewById(R.id.sure).performClick();
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
        activity.mLocationListener.onLocationChanged(fix(0));
        // After a fix, confirming opens the route page starting at the fix (39.9, 116.4) and
        // ending at the order's point (39.91, 116.41).
        popup.getContentView().findViewById(R.id.sure).performClick();
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        Bundle data = route.getBundleExtra("data");
        NaviPoi end = data.getParcelable("end_poi");
        assertEquals(39.91, end.getCoordinate().latitude, 1e-9);
        assertEquals(116.41, end.getCoordinate().longitude, 1e-9);
        assertEquals(39.9, ((NaviPoi) data.getParcelable("start_poi")).getCoordinate().latitude, 1e-9);

        ((RadioGroup) popup.getContentView().findViewById(R.id.group)).clearCheck();
        // With no mode checked, confirming asks for one instead of opening the page.
        popup.getContentView().findViewById(R.id.sure).performClick();
        assertEquals("请选择导航方式", ShadowToast.getTextOfLatestToast());
        // Cancel closes the popup and restores full window alpha.
        popup.getContentView().findViewById(R.id.cancle).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
    }
}
