/*
 * Server reply envelope: status and msg describe the outcome, and data is kept as JSON text so it
 * can be parsed a second time into a specific bean.
 */
package cn.dorlebex.hyplugin_reader.http;

/**
 * 服务器统一返回格式，status 为 1 时成功，data 为 JSON 文本
 */
public class JsonBean {
    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
