package com.example.repair.activity;

import com.example.repair.R;
import com.example.repair.base.BaseActivity;

/**
 * Holds MainFragment, the menu of order lists, declared in its layout.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
