/*
 * Base fragment that inflates the layout a subclass names and tracks four flags: whether setup has
 * run, whether the fragment is resumed, whether it is visible, and whether visibility came from
 * setUserVisibleHint. Visibility comes from setUserVisibleHint or from hidden changes. Each of
 * onResume, setUserVisibleHint and onHiddenChanged updates a flag and then retries lazyLoad.
 */
package com.example.repair.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Calls initView, then initData, once per view lifetime, the first time the view is both resumed
 * and visible.
 */
public abstract class BaseFragment extends Fragment {

    //View是否被加载
    public boolean isLoad = false;
    //View是否可见
    public boolean isVisibleToUser = false;

    public boolean isResume = false;
    /**
     * Set once setUserVisibleHint has been called, so onResume keeps that value instead of
     * deriving visibility from isHidden.
     */
    public boolean isCallUserVisibleHint = false;


    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 gives no view, yet initView and initData still run once the other
        // conditions hold.
        if (getLayout() != 0) {
            return inflater.inflate(getLayout(), container, false);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (!isCallUserVisibleHint) {
            isVisibleToUser = !isHidden();
        }
        lazyLoad();
    }

    private void lazyLoad() {
        if (!isLoad && isVisibleToUser && isResume) {
            isLoad = true;
            initView();
            initData();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        isCallUserVisibleHint = true;
        lazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every flag lets a new view for the same fragment run initView and initData
        // again.
        isLoad = false;
        isCallUserVisibleHint = false;
        isVisibleToUser = false;
        isResume = false;
    }
}
