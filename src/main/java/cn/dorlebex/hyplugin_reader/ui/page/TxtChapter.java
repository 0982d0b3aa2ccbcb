/*
 * Chapter entry on the reading screen: CID goes with requests and reading records, and chaptername
 * is the catalogue row text and the cache file name.
 */
package cn.dorlebex.hyplugin_reader.ui.page;

/**
 * 阅读页中的一章
 */
public class TxtChapter {
    private String CID;
    private String chaptername;

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getChaptername() {
        return chaptername;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }
}
