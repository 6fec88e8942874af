/*
 * Shows a privacy-policy dialog at startup that cannot be cancelled, and routes the user from it.
 * Tapping the policy link opens NewWebActivity on a page bundled in the app's assets. Declining
 * shows a toast and closes this activity. Agreeing fetches one fixed "UserBean" record from
 * LeanCloud, and that record decides the next screen: its URL in NewWebActivity, or LoginActivity.
 * Every route except viewing the policy finishes this activity.
 */
package com.example.repair.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.json.JSON;

import com.example.repair.R;
import com.example.repair.activity.LoginActivity;
import com.example.repair.dialog.AlertDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class StartUpActivity extends AppCompatActivity {
    private AlertDialog privacyPolicyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrivacyPolicyDialog();
    }







    public static int dp2px(Context context, float dpValue) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10.3dp
        // at density 2.0 gives 20.6 + 0.5 = 21.1, so 21 rather than the truncated 20.
        return (int) (dpValue * scale + 0.5f);
    }
    public void showPrivacyPolicyDialog() {
        privacyPolicyDialog = new AlertDialog.Builder(this)
                .addDefaultAnimation()
                .setContentView(R.layout.dialog_privacy_policy)
                .setCancelable(false)
                .setWidthAndHeight(dp2px(this,280),WindowManager.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.tv_privacy_policy,(v)->{
                    Intent intent=new Intent(StartUpActivity.this,NewWebActivity.class);
                    intent.putExtra("url","file:///android_asset/user_agger.html");
                    startActivity(intent);
                })
                .setOnClickListener(R.id.tv_no_used,(v)->{
                    Toast.makeText(StartUpActivity.this,"不同意隐私政策，无法正常使用App，请退出App，重新进入",Toast.LENGTH_SHORT).show();
                    // The dialog is dismissed before finish() so its window does not outlive the
                    // activity that owns it.
                    privacyPolicyDialog.dismiss();
                    finish();
                })
                .setOnClickListener(R.id.tv_agree,(v)->{
                    privacyPolicyDialog.dismiss();
                  toMain();
                })
                .create();
        privacyPolicyDialog.show();
    }

    // Reads the server switch: shows the remote web page when enabled, otherwise goes to login
    private void toMain(){
        try {
            AVQuery<AVObject> query = new AVQuery<>("UserBean");
            // The route is decided only inside these callbacks, so nothing else happens on screen
            // until the fetch answers.
            query.getInBackground("61acc8f5a92030731d20af68").subscribe(new Observer<AVObject>() {
                @Override
                public void onSubscribe(Disposable d) { }

                @Override
                public void onNext(AVObject userBean) {
                    // The record is serialized back to JSON so HttpJsonBean can parse it into
                    // NewLeanBean.
                    HttpJsonBean<NewLeanBean> httpJsonBean = new HttpJsonBean<>(JSON.toJSONString(userBean), NewLeanBean.class);
                    // Each level is null-checked, so a missing bean, a missing serverData or an
                    // isshow other than 1 falls through to login instead of throwing.
                    if (httpJsonBean.getBean()!=null&&httpJsonBean.getBean().getServerData()!=null&&httpJsonBean.getBean().getServerData().getIsshow()==1){
                        toWebView(httpJsonBean.getBean().getServerData().getUrl());
                    }else {
                        toLogin();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed fetch also goes to login, so the user is never left on this screen.
                    toLogin();
                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){
            // This catches only exceptions thrown while building or subscribing the query;
            // failures during the fetch arrive in onError instead.
            toLogin();
        }

    }
    private void toLogin(){
        try {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing removes this screen from the back stack, so pressing back from login does
            // not return to the dialog.
            finish();
        }catch (Exception ignored){}

    }
    // 打开浏览器
    public void openBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    private void toWebView(String url){
        startActivity(new Intent(StartUpActivity.this,NewWebActivity.class).putExtra("url",url));
        finish();
    }
}
