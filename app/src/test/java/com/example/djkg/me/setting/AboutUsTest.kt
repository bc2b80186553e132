/*
 * Tests the about screen's version text and its update check against getVersionData.do, with this
 * build at versionCode 1. The check helper registers the version reply, opens the screen, verifies
 * the version text, taps the check row and waits for the request. A higher build number with a
 * matching limit shows an update dialog that cannot be closed, and the same build number shows an
 * up-to-date toast.
 */
package com.example.djkg.me.setting

import android.view.View
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** About us and the update check (this build is versionCode 1). */
@RunWith(RobolectricTestRunner::class)
class AboutUsTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun check(version: String): AboutUsActivity {
        backend.answer("djgroupon/appVersion/getVersionData.do", Backend.ok(version))
        val screen = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("示例商城 DEMO 1.0", screen.findViewById<TextView>(R.id.aauTvVersion).text.toString())
        screen.findViewById<View>(R.id.aauLlCheck).performClick()
        backend.awaitRequest("djgroupon/appVersion/getVersionData.do")
        return screen
    }

    @Test
    fun aNewerForcedVersionIsOfferedAndDownloadedFromItsAddress() {
        // The stub itself serves the download, reached through the base URL the tests read from
        // the djkg.baseUrl property.
        backend.answer("demo.apk", "not really an apk")
        val apk = System.getProperty("djkg.baseUrl") + "demo.apk"
        // lastbuildnumber 2 is above this build's 1, and limitbuildnumber 2 puts this build below
        // the limit as well.
        check("""{"lastversion":"2.0","lastbuildnumber":2,"limitbuildnumber":2,"lastupdateurl":"$apk","updatelog":"修复问题"}""")
        // The dialog appears only after the version reply is handled, so the test waits for an
        // UpdateDialog to be the latest one.
        Backend.idleUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("修复问题", dialog.findViewById<TextView>(R.id.duIvLog).text.toString())
        // below the limit: the dialog can't be closed without updating
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.duIvClose).visibility)
        // Tapping update fetches the file from lastupdateurl, which the stub answers with a body
        // that is not a package.
        dialog.findViewById<View>(R.id.duIvUpdate).performClick()
        backend.awaitRequest("demo.apk")
        // what came is no package: it is fetched once more at most, not again and again
        runCatching { backend.awaitRequest("demo.apk", 2000) }
        // A further fetch of the file within 2000 ms would make the wait succeed and fail the
        // test.
        assertTrue(runCatching { backend.awaitRequest("demo.apk", 2000) }.isFailure)
    }

    @Test
    fun theSameVersionIsUpToDate() {
        // Build number 1 equals this build, so no dialog is shown, only the toast.
        check("""{"lastversion":"1.0","lastbuildnumber":1,"limitbuildnumber":1}""")
        // The toast is shown after the reply is handled, so the test waits for it before reading
        // its custom view.
        Backend.idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("已是最新版本", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.toast_msg).text.toString())
    }
}
