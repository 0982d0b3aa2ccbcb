/*
 * Base presenter for a view of type T: attachView stores the view, addDisposable collects
 * subscriptions, and detachView drops the view and disposes of everything collected, so code
 * running after detach sees a null mView.
 */
package cn.dorlebex.hyplugin_reader.ui.view;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 持有 View，并在 detachView 时取消所有订阅
 */
public class RxPresenter<T> {
    protected T mView;
    protected CompositeDisposable mDisposable = new CompositeDisposable();

    protected void addDisposable(Disposable subscription) {
        mDisposable.add(subscription);
    }

    public void attachView(T view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
        mDisposable.clear();
    }
}
