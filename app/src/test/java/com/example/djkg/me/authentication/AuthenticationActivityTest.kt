/*
 * Exercises the certification form inside a Robolectric activity against the local Backend, with
 * u1 stored as the user id before every test. Each test opens the form with num 2 and fills fields
 * in the fragment hosted in R.id.content. It supplies ID or licence photos through a simulated
 * gallery pick and then taps apply. Uploads are read back as raw multipart text from the Backend
 * request queue. Replies are waited for by idling the main looper until the screen finishes or
 * shows its toast or dialog. Personal tests cover validation order, the camera permission answer
 * and success; enterprise tests cover the licence kind, success and a failed upload.
 */
package com.example.djkg.me.authentication

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.finalteam.galleryfinal.GalleryFinalActivity
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.main.MainActivity
import com.example.djkg.util.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.util.concurrent.TimeUnit

/** The certification form: its personal tab and its enterprise tab. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {
    /**
     * A new Backend belongs to each test instance; it is started in setUp and shut down in
     * tearDown, so replies registered with answer hold for one test only.
     */
    private val backend = Backend()
    private val ctx = RuntimeEnvironment.application

    @Before
    fun setUp() {
        backend.start()
        SharedPreferencesManager.getInstance().putData(ctx, "user", "userId", "u1")
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    /** As the account-security and settings screens open it: both tabs, the enterprise one first. */
    private fun open(vararg extras: Pair<String, Int>): AuthenticationActivity {
        // num 2 gives both tabs. Callers can add extras such as from, which changes what the
        // screen does after a successful upload.
        val intent = Intent(ctx, AuthenticationActivity::class.java).putExtra("num", 2)
        extras.forEach { intent.putExtra(it.first, it.second) }
        val screen = Robolectric.buildActivity(AuthenticationActivity::class.java, intent).setup().get()
        // Runs whatever setup posted to the main looper, so the form fragment is in place before
        // form() looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    /**
     * The !! calls fail at once if no fragment or view is attached at R.id.content yet.
     */
    private fun form(screen: Activity) = (screen as AuthenticationActivity).supportFragmentManager.findFragmentById(R.id.content)!!.view!!

    /**
     * The app's toast uses a custom layout, so its text is read from R.id.toast_msg rather than
     * from the plain toast text.
     */
    private fun latestCustomToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_msg).text.toString()

    /** Taps a photo slot, chooses the gallery, and answers the system picker with a PNG. */
    private fun pickPhoto(screen: Activity, slot: Int) {
        form(screen).findViewById<View>(slot).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.mBtnChoosePhoto).performClick()
        // The gallery screen the form launched is built from that very intent and only created,
        // which is enough for it to start the system picker.
        val picker = Robolectric.buildActivity(GalleryFinalActivity::class.java, shadowOf(screen).nextStartedActivity).create().get()
        val file = File(screen.cacheDir, "id$slot.png")
        // A real 20x20 PNG in the cache dir, named after the slot id, so the two photos of one
        // form are separate files.
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the gallery screen's own request to the system picker with the file's URI and
        // RESULT_OK.
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        shadowOf(picker).nextStartedActivity   // the system picker's intent, answered above
    }

    /** The multipart body the app sent to path, as text. */
    private fun awaitUpload(path: String): String {
        // Ten-second deadline. Requests to other paths are taken off the queue and dropped while
        // waiting.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Each pass lets main-thread work run, so steps the app posts there can go on to make
            // their request.
            shadowOf(Looper.getMainLooper()).idle()
            val r = backend.requests.poll(20, TimeUnit.MILLISECONDS) ?: continue
            // Paths are compared without the leading slash and only as a prefix, so anything after
            // the given path still matches.
            if (r.path.trimStart('/').startsWith(path)) return r.body.readUtf8()
        }
        throw AssertionError("no request to $path")
    }

    @Test
    fun personalCertificationIsUploadedWithBothIdPhotos() {
        backend.answer("djgroupon/certification/uploadPersonalForApp.do", Backend.ok("\"OPS_SUCCESS\""))
        val screen = open()
        screen.findViewById<View>(R.id.btnPersonal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        form(screen).findViewById<EditText>(R.id.etPersonalName).setText("张三")
        form(screen).findViewById<EditText>(R.id.etIDCardNum).setText("33030219900101123X")
        pickPhoto(screen, R.id.llUploadPicture1)
        pickPhoto(screen, R.id.llUploadPicture2)
        form(screen).findViewById<View>(R.id.rl_apply).performClick()

        val body = awaitUpload("djgroupon/certification/uploadPersonalForApp.do")
        // The two photo type numbers appear in the body as 10, 11.
        assertTrue(body.contains("10, 11"))
        assertTrue(body.contains("""{"fname":"张三","fidNumber":"33030219900101123X"}"""))
        // The body has one files part per picked photo.
        assertEquals(2, Regex("name=\"files\"").findAll(body).count())
        // The reply is handled asynchronously, so the looper is idled until the screen closes
        // before its toast and next screen are read.
        Backend.idleUntil { screen.isFinishing }
        assertEquals("上传成功", latestCustomToast())
        val main = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A personal upload sends the user on to MainActivity with state 3.
        assertEquals(3, main.getIntExtra("state", 0))
    }

    @Test
    fun theCameraPermissionAnswerReachesTheFormThatAsked() {
        val screen = open()
        screen.findViewById<View>(R.id.btnPersonal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the system answers the activity, as PermissionManager asks through it
        fun takePhoto(slot: Int, answer: Int) {
            form(screen).findViewById<View>(slot).performClick()
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.mBtnTakePhoto).performClick()
            val asked = shadowOf(screen).lastRequestedPermission
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        }
        // A denial on the first slot gives a toast.
        takePhoto(R.id.llUploadPicture1, PackageManager.PERMISSION_DENIED)
        assertEquals("相机权限被拒绝", ShadowToast.getTextOfLatestToast())
        // A grant on the second slot starts the gallery screen in camera mode, so the answer
        // reached the slot that asked.
        takePhoto(R.id.llUploadPicture2, PackageManager.PERMISSION_GRANTED)
        val camera = shadowOf(screen).nextStartedActivity
        assertEquals(GalleryFinalActivity::class.java.name, camera.component!!.className)
        assertTrue(camera.getBooleanExtra("camera", false))
    }

    @Test
    fun personalFormChecksFillingIdFormatAndAgreementBeforeSending() {
        val screen = open()
        screen.findViewById<View>(R.id.btnPersonal).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        form(screen).findViewById<EditText>(R.id.etPersonalName).setText("张三")
        form(screen).findViewById<EditText>(R.id.etIDCardNum).setText("3303021990")
        // Checks run in order: with no photos, completeness fails before the ID number is judged.
        form(screen).findViewById<View>(R.id.rl_apply).performClick()
        assertEquals("请将信息填充完整", latestCustomToast())

        pickPhoto(screen, R.id.llUploadPicture1)
        pickPhoto(screen, R.id.llUploadPicture2)
        form(screen).findViewById<View>(R.id.rl_apply).performClick()
        // With both photos present, the 10-digit number now fails the format check.
        assertEquals("身份证号格式不对", latestCustomToast())

        // A 15-digit number passes the format check. The test expects agreement to be on at first,
        // so one tap on ivChooseAgree turns it off.
        form(screen).findViewById<EditText>(R.id.etIDCardNum).setText("330302900101123")
        form(screen).findViewById<View>(R.id.ivChooseAgree).performClick()
        form(screen).findViewById<View>(R.id.rl_apply).performClick()
        assertEquals("您没有同意协议", latestCustomToast())
        shadowOf(Looper.getMainLooper()).idle()
        // No request arrives within 200 ms, so none of the three refused attempts reached the
        // backend.
        assertNull(backend.requests.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun enterpriseCertificationWithALicencePairIsUploadedAndClosesWhenOpenedFromSettings() {
        backend.answer("djgroupon/certification/uploadCompanyForApp.do", Backend.ok("\"OPS_SUCCESS\""))
        // from 10000 makes the screen just close after success; the last assertion shows nothing
        // else is started.
        val screen = open("from" to 10000)
        form(screen).findViewById<EditText>(R.id.etEnterpriseName).setText("甲公司")
        form(screen).findViewById<EditText>(R.id.etLegalRepresent).setText("李四")
        form(screen).findViewById<EditText>(R.id.etRegistrationNumber).setText("330300000012345")
        // ivChooseTwo selects the second licence kind, which is sent as ftype 2 with the ThreeFive
        // and Two photo slots.
        form(screen).findViewById<View>(R.id.ivChooseTwo).performClick()
        pickPhoto(screen, R.id.llUploadPictureThreeFive)
        pickPhoto(screen, R.id.llUploadPictureTwo)
        form(screen).findViewById<View>(R.id.llImmediateApply).performClick()

        val body = awaitUpload("djgroupon/certification/uploadCompanyForApp.do")
        // The body carries the type numbers 13, 14 for the two licence photos.
        assertTrue(body.contains("13, 14"))
        assertTrue(body.contains(""""fcompanyName":"甲公司","frepresentative":"李四","ftype":"2","fregistrationNumber":"330300000012345""""))
        assertEquals(2, Regex("name=\"files\"").findAll(body).count())
        Backend.idleUntil { screen.isFinishing }
        assertEquals("上传成功", latestCustomToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun enterpriseFormChecksNumberAndSecondPhotoAndShowsAFailedUpload() {
        backend.answer("djgroupon/certification/uploadCompanyForApp.do", Backend.fail(500, "error"))
        val screen = open()
        form(screen).findViewById<EditText>(R.id.etEnterpriseName).setText("甲公司")
        form(screen).findViewById<EditText>(R.id.etLegalRepresent).setText("李四")
        // An 11-digit registration number gets the format message; the 15-digit one set next
        // passes.
        form(screen).findViewById<EditText>(R.id.etRegistrationNumber).setText("33030000001")
        pickPhoto(screen, R.id.llUploadPictureThreeFive)
        form(screen).findViewById<View>(R.id.llImmediateApply).performClick()
        assertEquals("请输入正确的注册号格式", latestCustomToast())

        form(screen).findViewById<EditText>(R.id.etRegistrationNumber).setText("330300000012345")
        // With kind two chosen and only the ThreeFive photo picked, the form is reported
        // incomplete.
        form(screen).findViewById<View>(R.id.ivChooseTwo).performClick()
        form(screen).findViewById<View>(R.id.llImmediateApply).performClick()
        assertEquals("请将信息填充完整", latestCustomToast())

        // Switching back to ThreeFive lets the single photo through, and the upload goes out with
        // ftype 1.
        form(screen).findViewById<View>(R.id.ivChooseThreeFive).performClick()
        form(screen).findViewById<View>(R.id.llImmediateApply).performClick()
        val body = awaitUpload("djgroupon/certification/uploadCompanyForApp.do")
        assertTrue(body.contains(""""ftype":"1""""))
        // A 500 reply shows a dialog whose popup_msg reads 上传失败, and the screen stays open.
        Backend.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.popup_msg)?.text == "上传失败" }
        assertTrue(!screen.isFinishing)
    }
}
