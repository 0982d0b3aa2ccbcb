/*
 * Generic response envelope in which a status of 1 marks success, exposing the message and the
 * typed payload.
 */
package cn.dorlebex.hyplugin_reader.net;

public class ApiResponse<T> {

    int status;
    String msg;

    T data;

    public boolean isSuccess() {
        return status == 1;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
