package com.example.repair;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import cn.leancloud.cache.InMemorySetting;
import cn.leancloud.core.AVOSCloud;
import cn.leancloud.core.AppConfiguration;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Initialises Fresco and LeanCloud, whose server comes from the system property leancloud.server.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // Requests run in the background and deliver on the main thread; config must come first.
        AppConfiguration.config(true, new AppConfiguration.SchedulerCreator() {
            @Override
            public Scheduler create() {
                return AndroidSchedulers.mainThread();
            }
        });
        // Its caches go to the app's own folder, not the working directory.
        String dir = getFilesDir() + "/leancloud/";
        AppConfiguration.configCacheSettings(dir + "data/", dir + "file/", dir + "query/", dir + "command/",
                dir + "stats/", dir + "image/", new InMemorySetting());
        AVOSCloud.initialize("YOUR_LEANCLOUD_APP_ID000-gzGzoHsz", "YOUR_LEANCLOUD_APP_KEY",
                System.getProperty("leancloud.server", "https://leancloud.example"));
    }
}
