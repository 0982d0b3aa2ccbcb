/*
 * Book record used both as an entry in shelf.json, written and read by BookRepository through
 * fastjson, and as the Serializable extra that ReadActivity reads from its Intent. Shelf entries
 * are matched by _id, so saving a bean whose _id is already on the shelf replaces that entry. The
 * repository stores the other fields as given.
 */
package cn.dorlebex.hyplugin_reader.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 书架上的书，随 Intent 传给 ReadActivity
 */
public class CollBookBean implements Serializable {
    /**
     * Book ID: it is the shelf lookup key, the name of the book's chapter cache folder, and the ID
     * ReadActivity passes with catalogue, chapter and reading-record calls. BookRepository calls
     * equals on each stored value, so stored entries need a non-null _id.
     */
    private String _id;
    private String author;
    private int chaptersCount;
    private String cover;
    private String shortIntro;
    /**
     * Shown as ReadActivity's title.
     */
    private String title;
    private boolean hasCp;
    private boolean isLocal;
    private boolean isUpdate;
    private String lastChapter;
    private int latelyFollower;
    private double retentionRatio;
    private String updated;
    /**
     * Last-read time in the form yyyy-MM-dd HH:mm:ss, set by ReadActivity.onPause when the book
     * was opened as a shelf book.
     */
    private String lastRead;
    /**
     * Catalogue filled in by ReadActivity.showCategory. Because onPause saves the whole bean, the
     * catalogue is written into shelf.json along with the rest.
     */
    private List<BookChapterBean> bookChapters;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getHasCp() {
        return hasCp;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public int getLatelyFollower() {
        return latelyFollower;
    }

    public void setLatelyFollower(int latelyFollower) {
        this.latelyFollower = latelyFollower;
    }

    public double getRetentionRatio() {
        return retentionRatio;
    }

    public void setRetentionRatio(double retentionRatio) {
        this.retentionRatio = retentionRatio;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }
}
