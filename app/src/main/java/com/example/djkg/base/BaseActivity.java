/*
 * Base screen that connects a presenter to its view and supplies shared view behaviour: a loading
 * dialog, toasts, confirm dialogs, navigation and status-bar styling. onCreate fixes the font
 * scale and inflates the subclass layout. It then lets the subclass build mPresenter and attaches
 * this activity to it before initEventAndData runs; onDestroy detaches it again. Show and hide
 * requests for the loading dialog go as messages to one ProgressDialogHandler per activity.
 * Permission results for activity-level request codes are also passed to every fragment in the
 * support fragment manager.
 */
package com.example.djkg.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.example.djkg.net.ProgressDialogHandler;
import com.example.djkg.util.StatusBarCompat;
import com.example.djkg.widget.customToast.CustomToast;
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog;
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener;
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener;

/**
 * 具备请求数据能力的基础Activity类，与 BaseFragment 相同
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseView {

    /*presenter*/
    protected T mPresenter;

    protected Activity mContext;

    private ProgressDialogHandler loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs before setContentView so the layout is inflated with the fixed font scale.
        initFontScale();
        // getLayout 可能先设置窗口属性，所以在 setContentView 之前调用
        setContentView(getLayout());
        /*初始化Presenter*/
        createPresenter();
        /*注入View*/
        if (mPresenter != null) {
            // createPresenter must have assigned mPresenter by now; if it leaves it null, the view
            // is never attached and onDestroy skips detaching.
            mPresenter.attachView(this);
        }
        /*初始化沉浸式状态栏*/
        StatusBarCompat.compat(this, Color.parseColor("#1886e3"));
        // Created before initEventAndData so a subclass can call showLoading from there.
        loadDialog = new ProgressDialogHandler(this, null, true);
        initEventAndData();
    }

    /** A request made through PermissionManager.with(activity) is answered here: the fragments take it too. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes whose upper 16 bits are zero carry no fragment index; these are passed on to every
        // fragment currently in the support fragment manager.
        if (requestCode >> 16 == 0) { // a fragment's own request reached it through super
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 设置Layout布局
     */
    protected abstract int getLayout();

    /**
     * 初始化数据
     */
    protected abstract void initEventAndData();

    /**
     * 创建Presenter
     */
    protected abstract void createPresenter();

    /**
     * Assigns a presenter without attaching this view to it; onDestroy still detaches whatever is
     * set at that time.
     */
    public void setMPresenter(T mPresenter) {
        this.mPresenter = mPresenter;
    }

    private void initFontScale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1f;//字体大小不随系统字体大小改变
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // With fontScale at 1 this makes scaledDensity equal to density, so sp sizes render like
        // dp: at density 3.0, 14sp is 42px whatever the system font setting.
        displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /*释放资源*/
        if (mPresenter != null) {
            // Lets the presenter drop its view reference, so presenters that check their view for
            // null skip results that arrive later.
            mPresenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void closeLoading() {
        dismissProgressDialog();
    }

    /**
     * Message 1 is queued to loadDialog; the dialog appears when the handler processes it, not
     * within this call.
     */
    public void showProgressDialog() {
        //1: 显示进度框
        loadDialog.obtainMessage(1).sendToTarget();
    }

    /**
     * Dismissal is queued the same way, after any show that is already pending.
     */
    public void dismissProgressDialog() {
        //2: 关闭进度框
        loadDialog.obtainMessage(2).sendToTarget();
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCustomToast(String message) {
        new CustomToast().showToast(this, message);
    }

    @Override
    public void openActivity(Class<?> goToClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, goToClass);
        intent.putExtras(bundle);
        // -1000 表示不需要返回结果
        if (requestCode == -1000) {
            // -1000 is the sentinel for no result, so any other code, 0 included, starts the
            // activity for a result that returns through onActivityResult.
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 标题栏返回按钮（android:onClick="backbtn"）
     */
    public void backbtn(View v) {
        finish();
    }

    /**
     * 白色状态栏、深色图标
     */
    public void setStatusBarDark() {
        // The light-status-bar flag and dark icons exist from API 23; on older devices the bar is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 恢复默认状态栏、白色图标
     */
    public void setStatusBarWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clearing all system UI flags removes the light-status-bar flag and any other flag
            // set on the decor view.
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
        // Reapplies the same bar colour that onCreate sets.
        StatusBarCompat.compat(this, Color.parseColor("#1886e3"));
    }

    @Override
    public void showDialog(String msg, OnConfirmListener onConfirmListener) {
        DefaultPopupDialog popupDialog = new DefaultPopupDialog(this);
        popupDialog.setMsg(msg);
        popupDialog.setOnConfirmListener(onConfirmListener);
        popupDialog.show();
    }

    @Override
    public void showDialog(int imageRes, String msg, OnConfirmListener onConfirmListener) {
        DefaultPopupDialog popupDialog = new DefaultPopupDialog(this);
        popupDialog.setImage(imageRes);
        popupDialog.setMsg(msg);
        popupDialog.setOnConfirmListener(onConfirmListener);
        popupDialog.show();
    }

    @Override
    public void showDialog(String msg, String cancelText, String confirmText,
                           OnCancelListener onCancelListener, OnConfirmListener onConfirmListener) {
        // The cast selects the CharSequence overload below instead of calling this method again.
        showDialog((CharSequence) msg, cancelText, confirmText, onCancelListener, onConfirmListener);
    }

    @Override
    public void showDialog(int imageRes, String msg, String cancelText, String confirmText,
                           OnCancelListener onCancelListener, OnConfirmListener onConfirmListener) {
        // Unlike the CharSequence form, this one never hides the cancel button; cancelText is set
        // as given.
        DefaultPopupDialog popupDialog = new DefaultPopupDialog(this);
        popupDialog.setImage(imageRes);
        popupDialog.setBtnCancelText(cancelText);
        popupDialog.setBtnOkText(confirmText);
        popupDialog.setMsg(msg);
        popupDialog.setOnCancelListener(onCancelListener);
        popupDialog.setOnConfirmListener(onConfirmListener);
        popupDialog.show();
    }

    /**
     * The five-argument form for a styled message (Html.fromHtml), as the price-change dialogs
     * pass it.
     */
    public void showDialog(CharSequence msg, String cancelText, String confirmText,
                           OnCancelListener onCancelListener, OnConfirmListener onConfirmListener) {
        DefaultPopupDialog popupDialog = new DefaultPopupDialog(this);
        // cancelText 为空时只显示确定按钮
        if ("".equals(cancelText)) {
            // With the cancel button hidden only confirm remains, though onCancelListener is still
            // registered.
            popupDialog.setBtnCancelVisibility(false);
        } else {
            popupDialog.setBtnCancelText(cancelText);
        }
        popupDialog.setBtnOkText(confirmText);
        popupDialog.setMsg(msg);
        popupDialog.setOnCancelListener(onCancelListener);
        popupDialog.setOnConfirmListener(onConfirmListener);
        popupDialog.show();
    }
}
