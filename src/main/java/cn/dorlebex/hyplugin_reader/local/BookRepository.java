/*
 * Stores the shelf and the chapter cache as plain files under the files directory of
 * MainModule.sInstance, so that context must exist before any call. The shelf is one JSON array
 * that is rewritten whole: each save or delete reads it, edits it in memory and writes it back
 * while holding this instance's lock, so two changes cannot interleave. Each chapter's text is one
 * UTF-8 file named after the chapter title in the book's folder, and deleting a book also removes
 * that folder. getInstance lazily creates the one shared instance.
 */
package cn.dorlebex.hyplugin_reader.local;

import cn.dorlebex.hyplugin_reader.MainModule;
import cn.dorlebex.hyplugin_reader.bean.CollBookBean;

import com.alibaba.fastjson.JSON;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架与章节缓存，存放在 MainModule.sInstance 的 files 目录下：书架为 shelf.json，
 * 每章内容为 book/书籍ID/章节名.txt
 */
public class BookRepository {
    private static final String SHELF_FILE = "shelf.json";
    private static final String BOOK_DIR = "book";
    private static final String SUFFIX = ".txt";

    /**
     * volatile so that double-checked getInstance hands other threads a fully built instance.
     */
    private static volatile BookRepository sInstance;

    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    private File getFilesDir() {
        // Reads MainModule.sInstance on every call, so a null there throws NullPointerException.
        return MainModule.sInstance.getFilesDir();
    }

    private File getBookDir(String bookId) {
        return new File(new File(getFilesDir(), BOOK_DIR), bookId);
    }

    /**
     * 书架上的书，书架为空时为空列表
     */
    public synchronized List<CollBookBean> getCollBooks() {
        String text = read(new File(getFilesDir(), SHELF_FILE));
        if (text == null) {
            return new ArrayList<>();
        }
        // Parses a new list on every call, so callers can edit it without touching the file.
        return JSON.parseArray(text, CollBookBean.class);
    }

    /**
     * 存入书架，已有同 ID 的书则替换
     */
    public synchronized void saveCollBook(CollBookBean bean) {
        List<CollBookBean> books = getCollBooks();
        // Replacing by ID keeps a book saved twice, first when it is added and later from onPause
        // with lastRead set, as a single entry.
        int index = indexOf(books, bean.get_id());
        if (index < 0) {
            books.add(bean);
        } else {
            books.set(index, bean);
        }
        // The whole array is written again on each save, not just the changed book.
        write(new File(getFilesDir(), SHELF_FILE), JSON.toJSONString(books));
    }

    public void saveCollBookWithAsync(final CollBookBean bean) {
        // Returns at once, and the save runs on RxJava's io scheduler. Callers that need the
        // result must read the shelf again later.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                saveCollBook(bean);
            }
        });
    }

    /**
     * 移出书架，并删除该书缓存的章节
     */
    public Single<Void> deleteCollBookInRx(final CollBookBean bean) {
        // Nothing happens until the Single is subscribed. An ID that is not on the shelf leaves
        // the file as it is but still clears that ID's chapter folder.
        return Single.fromCallable(() -> {
            // Same monitor as the synchronized methods, so this read-edit-write cannot interleave
            // with saveCollBook.
            synchronized (BookRepository.this) {
                List<CollBookBean> books = getCollBooks();
                int index = indexOf(books, bean.get_id());
                if (index >= 0) {
                    books.remove(index);
                    write(new File(getFilesDir(), SHELF_FILE), JSON.toJSONString(books));
                }
            }
            File bookDir = getBookDir(bean.get_id());
            // listFiles returns null when the folder does not exist. The chapter files are deleted
            // first because File.delete does not remove a non-empty folder.
            File[] chapters = bookDir.listFiles();
            if (chapters != null) {
                for (File chapter : chapters) {
                    chapter.delete();
                }
            }
            bookDir.delete();
            // RxJava 2 does not allow a null result, so a new Void object is the success value.
            return new Void();
        });
    }

    /**
     * 缓存章节内容
     */
    public void saveChapterInfo(String bookId, String title, String content) {
        File bookDir = getBookDir(bookId);
        // Creates book/ and the book's folder when needed. Files are keyed by chapter title, not
        // by CID, so reads must use the same title.
        bookDir.mkdirs();
        write(new File(bookDir, title + SUFFIX), content);
    }

    /**
     * 已缓存的章节内容，没有缓存时为 null
     */
    public String getChapterInfo(String bookId, String title) {
        // null when the chapter is not cached.
        return read(new File(getBookDir(bookId), title + SUFFIX));
    }

    private static int indexOf(List<CollBookBean> books, String bookId) {
        for (int i = 0; i < books.size(); i++) {
            if (books.get(i).get_id().equals(bookId)) {
                return i;
            }
        }
        return -1;
    }

    private static String read(File file) {
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file's length. The loop keeps reading because one read
            // may return fewer bytes, stops at end of stream, and decodes only the bytes actually
            // read.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(bytes, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // I/O failures become unchecked, so getCollBooks and getChapterInfo throw instead of
            // returning null when a read fails.
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, String text) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
