package cn.dorlebex.hyplugin_reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import bookserver.BookServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** The book server stand-in (one for the whole run, since the Retrofit keeps its URL) and the host's part. */
final class ReaderTestSupport {
    static final String KEY = "0123456789abcdef";
    static final String IV = "fedcba9876543210";
    static BookServer server;
    static int port;

    /** Started on a free port, then again on the same port after a test stopped it and cleared the field. */
    static synchronized BookServer server() throws Exception {
        if (server == null) {
            server = new BookServer(port, "stubs/book-server/books.json", KEY, IV);
            server.start();
            port = server.getPort();
        }
        return server;
    }

    /** A module on a fresh host Activity; the statics that the host process would start with are cleared. */
    static MainModule module() {
        MainModule.sInstance = null;
        MainModule.API_BASE_URL = "";
        MainModule module = new MainModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        return module;
    }

    static MainModule initialisedModule() throws Exception {
        MainModule module = module();
        module.initModule(JSON.parseObject("{api:'http://127.0.0.1:" + server().getPort() + "/', iv:'" + IV
                + "', publicKey:'pub', PrivateKey:'" + KEY + "', minReadTime:10, maxReadTime:60, validReadTime:30}"));
        return module;
    }

    static JSONObject book(String bookId) {
        return JSON.parseObject("{key:'" + KEY + "', bookID:'" + bookId + "', author:'林溪', chapterNum:3,"
                + " cover:'c.png', intro:'简介', bookName:'山居笔记'}");
    }

    static JSONArray shelf(MainModule module) {
        JSONArray[] result = new JSONArray[1];
        module.getShelfList(data -> result[0] = (JSONArray) data);
        return result[0];
    }

    /** Runs the main looper until the condition holds (io threads answer meanwhile). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
