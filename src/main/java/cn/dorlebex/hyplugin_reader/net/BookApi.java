/*
 * Retrofit endpoint declarations for book, chapter, bookshelf and reading-reward calls. Most take
 * one encoded "data" parameter and return a JsonBean envelope wrapped in an RxJava Single.
 */
package cn.dorlebex.hyplugin_reader.net;

import cn.dorlebex.hyplugin_reader.bean.BookDetailBean;
import cn.dorlebex.hyplugin_reader.http.JsonBean;

import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookApi {

    /**
     * 获取今日奖励信息
     */
    @GET("/api/UserTaskScroll/GetTodayGainRewardInfo")
    Single<JsonBean> GetTodayGainRewardInfo(@Query("data") String data);

    @GET("/api/UserTaskScroll/MobileGetRewardByKey2")
    Single<JsonBean> MobileGetRewardByKey2(@Query("data") String data);

    /**
     * The query string is fixed into the path. The response is parsed straight into BookDetailBean
     * rather than a JsonBean envelope.
     */
    @GET("/book/{bookId}?t=0&useNewCat=true")
    Single<BookDetailBean> getBookDetail(@Path("bookId") String bookId);

    @GET("/api/Book/GetChapterList")
    Single<JsonBean> getBookChapterPackage(@Query("data") String data);

    @GET("/api/Book/GetChapterInfo")
    Single<JsonBean> getChapterInfoPackage(@Query("data") String data);

    @GET("/api/UserTaskScroll/MobileGiveOutReward")
    Single<JsonBean> MobileGiveOutReward(@Query("data") String data);


    /**
     * This is the only form-encoded POST here. It returns a Retrofit Call instead of a Single, so
     * the caller must enqueue or execute it.
     */
    @FormUrlEncoded
    @POST("/api/UserTaskScroll/SaveUserReadRecord")
    Call<JsonBean> SaveUserReadRecord(@Field("data") String data);

    @GET("/api/Book/EditUserBookRack")
    Single<JsonBean> editNetBookShelf(@Query("data") String data);

}
