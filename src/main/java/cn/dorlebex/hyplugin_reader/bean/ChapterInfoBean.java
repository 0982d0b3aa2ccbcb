/*
 * Text of one chapter as returned by the server, held in Content.
 */
package cn.dorlebex.hyplugin_reader.bean;

/**
 * 章节内容
 */
public class ChapterInfoBean {
    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
