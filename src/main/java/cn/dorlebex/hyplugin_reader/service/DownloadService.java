/*
 * Service with no binding: onBind returns null, so it can be started but not bound.
 */
package cn.dorlebex.hyplugin_reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务，由 MainModule.initModule 启动
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
