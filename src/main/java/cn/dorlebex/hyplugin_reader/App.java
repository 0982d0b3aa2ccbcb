/*
 * Keeps the running Application as a static Context that getContext returns. On devices below API
 * 26 it starts DownloadService as soon as the process is created.
 */
package cn.dorlebex.hyplugin_reader;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.dorlebex.hyplugin_reader.service.DownloadService;

public class App extends Application{

    private static Context sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        if (Build.VERSION.SDK_INT < 26){
            startService(new Intent(this.getContext(), DownloadService.class));
        }
    }

    public static Context getContext(){
        return sInstance;
    }
}
