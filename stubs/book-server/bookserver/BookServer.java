// Stand-in for the book API server that the reader plug-in calls (its own backend, not reachable
// here): a small working replacement on 127.0.0.1. Books and chapters come from a JSON data file;
// each request's "data" parameter is decrypted the way HttpCommon.Encrypt encrypted it
// (AES/CBC/PKCS5Padding, Base64) with the key and IV given on the command line.
// Usage: BookServer <port> <books.json> <key> <iv>
package bookserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BookServer {
    private final HttpServer mServer;
    private final JSONArray mBooks;
    private final String mKey;
    private final String mIv;
    private final List<JSONObject> mReadRecords = Collections.synchronizedList(new ArrayList<>());

    public BookServer(int port, String dataFile, String key, String iv) throws IOException {
        mBooks = JSON.parseArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mKey = key;
        mIv = iv;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/Book/GetChapterList", exchange -> answer(exchange, this::chapterList));
        mServer.createContext("/api/Book/GetChapterInfo", exchange -> answer(exchange, this::chapterInfo));
        mServer.createContext("/api/UserTaskScroll/SaveUserReadRecord", exchange -> answer(exchange, this::saveReadRecord));
    }

    public static void main(String[] args) throws IOException {
        BookServer server = new BookServer(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        server.start();
        System.out.println("book server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The read records saved so far, each {BeginBID, BeginCID}. */
    public List<JSONObject> getReadRecords() {
        return new ArrayList<>(mReadRecords);
    }

    private interface Endpoint {
        JSONObject handle(JSONObject params);
    }

    private void answer(HttpExchange exchange, Endpoint endpoint) throws IOException {
        JSONObject result;
        int code = 200;
        try {
            String data = param("POST".equals(exchange.getRequestMethod())
                    ? readBody(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery());
            result = endpoint.handle(JSON.parseObject(decrypt(data)));
        } catch (Exception e) {
            code = 400;
            result = status(0, "请求无法解密: " + e);
        }
        byte[] bytes = result.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The "data" value of a query string or form body. */
    private static String param(String form) throws IOException {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            if (pair.startsWith("data=")) {
                return URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        throw new IOException("no data parameter");
    }

    private String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(mKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(mIv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static JSONObject status(int status, String msg) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        result.put("msg", msg);
        return result;
    }

    private static JSONObject success(Object data) {
        JSONObject result = status(1, "成功");
        result.put("data", JSON.toJSONString(data));
        return result;
    }

    private JSONObject findBook(String bid) {
        for (int i = 0; i < mBooks.size(); i++) {
            if (mBooks.getJSONObject(i).getString("BID").equals(bid)) {
                return mBooks.getJSONObject(i);
            }
        }
        return null;
    }

    /** The chapter with its book's BID, or null. */
    private JSONObject findChapter(String cid) {
        for (int i = 0; i < mBooks.size(); i++) {
            JSONArray chapters = mBooks.getJSONObject(i).getJSONArray("chapters");
            for (int j = 0; j < chapters.size(); j++) {
                if (chapters.getJSONObject(j).getString("CID").equals(cid)) {
                    JSONObject chapter = new JSONObject(chapters.getJSONObject(j));
                    chapter.put("BID", mBooks.getJSONObject(i).getString("BID"));
                    return chapter;
                }
            }
        }
        return null;
    }

    private JSONObject chapterList(JSONObject params) {
        JSONObject book = findBook(params.getString("BID"));
        if (book == null) {
            return status(0, "书籍不存在");
        }
        List<JSONObject> list = new ArrayList<>();
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            JSONObject chapter = new JSONObject();
            chapter.put("CID", chapters.getJSONObject(i).getString("CID"));
            chapter.put("BID", book.getString("BID"));
            chapter.put("ChapterName", chapters.getJSONObject(i).getString("ChapterName"));
            list.add(chapter);
        }
        if ("DESC".equalsIgnoreCase(params.getString("Sort"))) {
            Collections.reverse(list);
        }
        int size = params.getIntValue("PageSize") > 0 ? params.getIntValue("PageSize") : list.size();
        int from = Math.max(params.getIntValue("PageIndex") - 1, 0) * size;
        return success(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private JSONObject chapterInfo(JSONObject params) {
        JSONObject chapter = findChapter(params.getString("CID"));
        return chapter == null ? status(0, "章节不存在") : success(chapter);
    }

    private JSONObject saveReadRecord(JSONObject params) {
        JSONObject chapter = findChapter(params.getString("BeginCID"));
        if (chapter == null || !chapter.getString("BID").equals(params.getString("BeginBID"))) {
            return status(0, "章节不存在");
        }
        mReadRecords.add(params);
        return status(1, "阅读记录已保存");
    }
}
