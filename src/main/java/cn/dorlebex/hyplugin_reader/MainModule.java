/*
 * Weex module that exposes the reader to JavaScript. initModule copies the API base URL, iv, keys
 * and read-time limits into static fields shared across the process, then starts DownloadService.
 * gotoReader, addShelf and removeShelf build a CollBookBean from the JS parameters and then open
 * ReadActivity or hand the bean to JSHelper. These three refuse to work while API_BASE_URL is
 * empty, so initModule must run first. getShelfList skips that check and returns the stored books
 * as a JSON array through a callback.
 */
package cn.dorlebex.hyplugin_reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.dorlebex.hyplugin_reader.bean.CollBookBean;
import cn.dorlebex.hyplugin_reader.local.BookRepository;
import cn.dorlebex.hyplugin_reader.service.DownloadService;
import cn.dorlebex.hyplugin_reader.ui.ReadActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.List;

public class MainModule extends WXModule {
    /**
     * Stays empty until initModule runs, and the isEmpty checks in the entry points use that to
     * detect a missing initialisation.
     */
    public static String API_BASE_URL = "";
    public static String PublicKey = "";
    public static String PrivateKey = "";
    public static String  iv = "";
    /**
     * Read-time limits set by initModule from minReadTime, maxReadTime and validReadTime; they
     * stay 0 until then.
     */
    public static int MIN_READ_TIME = 0;
    public static int MAX_READ_TIME = 0;
    public static int VALID_READ_TIME = 0;
    /**
     * Request code that gotoReader passes to startActivityForResult when it opens ReadActivity.
     */
    public static int REQUEST_CODE = 1000;
    /**
     * Filled from the calling Weex instance only while still null, so the first caller's context
     * is kept and later instances do not replace it.
     */
    public static Context sInstance;
    private CollBookBean mCollBookBean;
    /**
     * Created lazily by addShelf or removeShelf and reused afterwards, so all shelf subscriptions
     * collect on one helper.
     */
    private JSHelper jsHelper;

    /**
     * JSON keys read from the parameter objects; they must match the names the JavaScript side
     * sends.
     */
    private final String API = "api";
    private final String IV = "iv";
    private final String PublicKeyS = "publicKey";
    private final String PrivateKeyS = "PrivateKey";
    private final String MinReadTimeS = "minReadTime";
    private final String MaxReadTimeS = "maxReadTime";
    private final String ValidReadTimeS = "validReadTime";
    private final String BookIDS = "bookID";
    private final String AuthorS = "author";
    private final String ChapterNumS = "chapterNum";
    private final String CoverS = "cover";
    private final String IntroS = "intro";
    private final String BookNameS = "bookName";
    private final String IsShelfS = "isShelf";
    private final String ReadChapterPositionS = "readChapterPosition";
    private final String IsUpdataEndS = "isUpdataEnd";

    public MainModule(){

    }

