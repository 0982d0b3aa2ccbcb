/*
 * Runs bookshelf actions on behalf of MainModule. It inherits ReadPresenter so that each Rx
 * subscription is registered through addDisposable.
 */
package cn.dorlebex.hyplugin_reader;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.bean.CollBookBean;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.net.RemoteRepository;
import cn.dorlebex.hyplugin_reader.presenter.ReadPresenter;
import cn.dorlebex.hyplugin_reader.utils.LogUtils;
import cn.dorlebex.hyplugin_reader.utils.MD5Utils;
import cn.dorlebex.hyplugin_reader.utils.RxUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

public class JSHelper extends ReadPresenter{
    public void addToBookShelf(CollBookBean bean){
        // First fetches the remote chapter list for the book id, and saves the book only when that
        // list arrives. The result is handled on the main thread, and a failed fetch is only
        // logged through LogUtils.e, so nothing is saved.
        this.addDisposable(RemoteRepository.getInstance().getBookChapters(bean.get_id()).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(bookChapterBeans -> {
            for (BookChapterBean bcb :bookChapterBeans){
                // Each chapter gets an id derived from its CID by MD5Utils.strToMd5By16, so the
                // same CID always maps to the same stored id.
                bcb.setId(MD5Utils.strToMd5By16(bcb.getCID()));
            }
            bean.setBookChapters(bookChapterBeans);
            //保存收藏
            BookRepository.getInstance().saveCollBookWithAsync(bean);
        }, LogUtils::e));
    }
    public void deleteCollbook(CollBookBean bookBean){
        // The subscription only triggers the deletion, run through RxUtils.toSimpleSingle. Its
        // callback takes no action on success or on error, so the caller hears nothing back.
        this.addDisposable(BookRepository.getInstance().deleteCollBookInRx(bookBean).compose(RxUtils::toSimpleSingle).subscribe(new BiConsumer<cn.dorlebex.hyplugin_reader.local.Void, Throwable>() {
            @Override
            public void accept(cn.dorlebex.hyplugin_reader.local.Void aVoid, Throwable throwable) throws Exception {

            }
        }));
    }
}
