/*
 * Single-method callback for reacting when a progress display is cancelled.
 */
package com.example.djkg.net;

/**
 * 取消进度条
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
