package com.example.djkg.net;

/**
 * 服务器返回的统一格式：success 为 true 时 data 有效，否则 code/msg 说明原因
 */
public class BaseResponse<T> {
    public boolean success;
    public int code;
    public String msg;
    public T data;
}
