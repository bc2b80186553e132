/*
 * Shows a full-screen splash image with a countdown, then opens MainActivity. The presenter
 * fetches the picture and a display time and calls back setPic, which loads the image and starts a
 * one-second timer. Each timer tick posts message 1 to the main-thread handler, which lowers the
 * counter and updates the skip button until the countdown ends, then opens the main page. Tapping
 * skip or destroying the activity also stops the timer.
 */
package com.example.djkg.main

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.glide.GlideImageUtil
import java.util.Timer
import java.util.TimerTask

/**
 * 开屏图片页面，倒计时结束后进入主页
 */
class IndexActivity : BaseActivity<IndexPresenterImpl>(), BaseContract.IndexAcView {


    /**
     * Seconds left, shown on the skip button. startTime overwrites this, so 9 only holds until
     * setPic runs.
     */
    var i = 9

    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                // With count 3, the tick at 0s shows 2, the tick at 1s shows 1, and the tick at 2s
                // opens the main page, so the splash lasts about count minus one seconds.
                if (i > 1) {
                    i--
                    findViewById<Button>(R.id.aiBtnGo).text = "跳过($i)"
                } else {
                    // Stopping the timer before leaving keeps later ticks from arriving after
                    // finish.
                    timer?.cancel()
                    timer?.purge()
                    timer = null
                    openActivity(MainActivity::class.java)
                    finish()
                }
            }
            super.handleMessage(msg)
        }
    }
    var timer: Timer? = Timer()
    var task: TimerTask = object : TimerTask() {
        override fun run() {
            // This runs on the timer's background thread, so the UI work is passed to the handler
            // instead of being done here.
            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }
    }

    override fun getLayout(): Int {
        // Hides the status and navigation bars before the layout is returned.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        return R.layout.activity_index
    }

    override fun initEventAndData() {
        //获取主页图片接口
        mPresenter?.getIndexPic()
        // Skip ends the countdown at once, in the same way as the final tick.
        findViewById<Button>(R.id.aiBtnGo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                timer?.cancel()
                timer?.purge()
                timer = null
                openActivity(MainActivity::class.java)
                finish()
            }

        })
    }

    override fun createPresenter() {
        mPresenter = IndexPresenterImpl()
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        // Removes queued tick messages so handleMessage cannot open the main page after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun setPic(pic: String, time: Int) {
        // The presenter sends a time of 0 on failure or an empty list, so no image is loaded and a
        // 3-second countdown runs instead.
        if (time == 0) {
            startTime(3)
        } else {
            GlideImageUtil.loadWebImageSimple(
                this,
                "https://app.example/" + pic, findViewById<ImageView>(R.id.aiIvBg)
            )
            startTime(time)
        }
    }

    fun startTime(count: Int) {

        i = count

        // The first tick fires at once, then one fires every 1000 ms.
        timer?.schedule(task, 0, 1000)

    }

}
