/*
 * Callback for a successful response, passed the caller's request code.
 */
package com.example.djkg.net;

public interface SubscriberOnNextListener {
    void onNext(BaseResponse t, int requestCode);
}
