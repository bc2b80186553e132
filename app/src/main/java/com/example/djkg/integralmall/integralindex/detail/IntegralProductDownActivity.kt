/*
 * Shows a countdown screen and then returns to IntegralMainActivity with state "首页". A Handler
 * posts one delayed message per second, and each message lowers count and updates tvSecond until
 * count reaches 0. Both buttons skip the wait through goToIndex. Pending messages are removed on
 * leaving or on destroy, so no tick runs after the screen ends.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.Button
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.integralmall.IntegralMainActivity

class IntegralProductDownActivity : BaseActivity<IntegralProductDownPresenterImp>(), BaseContract.IntegralProductDownAcView {
    override fun getLayout(): Int = R.layout.activity_integral_product_dowm

    /**
     * Starts at 3 and is never reset; the seconds display shows 2, 1 and then 0, after which the
     * screen navigates away.
     */
    private var count = 3

    override fun initEventAndData() {
        val msg = Message()
        msg.what = 1
        // Only this first tick is posted here; each later tick is posted by handleMessage itself.
        mHandler.sendMessageDelayed(msg, 1000)

        findViewById<TextView>(R.id.agpdGoToList).setOnClickListener{
            goToIndex()
        }

        findViewById<Button>(R.id.ivSmallBack).setOnClickListener{
            goToIndex()
        }
    }

    //使用handler实现倒数
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            val what = msg?.what
            // Messages with any other what value are ignored.
            if (what != null && what == 1) {
                count -= 1
                findViewById<TextView>(R.id.tvSecond).setText("" + count)
                // At count 0 no further message is posted, so goToIndex runs once, three seconds
                // after start.
                if (count != 0) {
                    val msg2 = Message()
                    msg2.what = 1
                    sendMessageDelayed(msg2, 1000)
                } else {
                    goToIndex()
                }
            }
        }
    }

    override fun createPresenter() {
       setMPresenter(IntegralProductDownPresenterImp())
    }

    override fun onDestroy() {
        // Drops a queued tick so it cannot call findViewById or goToIndex on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun goToIndex() {
        val bundle = Bundle()
        bundle.putString("state", "首页")
        val intent = Intent(this@IntegralProductDownActivity, IntegralMainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(bundle)
        startActivity(intent)
        // Clears the queued tick so a button press during the countdown does not lead to a second
        // navigation.
        mHandler.removeCallbacksAndMessages(null)
        finish()
    }
}
