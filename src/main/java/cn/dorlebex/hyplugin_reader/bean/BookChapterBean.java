/*
 * One catalogue chapter parsed from the server's reply. ReadActivity.showCategory copies its CID
 * and ChapterName into a TxtChapter. It is Serializable because a list of these is kept on
 * CollBookBean, which travels in an Intent.
 */
package cn.dorlebex.hyplugin_reader.bean;

import java.io.Serializable;

/**
 * 书籍目录中的一章，由服务器返回的 JSON 填充
 */
public class BookChapterBean implements Serializable {
    private String id;
    private String CID;
    private String BID;
    private String ChapterName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getBID() {
        return BID;
    }

    public void setBID(String BID) {
        this.BID = BID;
    }

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }
}
