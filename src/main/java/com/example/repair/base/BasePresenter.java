/*
 * Holds a presenter's view through a soft reference, which the garbage collector may clear, so
 * getView can return null; attachView must come first, or getView throws.
 */
package com.example.repair.base;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public abstract class BasePresenter<T> {
    /**
     * 用软引用持有View
     */
    protected Reference<T> mViewRef;

    /**
     * 绑定对应的View
     */
    public void attachView(T view){
        mViewRef=new SoftReference<T>(view);
    }

    protected T getView(){
        return mViewRef.get();
    }

    /**
     * 判断是否与View建立了关联
     */
    public boolean isViewAttached(){
        return mViewRef !=null&& mViewRef.get()!=null;
    }

    public void detachView(){
        if (mViewRef!=null){
            mViewRef.clear();
        }
    }
}
