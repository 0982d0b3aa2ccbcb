/*
 * Lazily creates one Retrofit for the plug-in, with RxJava 2 call adapters and fastjson
 * converters. It uses MainModule.API_BASE_URL as read on the first getInstance, so later changes
 * to that field are not picked up.
 */
package cn.dorlebex.hyplugin_reader.net;

import cn.dorlebex.hyplugin_reader.MainModule;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Holds the one Retrofit, built on MainModule.API_BASE_URL at first use.
 */
public class RemoteHelper {
    private static RemoteHelper sInstance;

    private Retrofit mRetrofit;

    private RemoteHelper() {
        // Retrofit.Builder rejects a null base URL or one not ending in '/', so API_BASE_URL must
        // be set that way before first use.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(MainModule.API_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build();
    }

    public static RemoteHelper getInstance() {
        if (sInstance == null) {
            synchronized (RemoteHelper.class) {
                if (sInstance == null) {
                    sInstance = new RemoteHelper();
                }
            }
        }
        return sInstance;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
