/*
 * Drives MainActivity under Robolectric against a local Backend that answers canned JSON per path,
 * and checks four of its jobs. A logged-in start refetches the user and stores it. Tabs other than
 * home need a stored userId. A newer build offered by the version endpoint is shown, downloaded
 * into filesDir and handed to the installer. An up-to-date build deletes a leftover installer
 * file. Answers are registered before the activity is built so its start-up requests find them.
 * Login state lives in the SharedPreferences "user" store.
 */
package com.example.djkg.main

import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.me.setting.UpdateDialog
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** MainActivity's own jobs: the tabs' login rule, refreshing the stored user, the app update (MainPresenterImpl). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own Backend, and no answers
     * or recorded requests carry over.
     */
    private val backend = Backend()
    /**
     * A getter, so each read returns the application of the running test rather than one captured
     * when the instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun loggedInStartRefreshesTheStoredUser() {
        // The stored userId u1 is the logged-in user whose info the start-up request fetches.
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do", Backend.ok(
            """{"fid":"u1","fphone":"13812345678","fcustName":"甲公司","fcertification":21,"fparentId":""}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the request, then idles until fcustName has been written, so the reads below
        // see the stored copy.
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        Backend.idleUntil { SharedPreferencesManager.getInstance().getData(main, "user", "fcustName") == "甲公司" }
        // fcertification 21 is stored as an int under certification, and 13812345678 is masked to
        // its first three and last four digits, 138****5678.
        assertEquals(21, SharedPreferencesManager.getInstance().getIntData(main, "user", "certification"))
        assertEquals("138****5678", SharedPreferencesManager.getInstance().getData(main, "user", "phoneEpt"))
    }

    @Test
    fun tabsOtherThanHomeNeedALogin() {
        // No userId is stored, so the user is logged out.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.amTvOrder).performClick()
        // A logged-out tap on the order tab starts LoginAcitvity and shows the custom toast (read
        // from toast_msg), while home keeps its selection.
        assertEquals(LoginAcitvity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("没有权限哦,需要登录",
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString())
        assertTrue(main.findViewById<View>(R.id.amTvIndex).isSelected)

        // Once a userId exists, the same tap switches tabs. Fragments are tagged by tab index, so
        // the order tab's "1" is shown and home's "0" hidden.
        SharedPreferencesManager.getInstance().putData(app, "user", "userId", "u1")
        main.findViewById<View>(R.id.amTvOrder).performClick()
        // Idling lets the fragment transaction commit before the tags are looked up.
        shadowOf(main.mainLooper).idle()
        assertFalse(main.supportFragmentManager.findFragmentByTag("1")!!.isHidden)
        assertTrue(main.supportFragmentManager.findFragmentByTag("0")!!.isHidden)
        assertTrue(main.findViewById<View>(R.id.amTvOrder).isSelected)
    }

    @Test
    fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // With limitbuildnumber 0 the offer is optional, so the dialog keeps its close button.
        val main = offerVersion(limit = 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.duIvClose).visibility)
        install(main, dialog)
        assertFalse(main.isFinishing)
    }

    @Test
    fun aForcedUpdateCannotBeClosedAndLeavesTheAppAfterInstalling() {
        // limitbuildnumber 2 is above this app's build 1, which makes the update forced and hides
        // the close button.
        val main = offerVersion(limit = 2)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.duIvClose).visibility)
        install(main, dialog)
        assertTrue(main.isFinishing)
    }

    @Test
    fun aDownloadThatIsNoPackageIsNotFetchedAgainAndAgain() {
        offerVersion(limit = 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.duIvUpdate).performClick()
        // The first download is expected. The check below waits up to 2000 ms for a second one and
        // passes only if that wait fails.
        backend.awaitRequest("download/djcps.apk")
        // the package manager reads no package in it: it is not fetched again
        assertTrue(runCatching { backend.awaitRequest("download/djcps.apk", 2000) }.isFailure)
    }

    @Test
    fun upToDateAppOffersNothingAndRemovesALeftoverInstaller() {
        // Named in the djcps_<version>.apk form the download itself uses, as djcps_1.1.apk in
        // install() shows.
        val leftover = File(app.filesDir, "djcps_1.0.apk")
        leftover.writeText("old")
        backend.answer("djgroupon/appVersion/getVersionData.do",
            Backend.ok("""{"lastversion":"1.0","lastbuildnumber":1,"limitbuildnumber":0,"lastupdateurl":"","updatelog":""}"""))
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The version request carries phone 1 in its body.
        assertEquals(1, backend.awaitRequest("djgroupon/appVersion/getVersionData.do").getInt("phone"))
        // The latest build equals this app's build 1, so no dialog appears and the leftover is
        // deleted. Idling until it is gone avoids racing that deletion.
        Backend.idleUntil { !leftover.exists() }
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)
    }

    /** Starts MainActivity with the server offering version 1.1 (build 2; this app is build 1) and waits for the offer. */
    private fun offerVersion(limit: Int): MainActivity {
        // The download URL points at the same backend through djkg.baseUrl, so the APK body is the
        // answer for download/djcps.apk.
        val url = System.getProperty("djkg.baseUrl") + "download/djcps.apk"
        backend.answer("download/djcps.apk", "PK-apk-bytes")
            .answer("djgroupon/appVersion/getVersionData.do", Backend.ok(
                """{"lastversion":"1.1","lastbuildnumber":2,"limitbuildnumber":$limit,"lastupdateurl":"$url","updatelog":"修复问题"}"""))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        assertEquals("修复问题", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.duIvLog).text.toString())
        return main
    }

    /** Taps update; the download lands in filesDir/djcps_1.1.apk and goes to the package installer. */
    private fun install(main: MainActivity, dialog: android.app.Dialog) {
        // The expected path joins filesDir with the offered lastversion 1.1.
        val apk = File(main.filesDir, "djcps_1.1.apk")
        // the package manager would read the downloaded file as a package
        shadowOf(main.packageManager).setPackageArchiveInfo(apk.absolutePath, PackageInfo())
        // FileProvider caches its roots statically, but each Robolectric test has its own files dir
        val roots = FileProvider::class.java.getDeclaredField("sCache")
        roots.isAccessible = true
        (roots.get(null) as MutableMap<*, *>).clear()
        dialog.findViewById<View>(R.id.duIvUpdate).performClick()
        backend.awaitRequest("download/djcps.apk")
        var started: Intent? = null
        // nextStartedActivity removes each intent it returns, so the loop keeps the latest one
        // read and stops at the first ACTION_VIEW.
        Backend.idleUntil {
            started = shadowOf(main).nextStartedActivity
            started?.action == Intent.ACTION_VIEW
        }
        assertEquals("application/vnd.android.package-archive", started!!.type)
        // The installer gets a content URI under the app's FileProvider authority, and the file
        // holds exactly the answered bytes.
        assertEquals("com.example.djkg.fileprovider", started!!.data!!.authority)
        assertEquals("PK-apk-bytes", apk.readText())
    }
}
