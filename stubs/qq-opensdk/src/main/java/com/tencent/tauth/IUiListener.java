/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (sign-in/share service, not served
 * by any registry): the callback the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
