/*
 * Holds app-wide state. On creation it stores itself in the companion slot and records the screen
 * size and density. It also keeps a list of open activities that finishActivity closes together.
 * The screen fields stay at -1 until getScreenSize runs from onCreate.
 */
package com.example.djkg.application

import android.app.Activity
import android.content.Context
import android.support.multidex.MultiDexApplication
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.LinkedList

/**
 * @class  CRMApplication
 * @description Application For CRM
 *
 */
class CRMApplication: MultiDexApplication() {
    private var TAG: String = "CPSApplication"

    //设备宽，高
    var SCREEN_WIDTH = -1
    var SCREEN_HEIGHT = -1
    //屏幕密度及dpi
    var DIMEN_RATE = -1.0f
    var DIMEN_DPI = -1

    private val activitiyList = LinkedList<Activity>()

    override fun onCreate() {
        super.onCreate()
        // Stored before the screen is measured, so getInstance returns this running instance.
        instanceTmp = this

        getScreenSize()

    }

    /**
     * 获取手机的尺寸
     */
    fun getScreenSize() {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        val display = windowManager.defaultDisplay
        display.getMetrics(dm)
        DIMEN_RATE = (dm.density / 1.0f)
        DIMEN_DPI = dm.densityDpi
        SCREEN_WIDTH = dm.widthPixels
        SCREEN_HEIGHT = dm.heightPixels
        // Swapping makes SCREEN_WIDTH the shorter side whatever the orientation at startup; for
        // example, 1920x1080 in landscape becomes width 1080, height 1920.
        if (SCREEN_WIDTH > SCREEN_HEIGHT) {
            val t = SCREEN_HEIGHT
            SCREEN_HEIGHT = SCREEN_WIDTH
            SCREEN_WIDTH = t
        }
    }


    //******************************** 管理Activity */
    fun addActivity(activity: Activity) {
        activitiyList.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activitiyList.remove(activity)
    }

    /**
     * Finishes every tracked activity, then empties the list, so a second call finds nothing to
     * finish.
     */
    fun finishActivity() {
        for (activity in activitiyList) {
            activity?.let {
                activity.finish()
            }
        }

        if(activitiyList.size != 0){
            activitiyList.clear()
        }
    }

    companion object {
        private var instanceTmp: CRMApplication? = null

        fun getInstance(): CRMApplication? {
            if (instanceTmp == null) {
                instanceTmp = CRMApplication()
            }
            return instanceTmp
        }
    }



}
