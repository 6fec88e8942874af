/*
 * Posts the outcome of one order to the order_change path, with the uid that login saved and the
 * order id from the launching intent. Both buttons go through change, which differs only in
 * status. "complete" first requires a money value, while "fail" sends the fields as they are. The
 * presenter is attached in initView before initData wires the buttons, so every click reaches an
 * attached view.
 */
package com.example.repair.activity.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.repair.R;
import com.example.repair.base.BaseActivity;
import com.example.repair.base.Presenter.PressenterImpl;
import com.example.repair.base.netWork.LoginContract;
import com.example.repair.entity.Bean;
import com.example.repair.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Records how the repair of the "orderId" extra ended: finished (status 4, with its money) or
 * failed (status -1).
 */
public class ChangeActivity extends BaseActivity implements LoginContract.IView {
    private EditText money;
    private EditText remarks;
    private PressenterImpl pressenter;

    @Override
    protected int getLayout() {
        return R.layout.activity_change;
    }

    @Override
    protected void initView() {
        money = findViewById(R.id.money);
        remarks = findViewById(R.id.remarks);
        pressenter = new PressenterImpl();
        pressenter.attachView(this);
    }

    @Override
    protected void initData() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the money field is checked; remarks may be empty for either outcome.
                if (TextUtils.isEmpty(money.getText())) {
                    Toast.makeText(ChangeActivity.this, "请输入维修金额", Toast.LENGTH_SHORT).show();
                } else {
                    change("4");
                }
            }
        });
        findViewById(R.id.fail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check here: a failed repair sends the money field as typed, empty included.
                change("-1");
            }
        });
    }

    private void change(String status) {
        Map<String, String> map = new HashMap<>();
        map.put("token", "YOUR_API_TOKEN");
        // SpUtils gives "" when no uid was saved, and the request is still sent with it.
        map.put("uid", SpUtils.getString(this, "uid"));
        map.put("orderId", getIntent().getStringExtra("orderId"));
        map.put("status", status);
        // The Editable's text is sent unparsed, so the server receives exactly what was typed.
        map.put("totalMoney", money.getText().toString());
        map.put("orderRemarks", remarks.getText().toString());
        pressenter.sendMessage(this, "/appapi/order/order_change", map, Bean.class);
    }

    @Override
    public void success(Object response) {
        Bean bean = (Bean) response;
        // The message is shown before the code is checked, so the user sees the server's text on
        // both success and refusal.
        Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
        if (bean.getCode() == 1) {
            // Only code 1 closes the screen; otherwise the fields stay filled for another try.
            finish();
        }
    }

    @Override
    public void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
