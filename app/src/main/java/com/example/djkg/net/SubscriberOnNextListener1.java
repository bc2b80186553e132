/*
 * Callback pair for success and failure; err may receive null params.
 */
package com.example.djkg.net;

/**
 * 用于接收网络请求到的数据
 *
 */
public interface SubscriberOnNextListener1 {
    void onNext(BaseResponse t, int requestCode);

    void err(BaseResponse params, int requestCode);
}
