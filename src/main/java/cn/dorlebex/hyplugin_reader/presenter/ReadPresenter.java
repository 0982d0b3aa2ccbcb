/*
 * Presenter for the reading screen. It loads a book's catalogue, downloads chapter contents and
 * reports results to the attached view. loadCategory tags each fetched chapter with a derived id
 * and its book id before showing the list. loadChapter fetches the requested chapters one after
 * another, stores each returned text through BookRepository, and keeps a queue of titles in step
 * with the results so that each result can be matched to its chapter. Only one chapter download
 * runs at a time: a new call or detachView cancels the previous subscription held in mChapterSub.
 */
package cn.dorlebex.hyplugin_reader.presenter;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.bean.ChapterInfoBean;
import cn.dorlebex.hyplugin_reader.event.ReadContract;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.net.RemoteRepository;
import cn.dorlebex.hyplugin_reader.ui.page.TxtChapter;
import cn.dorlebex.hyplugin_reader.ui.view.RxPresenter;
import cn.dorlebex.hyplugin_reader.utils.LogUtils;
import cn.dorlebex.hyplugin_reader.utils.MD5Utils;
import cn.dorlebex.hyplugin_reader.utils.RxUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ReadPresenter extends RxPresenter<ReadContract.View>
        implements ReadContract.Presenter {
    private static final String TAG = ReadPresenter.class.getSimpleName();

    /**
     * Subscription of the running chapter download. It is set in onSubscribe and cancelled by the
     * next loadChapter call or by detachView.
     */
    private Subscription mChapterSub;

    @Override
    public void loadCategory(final String bookId) {
        // The returned Disposable is registered with addDisposable so that RxPresenter can dispose
        // of it.
        Disposable disposable = RemoteRepository.getInstance()
                .getBookChapters(bookId)
                .doOnSuccess(new Consumer<List<BookChapterBean>>() {
                    @Override
                    public void accept(List<BookChapterBean> bookChapterBeans) throws Exception {
                        for (BookChapterBean bean : bookChapterBeans) {
                            // The local id is a hash of the chapter's CID made with
                            // MD5Utils.strToMd5By16. The book id is set because the server list
                            // does not carry it into each bean.
                            bean.setId(MD5Utils.strToMd5By16(bean.getCID()));
                            bean.setBID(bookId);
                        }
                    }
                })
                .compose(RxUtils::toSimpleSingle)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The cast is needed because the transformed Single emits a plain Object.
                        mView.showCategory((List<BookChapterBean>) o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });

        addDisposable(disposable);
    }

    @Override
    public void updataTaskScroll(String BookId, String ChapterId){
        // Delegates to the fire-and-forget read-record upload; no result reaches the view.
        RemoteRepository.getInstance().UpdataReadRecord(BookId, ChapterId);
    }

    @Override
    public void loadChapter(final String bookId, final List<TxtChapter> bookChapters) {
        final int size = bookChapters.size();

        // Cancelling the previous download stops its remaining chapter requests and callbacks
        // before the new batch starts.
        if (mChapterSub != null) {
            mChapterSub.cancel();
        }

        final List<Single<ChapterInfoBean>> chapterInfos =
                new ArrayList<>(bookChapters.size());
        // Titles are queued in the same order as the requests so that each result can be paired
        // with its title.
        final Deque<String> titles = new ArrayDeque<>(bookChapters.size());
        for (int i = 0; i < size; i++) {
            TxtChapter bookChapter = bookChapters.get(i);

            // 网络获取指定章节
            chapterInfos.add(
                    RemoteRepository.getInstance().
                            getChapterInfo(bookChapter.getCID())
            );
            titles.add(bookChapter.getChaptername());

        }

        // Single.concat subscribes to each request only after the previous one finishes, so
        // results arrive in list order and the title queue stays aligned. The result is a
        // Flowable, which is why a reactive-streams Subscriber is used.
        Single.concat(chapterInfos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChapterInfoBean>() {
                    // Holds the title of the chapter whose result is expected next, starting with
                    // the first requested chapter.
                    String title = titles.poll();

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests every item at once, since results are handled as fast as they
                        // arrive.
                        s.request(Long.MAX_VALUE);
                        mChapterSub = s;
                    }

                    @Override
                    public void onNext(ChapterInfoBean chapterInfoBean) {
                        // 服务端未给出内容：不存储，也不提示成功；第一个章节时提示错误
                        if (chapterInfoBean.getContent() == null) {
                            // Only an empty first chapter is reported as an error. Empty later
                            // chapters are skipped without notice.
                            if (bookChapters.get(0).getChaptername().equals(title)) {
                                mView.errorChapter();
                            }
                        } else {
                            // 存储数据
                            BookRepository.getInstance()
                                    .saveChapterInfo(bookId, title, chapterInfoBean.getContent());
                            // 提示获取成功
                            mView.finishChapter();
                        }
                        // Advances to the next chapter's title. After the last item, poll returns
                        // null.
                        title = titles.poll();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 请求的第一个章节加载失败时，提示错误
                        if (bookChapters.get(0).getChaptername().equals(title)) {
                            mView.errorChapter();
                        }
                        LogUtils.e(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    @Override
    public void detachView() {
        super.detachView();
        // Cancelling here stops chapter callbacks from reaching a view that has been detached.
        if (mChapterSub != null) {
            mChapterSub.cancel();
        }
    }
}
