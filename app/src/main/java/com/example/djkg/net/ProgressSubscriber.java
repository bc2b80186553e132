/*
 * Handles one RxJava HTTP request from start to finish. When tag is 1, a ProgressDialogHandler
 * receives message 1 in onStart and message 2 when the stream completes or fails. Each item
 * emitted is read as a BaseResponse. A successful response goes to whichever listener the
 * constructor stored. A failed one either forces a re-login (code 100003), goes to err, or is
 * shown as a toast. Transport errors become toasts unless requestCode is 10086. Cancelling the
 * dialog unsubscribes this subscriber.
 */
package com.example.djkg.net;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.example.djkg.application.CRMApplication;
import com.example.djkg.lifecycle.LoginAcitvity;
import com.example.djkg.util.SharedPreferencesManager;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * 用于在Http请求开始时，自动显示一个ProgressDialog
 * 在Http请求结束是，关闭ProgressDialog
 * 调用者自己对请求数据进行处理
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {


    /**
     * Each constructor sets only one of these two listeners and leaves the other null, so every
     * callback checks for null before using them.
     */
    private SubscriberOnNextListener mListener;
    private SubscriberOnNextListener1 mListener1;
    private Activity mContext;
    /**
     * Tag 1 turns on the progress dialog, and tag 5 sends the user to login after a transport
     * error; any other value does neither.
     */
    private int tag;
    private int requestCode;
    /*弹框*/
    private ProgressDialogHandler mHandler;

    public ProgressSubscriber(SubscriberOnNextListener mListener, Activity mContext, int tag, int requestCode) {
        this.mListener = mListener;
        this.mContext = mContext;
        this.tag = tag;
        this.requestCode = requestCode;
        if (tag == 1) {
            // The handler gets this subscriber, which implements ProgressCancelListener, so
            // cancelling can reach onCancelProgress.
            mHandler = new ProgressDialogHandler(mContext,
                    this, true);
        }
    }

    public ProgressSubscriber(SubscriberOnNextListener1 mListener1, Activity mContext, int tag, int requestCode) {
        this.mListener1 = mListener1;
        this.mContext = mContext;
        this.tag = tag;
        this.requestCode = requestCode;
        if (tag == 1) {
            mHandler = new ProgressDialogHandler(mContext, this, true);
        }
    }

    private void showProgressDialog() {
        if (mHandler != null) {
            mHandler.obtainMessage(1).sendToTarget();
        }
    }

    /**
     * Setting mHandler to null after posting message 2 means dismissal runs only once, so a later
     * onCompleted or a repeated call posts nothing more.
     */
    private void dismissProgressDialog() {
        if (mHandler != null) {
            mHandler.obtainMessage(2).sendToTarget();
            mHandler = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }
    //网络请求错误捕获
    @Override
    public void onError(Throwable e) {
        // When requestCode is 10086, err receives null instead of a response, so that
        // implementation must accept a null params; no toast is shown and no login redirect
        // happens.
        dismissProgressDialog();
        // 10086：错误交给 SubscriberOnNextListener1 处理，不弹提示
        if (requestCode == 10086) {
            if (mListener1 != null) {
                mListener1.err(null, requestCode);
            }
        } else {
            if (e instanceof SocketTimeoutException) {//读取超时
                Toast.makeText(CRMApplication.Companion.getInstance(), "连接超时！", Toast.LENGTH_SHORT).show();

            } else if (e instanceof ConnectException) {//连接不上服务器
                Toast.makeText(CRMApplication.Companion.getInstance(), "无法连接到服务器，请检查网络！", Toast.LENGTH_SHORT).show();

            } else if (e instanceof FileNotFoundException) {
                Toast.makeText(CRMApplication.Companion.getInstance(), "服务器搬家了~请稍后再试~", Toast.LENGTH_SHORT).show();

            } else {
                //其他错误
                e.printStackTrace();
                Toast.makeText(CRMApplication.Companion.getInstance(), "无法连接到服务器，请检查网络！", Toast.LENGTH_SHORT).show();

            }
            // The redirect sits inside the branch for requestCodes other than 10086, so it follows
            // the toast. The new-task and clear-task flags empty the back stack before the calling
            // activity is finished.
            if (tag == 5) {
                Intent intent = new Intent(mContext, LoginAcitvity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                mContext.finish();
            }
        }
    }

    @Override
    public void onNext(T t) {
        // Every emitted item must be a BaseResponse, or this cast throws ClassCastException. The
        // dialog is not dismissed here; that waits for onCompleted or onError.
        BaseResponse params = (BaseResponse) t;
        if (params.success) {
            //判断请求是否成功
            if (mListener != null) {
                mListener.onNext(params, requestCode);
            }
            if (mListener1 != null) {
                mListener1.onNext(params, requestCode);
            }
        } else {
            //后台状态码的回调
            if (params.code==100003) {
                //登录已过期，清除用户信息并跳转登录页
                SharedPreferencesManager.getInstance().out(mContext, "user");
                // On session expiry, the stored user data is cleared first. Then the login screen
                // opens with the extra tag set to outlogin, the current activity finishes, and a
                // toast appears.
                Intent intent = new Intent(mContext, LoginAcitvity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("tag", "outlogin");
                mContext.startActivity(intent);
                mContext.finish();
                Toast.makeText(CRMApplication.Companion.getInstance(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                // Other failure codes go to err only when the second listener type was supplied;
                // with the first type, the server's msg is shown as a toast and nothing else
                // happens.
                if (mListener1 != null) {
                    mListener1.err(params, requestCode);
                } else {
                    Toast.makeText(CRMApplication.Companion.getInstance(), params.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCancelProgress() {
        // Checking isUnsubscribed first means a cancel that arrives after completion, or a
        // repeated cancel, does not unsubscribe a second time.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }
}
