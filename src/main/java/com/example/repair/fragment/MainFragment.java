/*
 * ENTRIES and TYPES are parallel arrays. The view at index i opens the order list with type
 * TYPES[i], so both arrays must keep the same length and order. For example, R.id.fail at index 5
 * opens type "-1".
 */
package com.example.repair.fragment;

import android.content.Intent;
import android.view.View;

import com.example.repair.R;
import com.example.repair.activity.order.AllorderActivity;
import com.example.repair.base.BaseFragment;

/**
 * One entry per order list; each opens AllorderActivity with its "type".
 */
public class MainFragment extends BaseFragment {
    private static final int[] ENTRIES = {R.id.all, R.id.fenpei, R.id.repair, R.id.pay, R.id.finish, R.id.fail};
    private static final String[] TYPES = {"1", "2", "3", "4", "5", "-1"};

    @Override
    protected int getLayout() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        for (int i = 0; i < ENTRIES.length; i++) {
            // Copied into a final local on each pass so every listener captures its own type
            // rather than the loop variable.
            final String type = TYPES[i];
            getView().findViewById(ENTRIES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AllorderActivity.class).putExtra("type", type));
                }
            });
        }
    }
}
