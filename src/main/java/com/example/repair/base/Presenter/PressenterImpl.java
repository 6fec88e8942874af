package com.example.repair.base.Presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.repair.base.BasePresenter;
import com.example.repair.base.netWork.LoginContract;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms to the repair backend and hands the parsed replies to the attached view.
 */
public class PressenterImpl extends BasePresenter<LoginContract.IView> {
    /**
     * The backend's base URL, from the system property repair.server.
     */
    public static final HttpUrl SERVER = HttpUrl.get(System.getProperty("repair.server", "http://repair.example/"));
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The path is resolved against SERVER like a relative link. The JSON reply is parsed into
     * aClass and handed to success(); a failed request or an unreadable reply goes to fail.
     */
    public void sendMessage(Context context, String path, Map<String, String> map, final Class<?> aClass) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(SERVER.resolve(path)).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    deliver(new Gson().fromJson(response.body().string(), aClass), "empty reply");
                } catch (Exception e) {
                    deliver(null, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Object bean, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                if (bean != null) {
                    getView().success(bean);
                } else {
                    getView().fail(message);
                }
            }
        });
    }
}
