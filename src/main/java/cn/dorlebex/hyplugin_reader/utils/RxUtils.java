/*
 * Scheduler transformer for a Single: work is subscribed on the io pool, and results are delivered
 * on the Android main thread.
 */
package cn.dorlebex.hyplugin_reader.utils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * 在 io 线程订阅，在主线程回调；配合 compose 使用
     */
    public static <T> SingleSource<T> toSimpleSingle(Single<T> upstream) {
        return upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
