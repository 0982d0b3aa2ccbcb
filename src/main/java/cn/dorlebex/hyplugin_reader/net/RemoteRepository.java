/*
 * Wraps the BookApi endpoints behind a lazily created singleton. Each request method packs its
 * arguments into a map, passes the map through HttpCommon.Encrypt into the single data parameter,
 * and maps the returned JsonBean envelope. A status of 1 means success, and the payload string is
 * then parsed with fastjson into the target bean. Any other status yields an empty bean or list
 * instead of an error. The bookshelf and reward-key calls pass the raw envelope through so callers
 * inspect the status themselves.
 */
package cn.dorlebex.hyplugin_reader.net;

import android.util.Log;

import cn.dorlebex.hyplugin_reader.bean.BookChapterBean;
import cn.dorlebex.hyplugin_reader.bean.BookDetailBean;
import cn.dorlebex.hyplugin_reader.bean.ChapterInfoBean;
import cn.dorlebex.hyplugin_reader.bean.TodayGainBean;
import cn.dorlebex.hyplugin_reader.bean.UserTaskScrollBean;
import cn.dorlebex.hyplugin_reader.http.HttpCommon;
import cn.dorlebex.hyplugin_reader.http.JsonBean;

import com.alibaba.fastjson.JSON;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RemoteRepository {
    private static final String TAG = RemoteRepository.class.getSimpleName();

    /**
     * Created on first use by getInstance and reused for the rest of the process.
     */
    private static RemoteRepository sInstance;

    private Retrofit mRetrofit;
    private BookApi mBookApi;

    /**
     * The BookApi proxy is built once from the shared Retrofit instance held by RemoteHelper, so
     * every call uses its base URL and converters.
     */
    private RemoteRepository() {
        mRetrofit = RemoteHelper.getInstance().getRetrofit();
        mBookApi = mRetrofit.create(BookApi.class);
    }

    /**
     * Double-checked creation: the outer null test skips locking after the first call, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static RemoteRepository getInstance() {
        if (sInstance == null) {
            synchronized (RemoteHelper.class) {
                if (sInstance == null) {
                    sInstance = new RemoteRepository();
                }
            }
        }
        return sInstance;
    }


    /**
     * 编辑网络书架
     */
    public Single<JsonBean> editNetBookShelf(String bookId) {
        Map<String, Object> param = new HashMap<>();
        param.put("BID", bookId);
        // The identity map only changes nothing. The caller gets the whole envelope and must check
        // its status.
        return mBookApi.editNetBookShelf(HttpCommon.Encrypt(param))
                .map(new Function<JsonBean, JsonBean>() {
                    @Override
                    public JsonBean apply(JsonBean jsonBean) throws Exception {
                        return jsonBean;
                    }
                });
    }


    /**
     * 获取书籍目录
     */
    public Single<List<BookChapterBean>> getBookChapters(String bookId) {
        //创建参数
        Map<String, Object> param = new HashMap<>();
        param.put("BID", bookId);
        // Page 1 with a page size of 10000 asks for the whole catalogue in one response. A book
        // with 350 chapters comes back as a single list.
        param.put("PageIndex", 1);
        param.put("PageSize", 10000);
        param.put("Sort", "ASC");
        param.put("IfLoginVisitAPI", 0);

        return mBookApi.getBookChapterPackage(HttpCommon.Encrypt(param))
                //创建新数据
                .map(new Function<JsonBean, List<BookChapterBean>>() {
                    @Override
                    public List<BookChapterBean> apply(JsonBean dataPackage) throws Exception {
                        // A non-success status produces an empty list, so subscribers see an empty
                        // catalogue rather than an error.
                        if (dataPackage.getStatus() != 1) {
                            return new ArrayList<>(1);
                        }

                        // The data field holds a JSON array string, which is parsed into one
                        // BookChapterBean per chapter.
                        return JSON.parseArray(dataPackage.getData(), BookChapterBean.class);
                    }
                });
    }


    /**
     * 获取章节内容
     */
    public Single<ChapterInfoBean> getChapterInfo(String chapterId) {
        Map<String, Object> param = new HashMap<>();
        param.put("CID", chapterId);
        return mBookApi.getChapterInfoPackage(HttpCommon.Encrypt(param))
                .map(new Function<JsonBean, ChapterInfoBean>() {
                    @Override
                    public ChapterInfoBean apply(JsonBean dataPackage) throws Exception {
                        // On failure an empty ChapterInfoBean is returned. Its content is then
                        // null, and ReadPresenter treats that as a chapter with nothing to store.
                        if (dataPackage.getStatus() == 1) {
                            return JSON.parseObject(dataPackage.getData(), ChapterInfoBean.class);
                        } else {
                            return new ChapterInfoBean();
                        }
                    }
                });

    }

    /**
     * 获取书籍信息
     */
    public Single<BookDetailBean> getBookDetail(String bookId) {
        // Returned unchanged because this endpoint has no envelope to unwrap.
        return mBookApi.getBookDetail(bookId);
    }


    /**
     * 上传阅读记录
     */
    public void UpdataReadRecord(String BookId, String ChapterId) {
        Map<String, Object> param = new HashMap<>();
        param.put("BeginBID", BookId);
        param.put("BeginCID", ChapterId);
        // Fire-and-forget: enqueue runs the request asynchronously and the method returns at once
        // with nothing for the caller to observe.
        mBookApi.SaveUserReadRecord(HttpCommon.Encrypt(param))
                .enqueue(new Callback<JsonBean>() {
                    @Override
                    public void onResponse(Call<JsonBean> call, Response<JsonBean> response) {
                        // 非成功响应时 body 为空
                        if (response.body() != null) {
                            // Only the server message is logged. The empty onFailure means a
                            // failed upload leaves no trace.
                            Log.i(TAG, response.body().getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonBean> call, Throwable t) {
                    }
                });
    }


    /**
     * 发放阅读奖励
     */
    public Single<UserTaskScrollBean> getGiveOutReward(String BookId, String ChapterId) {
        Map<String, Object> param = new HashMap<>();
        param.put("BID", BookId);
        param.put("CID", ChapterId);
        // Sends both the book and the chapter id. A success status yields the parsed
        // UserTaskScrollBean, and any other status an empty one.
        return mBookApi.MobileGiveOutReward(HttpCommon.Encrypt(param))
                .map(new Function<JsonBean, UserTaskScrollBean>() {
                    @Override
                    public UserTaskScrollBean apply(JsonBean dataPackage) throws Exception {
                        if (dataPackage.getStatus() == 1) {
                            return JSON.parseObject(dataPackage.getData(), UserTaskScrollBean.class);
                        } else {
                            return new UserTaskScrollBean();
                        }
                    }
                });
    }

    /**
     * 获取今日奖励信息
     */
    public Single<TodayGainBean> getTodayGainInfo() {
        Map<String, Object> param = new HashMap<>();
        // No parameters are added, so only the encoding of an empty map is sent.
        return mBookApi.GetTodayGainRewardInfo(HttpCommon.Encrypt(param))
                .map(new Function<JsonBean, TodayGainBean>() {
                    @Override
                    public TodayGainBean apply(JsonBean dataPackage) throws Exception {
                        if (dataPackage.getStatus() == 1) {
                            return JSON.parseObject(dataPackage.getData(), TodayGainBean.class);
                        } else {
                            return new TodayGainBean();
                        }
                    }
                });
    }

    /**
     * 领取奖励
     */
    public Single<JsonBean> getRewardByKey(String key) {
        Map<String, Object> param = new HashMap<>();
        param.put("GetRewardKey", key);
        // Passes the envelope through unchanged, leaving the success check to the caller.
        return mBookApi.MobileGetRewardByKey2(HttpCommon.Encrypt(param))
                .map(new Function<JsonBean, JsonBean>() {
                    @Override
                    public JsonBean apply(JsonBean dataPackage) throws Exception {
                        return dataPackage;
                    }
                });
    }

}
