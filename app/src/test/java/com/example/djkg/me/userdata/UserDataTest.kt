/*
 * Tests UserDataActivity in two parts. The first is the profile header, built from stored
 * preferences and the certified user. The second is changing the avatar: a picture picked through
 * GalleryFinal is uploaded to uploadPicture.do. The returned file id and url are then merged into
 * the profile read from info.do and saved to myprofile/save.do. setUp stores userId u1 and an
 * already-masked phone, which the screen shows unchanged.
 */
package com.example.djkg.me.userdata

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.finalteam.galleryfinal.GalleryFinalActivity
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    private val backend = Backend()
    private val spm = SharedPreferencesManager.getInstance()

    @Before
    fun setUp() {
        backend.start()
        spm.putData(RuntimeEnvironment.application, "user", "userId", "u1")
        // The masked form is what the screen displays; the test never stores a full phone number.
        spm.putData(RuntimeEnvironment.application, "user", "phoneEpt", "138****5678")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    @Test
    fun profileShowsPhoneAndTheCertifiedCompany() {
        backend.answer("djgroupon/outerUser/getUserInfoFromMySQL.do",
            Backend.ok("""{"fid":"u1","fcertification":21,"fcustName":"甲公司"}"""))
        val screen = Robolectric.buildActivity(UserDataActivity::class.java).setup().get()
        backend.awaitRequest("djgroupon/outerUser/getUserInfoFromMySQL.do")
        // The company name arrives with the asynchronous user reply, so the test waits for it
        // before the other checks.
        Backend.idleUntil { screen.findViewById<TextView>(R.id.audTvCutName).text.toString() == "甲公司" }

        assertEquals("138****5678", screen.findViewById<TextView>(R.id.audTvPhone).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.audIvAuth).visibility)
        // The fcertification value from the reply is also written to preferences under
        // certification.
        assertEquals(21, spm.getIntData(screen, "user", "certification"))
        screen.findViewById<View>(R.id.audLlPhone).performClick()
        // Tapping the phone row only shows a custom toast; the phone cannot be edited.
        assertEquals("手机号不能修改哦～", latestCustomToast())
    }

    @Test
    fun pickedAvatarIsUploadedAndSavedIntoTheProfile() {
        // The camera permission is granted before the photo dialog is opened.
        shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.CAMERA)
        backend.answer("djgroupon/myprofile/uploadPicture.do", Backend.ok("""{"fileid":"f9","fileurl":"head/new.jpg"}"""))
            .answer("djgroupon/myprofile/info.do", Backend.ok("""{"fuserId":"u1","fname":"张三","furl":"head/old.jpg"}"""))
            .answer("djgroupon/myprofile/save.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = Robolectric.buildActivity(UserDataActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.audLlPhoto).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.djliBtnChoosePhoto).performClick()
        pickPhoto(screen)

        backend.awaitRequest("djgroupon/myprofile/uploadPicture.do")
        val saved = backend.awaitRequest("djgroupon/myprofile/save.do")
        // The upload reply's fileid and fileurl go into the save as ffileId and furl. The furl
        // head/old.jpg from info.do is replaced.
        assertEquals("f9", saved.getString("ffileId"))
        assertEquals("head/new.jpg", saved.getString("furl"))
        // Profile fields the upload does not touch, such as fname, are sent back as info.do served
        // them.
        assertEquals("张三", saved.getString("fname"))
        // The null-tolerant calls let the poll run before any toast exists.
        Backend.idleUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_msg)?.text == "保存成功！" }
        // After saving, the new picture url is also stored in preferences as headPic.
        assertEquals("head/new.jpg", spm.getData(screen, "user", "headPic"))
    }

    /** Runs the picker GalleryFinal opened from the screen, answering the system picker with a PNG. */
    private fun pickPhoto(screen: Activity) {
        // Builds the picker from the intent the screen started, running create() only.
        val picker = Robolectric.buildActivity(GalleryFinalActivity::class.java, shadowOf(screen).nextStartedActivity).create().get()
        val file = File(screen.cacheDir, "pick.png")
        // Writes a real 20x20 PNG so the picker gets an image file it can read.
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the picker's own startActivityForResult with RESULT_OK and a file uri for the
        // PNG.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        shadowOf(picker).nextStartedActivity   // the system picker's intent, answered above
    }
}
