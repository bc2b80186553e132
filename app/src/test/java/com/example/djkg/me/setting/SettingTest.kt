/*
 * Drives the settings screen against the local Backend and checks five things: which screens its
 * rows start, which rows a sub-account loses, the cache size shown and cleared, the share dialog,
 * and logout. setUp starts the backend and then stores userId u1, so every screen opens as a
 * signed-in user. Each test builds a fresh SettingActivity through open(), so preferences changed
 * in the middle of a test only affect screens built after the change. Toast text is read in one of
 * two ways: ShadowToast.getTextOfLatestToast for plain toasts, or customToast() for the app's own
 * toast layout.
 */
package com.example.djkg.me.setting

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.me.address.AddressManageActivity
import com.example.djkg.me.deviceparam.DeviceParamActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideCatchConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings hub, clearing the image cache, sharing the app, logging out. */
@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val backend = Backend()
    /**
     * This is a getter, not a stored value, so each use returns the application Robolectric
     * created for the test that is running.
     */
    private val app get() = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /**
     * setup() runs create, start, resume and visible in order, so the rows are inflated and take
     * clicks as soon as this returns.
     */
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Fails if no toast has shown yet, or if the latest toast has no toast_msg view; a plain text
     * toast has no such view.
     */
    private fun customToast() = ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.toast_msg).text.toString()

    /**
     * Clicks a row and returns the class name of the activity it started, or null when nothing was
     * started.
     */
    private fun opens(screen: SettingActivity, row: Int): String? {
        screen.findViewById<View>(row).performClick()
        // nextStartedActivity also removes that intent from the queue, so the next call only sees
        // what the next click starts.
        return shadowOf(screen).nextStartedActivity?.component?.className
    }

    @Test
    fun rowsOpenTheirScreensAndASubAccountSeesFewer() {
        val screen = open()
        assertEquals(AddressManageActivity::class.java.name, opens(screen, R.id.as_layout_address))
        assertEquals(DeviceParamActivity::class.java.name, opens(screen, R.id.as_layout_deviceparm))
        assertEquals(AccountSecurityActivity::class.java.name, opens(screen, R.id.as_layout_account))
        assertEquals(AboutUsActivity::class.java.name, opens(screen, R.id.as_layout_aboutus))

        // A stored parentId marks the user as a sub-account. The first screen was built before
        // this, so only the screen built next is checked.
        SharedPreferencesManager.getInstance().putData(app, "user", "parentId", "p1")
        val sub = open()
        for (row in listOf(R.id.as_layout_address, R.id.as_layout_subaccount, R.id.as_layout_account, R.id.as_layout_deviceparm))
            assertEquals(View.GONE, sub.findViewById<View>(row).visibility)
        // The clear-cache row stays visible for a sub-account, while the four rows above are
        // hidden.
        assertEquals(View.VISIBLE, sub.findViewById<View>(R.id.as_layout_clear).visibility)
    }

    @Test
    fun clearingTheCacheEmptiesGlidesDiskCache() {
        // Glide 3 keeps its instance and its disk cache in statics, made once per process (with the first
        // test's folders): make both start again against this test's cache folder
        Glide::class.java.getDeclaredMethod("tearDown").apply { isAccessible = true }.invoke(null)
        DiskLruCacheWrapper::class.java.getDeclaredField("wrapper").apply { isAccessible = true }.set(null, null)
        // This is the folder whose size the screen shows and which its clear row empties.
        val dir = File(app.cacheDir, GlideCatchConfig.GLIDE_CARCH_DIR)
        dir.mkdirs()
        val cached = File(dir, "picture.0")
        cached.writeBytes(ByteArray(1024 * 1024))
        val screen = open()
        // The screen divides the byte count by 1024 twice and shows two decimals: 1048576 bytes
        // gives 1.00MB.
        assertEquals("1.00MB", screen.findViewById<TextView>(R.id.asTvClear).text.toString())

        screen.findViewById<View>(R.id.as_layout_clear).performClick()
        assertEquals("成功清理缓存！", customToast())
        // The label resets and the toast shows as soon as the click returns. The file's removal is
        // only polled for afterwards, so it is not checked at the moment of the click.
        assertEquals("0.00MB", screen.findViewById<TextView>(R.id.asTvClear).text.toString())
        Backend.idleUntil { !cached.exists() }
    }

    @Test
    fun shareOffersWeChatAndQQ() {
        val screen = open()
        screen.findViewById<View>(R.id.as_layout_share).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dbsLlWeChat).performClick()
        // No WeChat package is installed in the Robolectric environment, so the WeChat button ends
        // at the not-installed toast.
        assertEquals("您未安装微信", customToast())
        // QQ gets the launcher icon saved as a local image; the QQ stand-in then reports that it shares nothing
        dialog.findViewById<View>(R.id.dbsLlQQ).performClick()
        // The image is written to external storage before QQ is called, so the file must be
        // non-empty even though the share itself fails.
        assertTrue(File(Environment.getExternalStorageDirectory(), "cps/file/qqShare.jpg").length() > 0)
        assertEquals("分享失败!", customToast())
    }

    @Test
    fun logoutClearsTheUserAndOpensLogin() {
        // The logout answer is registered before the screen is built, so it is already in place
        // when the confirm button sends the request.
        backend.answer("djgroupon/outerUser/logout.do", Backend.ok())
        val screen = open()
        screen.findViewById<View>(R.id.as_tv_logout).performClick()
        // The logout row only opens a confirmation dialog; the request goes out from the dialog's
        // dbmBtnLogout button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dbmBtnLogout).performClick()
        backend.awaitRequest("djgroupon/outerUser/logout.do")
        // The reply is handled asynchronously, so the test polls until the screen starts
        // finishing.
        Backend.idleUntil { screen.isFinishing }

        assertEquals("退出成功", ShadowToast.getTextOfLatestToast())
        // Logout clears the stored userId to an empty string rather than leaving the u1 written in
        // setUp.
        assertEquals("", SharedPreferencesManager.getInstance().getData(app, "user", "userId"))
        val login = shadowOf(screen).nextStartedActivity
        assertEquals(LoginAcitvity::class.java.name, login.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        // Masking with the two flags checks that both are set and ignores any other flags on the
        // intent.
        assertEquals(flags, login.flags and flags)
    }
}
