/*
 * Shows and hides one "加载中..." progress dialog in response to messages. Message 1 builds the
 * dialog if needed and shows it. Message 2 dismisses it and drops the reference, so the next show
 * builds a fresh one. Messages are handled on the looper of the thread that creates the handler.
 */
package com.example.djkg.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * 1 显示进度框，2 关闭进度框；用户取消时通知 ProgressCancelListener
 */
public class ProgressDialogHandler extends Handler {

    private ProgressDialog pd;
    private Context context;
    private boolean cancelable;
    private ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        super();
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
    }

    private void initProgressDialog() {
        // A repeated message 1 while the dialog exists reuses it, and the isShowing check keeps it
        // from being shown twice.
        if (pd == null) {
            pd = new ProgressDialog(context);
            pd.setMessage("加载中...");
            pd.setCancelable(cancelable);
            // The cancel callback is attached only when cancelable; the listener may be null and
            // is checked when the cancel fires.
            if (cancelable) {
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (mProgressCancelListener != null) {
                            mProgressCancelListener.onCancelProgress();
                        }
                    }
                });
            }
        }
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    private void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 1:
                initProgressDialog();
                break;
            case 2:
                dismissProgressDialog();
                break;
        }
    }
}
