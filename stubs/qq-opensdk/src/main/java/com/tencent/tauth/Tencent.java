/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (sign-in/share service, not served by
 * any registry). A plain stand-in: it shares nothing and reports an error through the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Nothing is shared: the listener is told at once that sharing is not available. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ分享不可用", null));
    }

    /** This stand-in starts no activity of its own, so no result is ever its own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
