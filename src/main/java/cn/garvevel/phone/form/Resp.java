package cn.garvevel.phone.form;

/**
 * The server's reply, as JsonCallback reads it with Gson: code "0" is success ("104"/"107" log
 * the member out), msg is the text to show, data is what was asked for.
 */
public class Resp<T> {
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Resp{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
