/*
 * Sends the entered phone and password to the login path through a PressenterImpl, then reacts to
 * the parsed LoginBean in success or fail. PressenterImpl calls both on the main thread. The
 * presenter is created and attached in initView, which BaseActivity runs before initData wires the
 * button, so a click always finds an attached presenter.
 */
package com.example.repair.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.repair.R;
import com.example.repair.base.BaseActivity;
import com.example.repair.base.Presenter.PressenterImpl;
import com.example.repair.base.netWork.LoginContract;
import com.example.repair.entity.LoginBean;
import com.example.repair.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the technician in with phone and password, saves the uid under "uid" and opens the menu.
 */
public class LoginActivity extends BaseActivity implements LoginContract.IView {
    private EditText phone;
    private EditText password;
    private PressenterImpl pressenter;

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        pressenter = new PressenterImpl();
        pressenter.attachView(this);
    }

    @Override
    protected void initData() {
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero length, so a field of spaces
                // passes and is sent as typed. Returning here sends no request at all.
                if (TextUtils.isEmpty(phone.getText()) || TextUtils.isEmpty(password.getText())) {
                    Toast.makeText(LoginActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("phone", phone.getText().toString());
                map.put("password", password.getText().toString());
                // The path starts with "/", so SERVER.resolve replaces SERVER's whole path and
                // keeps only its scheme, host and port.
                pressenter.sendMessage(LoginActivity.this, "/appapi/users/login", map, LoginBean.class);
            }
        });
    }

    @Override
    public void success(Object response) {
        // The cast holds because the only request this view sends names LoginBean.class.
        LoginBean bean = (LoginBean) response;
        // Only code 1 counts as success. Any other code, including 0 when Gson finds no code key,
        // shows the server's message.
        if (bean.getCode() == 1) {
            SpUtils.saveString(this, "uid", bean.getData().getUid());
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes login from the back stack, so Back from the menu does not return
            // here.
            finish();
        } else {
            Toast.makeText(this, bean.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fail(String message) {
        // PressenterImpl passes the exception's text here, for example a connection error.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