    @JSMethod(uiThread=false)
    public void initModule(JSONObject paramsObj){
        if (sInstance == null){
            sInstance = mWXSDKInstance.getContext();
        }
        API_BASE_URL = paramsObj.getString(API);
        iv = paramsObj.getString(IV);
        PublicKey = paramsObj.getString(PublicKeyS);
        PrivateKey = paramsObj.getString(PrivateKeyS);
        MIN_READ_TIME = paramsObj.getInteger(MinReadTimeS);
        MAX_READ_TIME = paramsObj.getInteger(MaxReadTimeS);
        VALID_READ_TIME = paramsObj.getInteger(ValidReadTimeS);
        //开启服务
        Intent downloadService = new Intent(mWXSDKInstance.getContext(), DownloadService.class);
        // The Application comes from getApplication's reflection lookup rather than from the Weex
        // context; if that lookup returns null, the startService call below throws.
        Application application = getApplication();
        downloadService.setAction("android.intent.action.RESPOND_VIA_MESSAGE");
        application.startService(downloadService);
    }
    /**
     * Calls ActivityThread.currentApplication through reflection. Any failure is printed, and the
     * method then returns null.
     */
    private static Application getApplication() {

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            java.lang.reflect.Method method = activityThreadClass.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens ReadActivity for one book, but only when the Weex context is an Activity. Otherwise
     * the call just updates PrivateKey and sInstance.
     */
    @JSMethod(uiThread=false)
    public void gotoReader(JSONObject paramsObj){
        // The key is stored before the init check, so it is overwritten even when the method then
        // returns early.
        PrivateKey = paramsObj.getString("key");
        if (API_BASE_URL.isEmpty()){
            Toast.makeText(mWXSDKInstance.getContext(), "请先初始化插件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sInstance == null){
            sInstance = mWXSDKInstance.getContext();
        }
        if(mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity){
            mCollBookBean = new CollBookBean();
            mCollBookBean.set_id(paramsObj.getString(BookIDS));
            mCollBookBean.setAuthor(paramsObj.getString(AuthorS));
            mCollBookBean.setChaptersCount(paramsObj.getInteger(ChapterNumS));
            mCollBookBean.setCover(paramsObj.getString(CoverS));
            mCollBookBean.setShortIntro(paramsObj.getString(IntroS));
            mCollBookBean.setTitle(paramsObj.getString(BookNameS));
            // Fields that JS does not supply get fixed values: an online book that has chapters
            // and is marked for update, with an empty last chapter and update text and zero
            // counters.
            mCollBookBean.setHasCp(true);
            mCollBookBean.setIsLocal(false);
            mCollBookBean.setIsUpdate(true);
            mCollBookBean.setLastChapter("");
            mCollBookBean.setLatelyFollower(0);
            mCollBookBean.setRetentionRatio(0);
            mCollBookBean.setUpdated("");
            Intent intent = new Intent(mWXSDKInstance.getContext(), ReadActivity.class);
            //存入数据
            intent.putExtra("extra_is_collected", paramsObj.getBoolean(IsShelfS));
            // Passing the bean as an extra requires CollBookBean to be Parcelable or Serializable.
            intent.putExtra("extra_coll_book", mCollBookBean);
            intent.putExtra("read_chapter_position",paramsObj.getInteger(ReadChapterPositionS));
            //进入ReadActivity
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @JSMethod(uiThread = false)
    public void addShelf(JSONObject paramsObj){//将图书加入书架
        PrivateKey = paramsObj.getString("key");
        if (API_BASE_URL.isEmpty()){
            Toast.makeText(mWXSDKInstance.getContext(), "请先初始化插件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sInstance == null){
            sInstance = mWXSDKInstance.getContext();
        }
        CollBookBean bookBean = new CollBookBean();
        bookBean.set_id(paramsObj.getString(BookIDS));
        bookBean.setAuthor(paramsObj.getString(AuthorS));
        bookBean.setChaptersCount(paramsObj.getInteger(ChapterNumS));
        bookBean.setCover(paramsObj.getString(CoverS));
        bookBean.setShortIntro(paramsObj.getString(IntroS));
        bookBean.setTitle(paramsObj.getString(BookNameS));
        bookBean.setHasCp(true);
        bookBean.setIsLocal(false);
        bookBean.setIsUpdate(true);
        bookBean.setLastChapter("");
        bookBean.setLatelyFollower(0);
        bookBean.setRetentionRatio(0);
        bookBean.setUpdated("");
        if (jsHelper == null){
            jsHelper = new JSHelper();
        }
        jsHelper.addToBookShelf(bookBean);
    }

    @JSMethod(uiThread = false)
    public void removeShelf(JSONObject paramsObj){//将图书移出书架
        PrivateKey = paramsObj.getString("key");
        if (API_BASE_URL.isEmpty()){
            Toast.makeText(mWXSDKInstance.getContext(), "请先初始化插件", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sInstance == null){
            sInstance = mWXSDKInstance.getContext();
        }
        CollBookBean bookBean = new CollBookBean();
        bookBean.set_id(paramsObj.getString(BookIDS));
        bookBean.setAuthor(paramsObj.getString(AuthorS));
        bookBean.setChaptersCount(paramsObj.getInteger(ChapterNumS));
        bookBean.setCover(paramsObj.getString(CoverS));
        bookBean.setShortIntro(paramsObj.getString(IntroS));
        bookBean.setTitle(paramsObj.getString(BookNameS));
        bookBean.setHasCp(true);
        bookBean.setIsLocal(false);
        bookBean.setIsUpdate(true);
        bookBean.setLastChapter("");
        bookBean.setLatelyFollower(0);
        bookBean.setRetentionRatio(0);
        bookBean.setUpdated("");
        if (jsHelper == null){
            jsHelper = new JSHelper();
        }
        // Deletion runs asynchronously and reports nothing back to JavaScript.
        jsHelper.deleteCollbook(bookBean);
    }
    @JSMethod(uiThread = false)
    public void getShelfList(JSCallback callback) {//获取书架列表
        if (sInstance == null){
            sInstance = mWXSDKInstance.getContext();
        }
        List<CollBookBean> bookBeans = BookRepository.getInstance().getCollBooks();
        JSONArray array = new JSONArray();
        for (CollBookBean bean : bookBeans) {
            JSONObject obj = new JSONObject();
            // Output keys differ from the input keys; for example, the book id goes out as "BID"
            // but comes in as "bookID".
            obj.put("BID",bean.get_id());
            obj.put("BookName",bean.getTitle());
            obj.put("Cover",bean.getCover());
            obj.put("ChapterCount",bean.getChaptersCount());
            obj.put("LastRead",bean.getLastRead());
            obj.put("Intro",bean.getShortIntro());
            obj.put("Author",bean.getAuthor());
            array.add(obj);
        }
        callback.invoke(array);
    }




    /**
     * Reads the same URL, iv and keys from the application's manifest meta-data instead of from
     * JS. A NameNotFoundException is printed and leaves the fields unchanged.
     */
    private void initBaseInfo(){
        //获取apiBaseUrl
        PackageManager pm = mWXSDKInstance.getContext().getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
            //获取META-DATA的值
            API_BASE_URL = appInfo.metaData.getString("api_base_url");
            iv = appInfo.metaData.getString("encrypt_iv");
            PrivateKey = appInfo.metaData.getString("encrypt_privateKey");
            PublicKey = appInfo.metaData.getString("encrypt_publicKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
