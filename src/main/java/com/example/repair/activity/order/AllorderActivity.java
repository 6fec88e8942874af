/*
 * Shows a paged, pull-to-refresh list of orders filtered by the "type" intent extra, reports the
 * device location to the server, and opens an AMap route from that location to a chosen order.
 * initView reads uid and type, starts location or asks for permission, and builds the travel-mode
 * popup. initData wires the list, its paging listener and both click callbacks, and onResume then
 * reloads from page 1. Every request goes through pressenter, and its replies come back to success
 * or fail, which tell them apart by class: OrderBean fills the list and Bean triggers a reload.
 */
package com.example.repair.activity.order;

import android.Manifest;
import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.NaviSetting;
import com.example.repair.R;
import com.example.repair.adapter.AllOrderAdapter;
import com.example.repair.base.BaseActivity;
import com.example.repair.base.Presenter.PressenterImpl;
import com.example.repair.base.netWork.LoginContract;
import com.example.repair.entity.Bean;
import com.example.repair.entity.OrderBean;
import com.example.repair.util.SpUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class AllorderActivity extends BaseActivity implements LoginContract.IView {

    @BindView(R.id.recy)
    XRecyclerView recy;
    private PressenterImpl pressenter;
    private String uid;
    /**
     * Next page to request, starting at 1. success advances it after each OrderBean reply with
     * code 1, and refresh, onResume and a code-1 Bean reply set it back to 1.
     */
    int page = 1;
    private AllOrderAdapter allOrderAdapter;
    @BindView(R.id.title)
    TextView title;

    /**
     * Intent extra that picks both the title and the status filter. "1" sends no status, and "2",
     * "3", "4", "5" and "-1" are sent as the status itself.
     */
    private String type;

    @Override
    protected int getLayout() {
        return R.layout.activity_allorder;
    }

    /**
     * Starts high-accuracy location with address lookup, and results arrive in mLocationListener.
     * It is called only once both location permissions are held, and it releases a client that an
     * earlier call started.
     */
    private void setLocation() {
        // Without this a repeat call would leave the earlier client running beside the new one.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 1000 * 60 * 60 ms is 3,600,000 ms, so a new fix arrives at most once an hour.
        mLocationOption.setInterval(1000 * 60 * 60);
        // 设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);
        //是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Created in setLocation and released in onDestroy, and it stays null while the location
     * permissions are missing.
     */
    public AMapLocationClient mLocationClient = null;

    public AMapLocationClientOption mLocationOption = null;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {


        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // LOCATION_SUCCESS is a usable fix. Any other code is shown and logged, and lat and lng
            // keep their previous values.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                aMapLocations = aMapLocation;

                // The fix is posted to user_location with uid. It is also kept in lng and lat for
                // the route popup and saved through SpUtils under "lng", "lat" and "location", the
                // last being province, city and district joined with no separator.
                Map<String, String> map = new HashMap<>();
                map.put("token", "YOUR_API_TOKEN");
                map.put("uid", uid);
                map.put("lng", "" + aMapLocation.getLongitude());
                // Kept as strings, and the popup's sure button parses them back with
                // Double.parseDouble.
                lng = aMapLocation.getLongitude() + "";
                map.put("lat", "" + aMapLocation.getLatitude());
                lat = aMapLocation.getLatitude() + "";
                // The Bean reply lands in success, which on code 1 shows its message and reloads
                // from page 1.
                pressenter.sendMessage(AllorderActivity.this, "/appapi/users/user_location", map, Bean.class);
                SpUtils.saveString(AllorderActivity.this, "lng", aMapLocation.getLongitude() + "");
                SpUtils.saveString(AllorderActivity.this, "lat", aMapLocation.getLatitude() + "");
                SpUtils.saveString(AllorderActivity.this, "location", aMapLocation.getProvince() + aMapLocation.getCity() + aMapLocation.getDistrict());

            } else {
                Toast.makeText(AllorderActivity.this, "失败：" + "ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo(), Toast.LENGTH_SHORT).show();
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }

        }
    };
    /**
     * Request code shared by every location permission request and matched in
     * onRequestPermissionsResult.
     */
    final int LOCATION_CODE = 200;
    private AMapLocation aMapLocations;
    private String lat;
    private String lng;

    @Override
    public void success(Object response) {
        // Page 1 goes through setAllorder and later pages through addAllorder. Example: a refresh
        // sends page 1, a code-1 reply fills the list and moves page to 2, and the next load-more
        // sends 2 and appends.
        if (response instanceof OrderBean) {
            OrderBean bean = (OrderBean) response;
            if (bean.getCode() == 1) {
                if (page == 1) {
                    allOrderAdapter.setAllorder(bean.getData());

                } else {
                    allOrderAdapter.addAllorder(bean.getData());
                }
                // Advanced only on code 1, so after a failed reply the next load asks for the same
                // page again.
                page++;
            } else {
                Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Both stop calls run on every OrderBean reply, so the spinner ends whether a refresh
            // or a load-more started the request.
            recy.refreshComplete();
            recy.loadMoreComplete();
        } else if (response instanceof Bean) {
            Bean bean = (Bean) response;
            Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
            if (bean.getCode() == 1) {
                page = 1;
                loadOrder();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // allOrderAdapter must already exist here, and initData creates it. Clearing first keeps
        // rows from an earlier visit from staying in place.
        page = 1;
        allOrderAdapter.clear();
        loadOrder();
    }

    private void loadOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("token", "YOUR_API_TOKEN");
        map.put("uid", uid);
        // A type outside these cases sends no status and leaves the title as it was.
        switch (type) {
            case "2":
                map.put("status", "2");
                title.setText("已分配");
                break;

            case "1":
                title.setText("全部订单");
                break;
            case "3":
                map.put("status", "3");
                title.setText("正在维修");
                break;
            case "4":
                map.put("status", "4");
                title.setText("已支付");
                break;
            case "5":
                map.put("status", "5");
                title.setText("已完成订单");
                break;
            case "-1":
                map.put("status", "-1");
                title.setText("维修失败");
                break;
        }
        // page is sent unchanged here, because success() advances it only after a successful reply.
        map.put("page", "" + page);
        // The reply comes back as OrderBean in success, or as a message in fail.
        pressenter.sendMessage(this, "/appapi/order/orderlist", map, OrderBean.class);

    }

    @Override
    public void fail(String message) {
        // Ends both spinners so that a failed refresh or load-more can be retried by the same
        // gesture.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        recy.refreshComplete();
        recy.loadMoreComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the permissions were never granted, because setLocation then never ran.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_CODE) {
            // Location starts only when the first and second results are both granted. Otherwise
            // the user is told, and, unless the user asked not to be asked again, fine and coarse
            // location are requested again with the same code.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//同意权限
                setLocation();
            } else {
                Toast.makeText(this, "没有权限无法导航！", Toast.LENGTH_SHORT).show();
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            }
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        pressenter = new PressenterImpl();
        pressenter.attachView(this);
        uid = SpUtils.getString(this, "uid");
        // Records that the AMap privacy notice was shown and agreed to, which is done before any
        // navigation page is opened.
        NaviSetting.updatePrivacyShow(AllorderActivity.this, true, true);
        NaviSetting.updatePrivacyAgree(AllorderActivity.this, true);
        // Read before initData runs, because the adapter is built with this value.
        type = getIntent().getStringExtra("type");
        switch (type) {
            case "2":
                title.setText("已分配");
                break;

            case "1":
                title.setText("全部订单");
                break;
            case "3":
                title.setText("正在维修");
                break;
            case "4":
                title.setText("已支付");
                break;
            case "5":
                title.setText("已完成订单");
                break;
            case "-1":
                title.setText("维修失败");
                break;
        }
        // Location starts only with both permissions. Otherwise the answer comes back to
        // onRequestPermissionsResult with LOCATION_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
        }
        // Built once and reused for every order's location click.
        initPopWindow();

    }

    @Override
    protected void initData() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recy.setLayoutManager(manager);
        allOrderAdapter = new AllOrderAdapter(this, type);
        recy.setAdapter(allOrderAdapter);
        // onRefresh resets page to 1, while onLoadMore sends whatever page the last successful
        // reply left.
        recy.setLoadingMoreEnabled(true);
        recy.setPullRefreshEnabled(true);
        recy.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadOrder();
            }

            @Override
            public void onLoadMore() {
                loadOrder();
            }
        });
        // A row's item action sends its orderId to order_under_repair. The Bean reply reloads the
        // list on code 1.
        allOrderAdapter.setOnClick(new AllOrderAdapter.OnClick() {
            @Override
            public void item(int position, int orderId) {


                Map<String, String> map = new HashMap<>();
                map.put("token", "YOUR_API_TOKEN");
                map.put("uid", uid);
                map.put("orderId", orderId + "");
                pressenter.sendMessage(AllorderActivity.this, "appapi/order/order_under_repair", map, Bean.class);

            }
        });
        // The location click stores the order coordinates in orderLat and orderLng and shows the
        // mode picker over a dimmed window. Without both permissions it only asks for them.
        allOrderAdapter.setOnClick(new AllOrderAdapter.OnClickD() {
            @Override
            public void item(View view, double lat, double lng) {
                if (ContextCompat.checkSelfPermission(AllorderActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AllorderActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    orderLat = lat;
                    orderLng = lng;
                    // Dims the activity window to half opacity, and the popup's dismiss listener
                    // sets it back to 1.
                    setBackgroundAlpha(0.5f);
                    popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    ActivityCompat.requestPermissions(AllorderActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Created in initPopWindow and shown from the location click in initData.
     */
    private PopupWindow popWindow;

    /**
     * The popup holds a RadioGroup of travel modes. "sure" opens the route page from the last
     * device fix (lat, lng) to the chosen order (orderLat, orderLng).
     */
    private void initPopWindow() {
        // 加载popupWindow的布局文件
        View contentView = View.inflate(AllorderActivity.this, R.layout.dialog_amap, null);
        // The ids come from dialog_amap and must exist in that layout, since the listeners below
        // are set on them without a null check.
        TextView cancel = contentView.findViewById(R.id.cancle);
        TextView sure = contentView.findViewById(R.id.sure);
        RadioGroup group = contentView.findViewById(R.id.group);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route starts from the device fix, so nothing opens before the first one.
                if (lat == null) {
                    Toast.makeText(AllorderActivity.this, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                AmapNaviParams params;
                Poi start;
                Poi end;
                // Each mode builds the same start and end points and differs only in the
                // AmapNaviType passed.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.DRIVER:
                        // Start is the last device fix parsed from the lat and lng strings, and
                        // end is the order stored by the last location click.
                        start = new Poi(null, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), null);
                        end = new Poi(null, new LatLng(orderLat, orderLng), null);
                        params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER, AmapPageType.ROUTE);
                        params.setCarDirectionMode(AllorderActivity.this, 2);
                        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
                        break;
                    case R.id.MOTORCYCLE:
                        start = new Poi(null, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), null);
                        end = new Poi(null, new LatLng(orderLat, orderLng), null);
                        params = new AmapNaviParams(start, null, end, AmapNaviType.MOTORCYCLE, AmapPageType.ROUTE);
                        params.setCarDirectionMode(AllorderActivity.this, 2);
                        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
                        break;
                    case R.id.RIDE:
                        start = new Poi(null, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), null);
                        end = new Poi(null, new LatLng(orderLat, orderLng), null);
                        params = new AmapNaviParams(start, null, end, AmapNaviType.RIDE, AmapPageType.ROUTE);
                        params.setCarDirectionMode(AllorderActivity.this, 2);
                        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
                        break;
                    case R.id.WALK:
                        start = new Poi(null, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), null);
                        end = new Poi(null, new LatLng(orderLat, orderLng), null);
                        params = new AmapNaviParams(start, null, end, AmapNaviType.WALK, AmapPageType.ROUTE);
                        params.setCarDirectionMode(AllorderActivity.this, 2);
                        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, null);
                        break;

                    // Also reached when no radio button is checked, because
                    // getCheckedRadioButtonId then returns -1.
                    default:
                        Toast.makeText(AllorderActivity.this, "请选择导航方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // Full width and as tall as its content. The final true makes it focusable, so it takes
        // key events such as back.
        popWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);

        popWindow.setFocusable(true);// 取得焦点
        popWindow.setTouchable(true);
        // A background lets older PopupWindow versions dismiss the popup on outside touches.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击popupwindow外屏幕其它地方消失
        popWindow.setOutsideTouchable(true);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Every way of closing the popup, whether cancel, an outside touch or back, passes
                // through here and restores full opacity.
                setBackgroundAlpha(1f);
            }
        });


    }

    /**
     * Destination of the route popup, written by the location click just before the popup is
     * shown.
     */
    double orderLat;
    double orderLng;

    /**
     * 设置背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Window alpha applies to the whole activity window, so 0.5f dims everything behind the
        // popup and 1f restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
