/*
 * Exercises the sub-account screens. SubAccountActivity lists accounts from subUser/list.do, opens
 * SubAccountEditActivity with the clicked User in its data extra, and deletes an account after a
 * confirm dialog before reloading the list. SubAccountAddActivity checks the phone, sends an SMS
 * code, validates the two passwords and the permission choice, then saves. SubAccountEditActivity
 * and SubAccountEditPwdActivity both send subUser/update.do: the first sends permissions with an
 * empty password, the second a hashed password with no permissions. The sent arrays show how ids
 * map to toggles: permission 1 is the order toggle and 2 is the exchange toggle.
 */
package com.example.djkg.me.suaaccount

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.bean.User
import com.example.djkg.util.MD5helper
import org.json.JSONArray
import com.example.djkg.lifecycle.RegisterTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Listing and deleting sub-accounts, adding one, editing its permissions and password. */
@RunWith(RobolectricTestRunner::class)
class SubAccountManageTest {
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        RegisterTest.stopCountdowns()
        backend.shutdown()
    }

    private fun subUser(): User {
        val user = User()
        // This User has only permission 1, matching the account served by the list answer in the
        // first test.
        user.fid = "s1"; user.fname = "小王"; user.fphone = "13900000000"; user.permissionIds = listOf(1)
        return user
    }

    @Test
    fun listShowsSubAccountsAndDeletesOneAfterConfirming() {
        backend.answer("djgroupon/subUser/list.do",
                Backend.ok("""[{"fid":"s1","fname":"小王","fphone":"13900000000","permissionIds":[1]}]"""))
                .answer("djgroupon/subUser/delete.do", Backend.ok())
        val screen = Robolectric.buildActivity(SubAccountActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.aslRecycler)
        // The adapter fills from the asynchronous list reply, so the test waits for its count
        // before touching any rows.
        Backend.idleUntil { list.adapter?.itemCount == 1 }
        // The RecyclerView creates no child views until it is measured and laid out. The 1000x2000
        // bounds leave room for the single row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.getChildAt(0)
        assertEquals("小王", row.findViewById<TextView>(R.id.asiName).text.toString())
        // permissionIds [1] makes the row show the order label and hide the exchange label.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.asiOrderTv).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.asiExchangeTv).visibility)

        row.findViewById<View>(R.id.asiRl).performClick()
        val edit = shadowOf(screen).nextStartedActivity
        assertEquals(SubAccountEditActivity::class.java.name, edit.component!!.className)
        // The whole User is passed as a Serializable extra, so the edit screen receives the
        // clicked account's fields.
        assertEquals("s1", (edit.getSerializableExtra("data") as User).fid)

        // The list is loaded again after a delete, so the empty answer has to be registered before
        // the click for the count to reach zero.
        backend.answer("djgroupon/subUser/list.do", Backend.ok("[]"))
        row.findViewById<View>(R.id.asi_tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // subUserId is sent as a JSON array even when only one account is deleted.
        assertEquals("s1", backend.awaitRequest("djgroupon/subUser/delete.do").getJSONArray("subUserId").getString(0))
        Backend.idleUntil { list.adapter?.itemCount == 0 }
    }

    @Test
    fun addASubAccountWithAnSmsCodeAPasswordAndPermissions() {
        backend.answer("djgroupon/subUser/checkPhone.do", Backend.ok())
                .answer("djgroupon/outerUser/sendCode.do", Backend.ok())
                .answer("djgroupon/subUser/save.do", Backend.ok())
        val screen = Robolectric.buildActivity(SubAccountAddActivity::class.java).setup().get()
        RegisterTest.counting.add(screen)
        screen.findViewById<EditText>(R.id.asaPhone).setText("13900000000")
        screen.findViewById<View>(R.id.asaGetCode).performClick()
        // A get-code click sends both checkPhone.do with the typed phone and sendCode.do with the
        // type addSubUser.
        assertEquals("13900000000", backend.awaitRequest("djgroupon/subUser/checkPhone.do").getString("phone"))
        assertEquals("addSubUser", backend.awaitRequest("djgroupon/outerUser/sendCode.do").getString("type"))

        screen.findViewById<EditText>(R.id.asaCode).setText("123456")
        screen.findViewById<EditText>(R.id.asaActName).setText("小王")
        screen.findViewById<EditText>(R.id.asaActPwd).setText("abc12345")
        // The repeated password differs from the first in its last digit, so the first save stops
        // at the mismatch toast.
        screen.findViewById<EditText>(R.id.asaActRePwd).setText("abc12346")
        val save = screen.findViewById<View>(R.id.shlBtnAdd)
        save.performClick()
        assertEquals("两次密码需要统一", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.asaActRePwd).setText("abc12345")
        save.performClick()
        // With matching passwords but no permission toggled, the save is refused a second time,
        // still before any request.
        assertEquals("请选择权限", ShadowToast.getTextOfLatestToast())
        // Turning on only the exchange toggle is what makes the sent permissionIds equal [2].
        screen.findViewById<View>(R.id.asaExchangeBtn).performClick()
        save.performClick()

        val sent = backend.awaitRequest("djgroupon/subUser/save.do")
        assertEquals("123456", sent.getString("phoneCode"))
        // The phone and the MD5-hashed password go inside the nested subUser object. phoneCode and
        // permissionIds are sent at the top level.
        assertEquals("13900000000", sent.getJSONObject("subUser").getString("fphone"))
        assertEquals(MD5helper.MD5("abc12345"), sent.getJSONObject("subUser").getString("fpassword"))
        assertEquals("[2]", sent.getJSONArray("permissionIds").toString())
        Backend.idleUntil { screen.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // A successful save finishes the screen with RESULT_OK for the activity that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun editPermissionsAndPassword() {
        backend.answer("djgroupon/subUser/update.do", Backend.ok())
        val screen = Robolectric.buildActivity(SubAccountEditActivity::class.java,
                Intent().putExtra("data", subUser())).setup().get()
        assertEquals("13900000000", screen.findViewById<TextView>(R.id.asePhone).text.toString())
        screen.findViewById<View>(R.id.asePwdLayout).performClick()
        // The intent is kept so the password screen can be built from it further down.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(SubAccountEditPwdActivity::class.java.name, next.component!!.className)
        // The account starts with permission 1 only, so turning off the order toggle leaves
        // nothing selected and the save is refused.
        screen.findViewById<View>(R.id.aseOrderBtn).performClick()
        screen.findViewById<View>(R.id.aseSave).performClick()
        assertEquals("请选择权限", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.aseOrderBtn).performClick()
        // Turning order back on and exchange on as well gives the [1,2] asserted below.
        screen.findViewById<View>(R.id.aseExchangeBtn).performClick()
        screen.findViewById<View>(R.id.aseSave).performClick()
        val perms = backend.awaitRequest("djgroupon/subUser/update.do")
        assertEquals("s1", perms.getString("subUserId"))
        // A permissions-only update sends an empty string as the password.
        assertEquals("", perms.getString("password"))
        assertEquals("[1,2]", perms.getJSONArray("permissionIds").toString())
        Backend.idleUntil { screen.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())

        // Built from the intent the edit screen started, so it works on the same sub-account s1.
        val pwd = Robolectric.buildActivity(SubAccountEditPwdActivity::class.java, next).setup().get()
        pwd.findViewById<EditText>(R.id.asepPwd).setText("abcdefgh")
        pwd.findViewById<EditText>(R.id.asepRePwd).setText("abcdefgh")
        pwd.findViewById<View>(R.id.asepBtn).performClick()
        // Eight letters alone are refused as badly formatted; the letters-and-digits password that
        // follows is accepted.
        assertEquals("密码格式错误", ShadowToast.getTextOfLatestToast())
        pwd.findViewById<EditText>(R.id.asepPwd).setText("abc12345")
        pwd.findViewById<EditText>(R.id.asepRePwd).setText("abc12345")
        pwd.findViewById<View>(R.id.asepBtn).performClick()
        val sent = backend.awaitRequest("djgroupon/subUser/update.do")
        assertEquals("s1", sent.getString("subUserId"))
        assertEquals(MD5helper.MD5("abc12345"), sent.getString("password"))
        // A password-only update sends an empty permissionIds array.
        assertEquals(JSONArray().toString(), sent.getJSONArray("permissionIds").toString())
        Backend.idleUntil { pwd.isFinishing }
    }
}
