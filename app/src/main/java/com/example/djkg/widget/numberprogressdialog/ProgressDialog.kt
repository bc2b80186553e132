/*
 * A non-cancelable modal dialog shows a title and a NumberProgressBar, and animates in and out.
 * The constructor loads both animations, inflates the layout and caches the content frame and
 * child views. onStart plays the in-animation on that frame. dismiss() plays the out-animation,
 * and the end listener on that animation does the real dismissal. Callers update the bar and title
 * through the setters once the dialog is built.
 */
package com.example.djkg.widget.numberprogressdialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.TextView

import com.example.djkg.R

class ProgressDialog(context: Context, private val name: String, private var customDialogListener: ProgressDialog.OnCustomDialogListener?) : Dialog(context, R.style.alert_dialog) {

    private var mDialogView: View? = null
    private val mModalInAnim: AnimationSet
    private val mModalOutAnim: AnimationSet
    private var etName: TextView? = null
    private var numberProgressBar: NumberProgressBar? = null

    interface OnCustomDialogListener {
        fun back(name: String)
    }

    init {
        mModalInAnim = OptAnimationLoader.loadAnimation(context, R.anim.modal_in) as AnimationSet
        mModalOutAnim = OptAnimationLoader.loadAnimation(context, R.anim.modal_out) as AnimationSet
        setContentView(R.layout.dialog_progress)
        val window = window
        // Animations run on the window's content frame, so the whole layout moves together.
        mDialogView = window!!.decorView.findViewById(Window.ID_ANDROID_CONTENT)
        setTitle(this.name)
        etName = findViewById<TextView>(R.id.title_text)
        numberProgressBar = findViewById<NumberProgressBar>(R.id.numberbar1)

        // With back and outside touches ignored, the dialog closes only when code calls dismiss().
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mModalOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Hides the content and closes the window once the out-animation has finished playing.
                mDialogView!!.visibility = View.GONE
                // This calls Dialog.dismiss directly, because the overridden dismiss() would only
                // start the out-animation again.
                super@ProgressDialog.dismiss()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    fun setMax(max: Int) {
        numberProgressBar!!.setMax(max)
    }

    fun setProgress(total: Int) {
        numberProgressBar!!.setProgress(total)
    }

    fun setContentTitle(s: String) {
        etName!!.text = s
    }

    override fun onStart() {
        // The out-animation's end sets this frame to GONE, so it must be made visible again when
        // the same instance is shown again.
        mDialogView!!.visibility = View.VISIBLE
        mDialogView!!.startAnimation(mModalInAnim)
    }

    override fun dismiss() {
        // A finishing owner stops drawing before the out-animation could end, so it closes at once.
        if (ownerActivity?.isFinishing != false) {
            // This branch is also taken when no owner activity is set, since a null owner makes
            // the comparison true.
            super.dismiss()
            return
        }
        // The out-animation is started; the window is dismissed when it ends.
        mDialogView!!.startAnimation(mModalOutAnim)
    }

}
