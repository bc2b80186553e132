package com.example.djkg.main

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.djkg.stubs.backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app the way a phone does, in Robolectric: the launcher activity IndexActivity, its
 * splash countdown, then MainActivity and each of its four tabs. The app talks to the backend
 * stand-in (stubs/backend), started here on a free port, unless the djkg.baseUrl setting names a
 * running one; djkg.statementUrl (the statement export's host) defaults to the same. Prints the texts each screen shows
 * and writes a PNG of each under target/screens/. Not part of the test run (the name is no test's):
 * run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        if (System.getProperty("djkg.baseUrl").isNullOrEmpty()) {
            System.setProperty("djkg.baseUrl", BackendServer.start(0, null).url())
        }
        // the statement export is served by the stand-in too (its own host unless djkg.statementUrl is given)
        if (System.getProperty("djkg.statementUrl").isNullOrEmpty()) {
            System.setProperty("djkg.statementUrl", System.getProperty("djkg.baseUrl"))
        }
        println("== backend: ${System.getProperty("djkg.baseUrl")}")
        val splash = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        show("splash", splash)
        val next = AppStartTest.waitForNextActivity(splash)
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val names = arrayOf("首页", "订单", "购物车", "我的")
        for (state in 0..3) {
            controller.newIntent(next.putExtra("state", state))
            show("main_tab${state}_${names[state]}", controller.get())
        }
    }

    private fun show(name: String, activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val w = 720
        val h = 1280
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val texts = ArrayList<String>()
        collectTexts(root, texts)
        println("== ${activity.javaClass.simpleName} ($name): ${texts.joinToString(" | ")}")
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        root.draw(Canvas(bitmap))
        val out = File("target/screens", "$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   PNG: ${out.absolutePath}")
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
