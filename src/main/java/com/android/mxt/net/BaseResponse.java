package com.android.mxt.net;

/**
 * The server's answer: a result code, a message and the payload. NetUtil reads the code to pick
 * onSuccess or onOther; subclasses only fix the payload type.
 */
public class BaseResponse<T> {

    public int code;

    public String msg;

    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
