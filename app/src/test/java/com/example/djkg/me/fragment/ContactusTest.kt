/*
 * Tests the hotline row of the contact screen under both permission states. With CALL_PHONE
 * granted, confirming the dialog starts an ACTION_CALL intent to the hotline number. Without the
 * permission, the screen requests it and shows a toast when the request is denied.
 */
package com.example.djkg.me.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import com.example.djkg.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactusTest {

    @Test
    fun grantedCallPermissionDialsTheHotline() {
        // The permission is granted on the application before the activity is built, so the click
        // path finds it already held.
        shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.CALL_PHONE)
        val screen = Robolectric.buildActivity(ContactusActivity::class.java).setup().get()
        (screen.findViewById<View>(R.id.acuIvService).parent as View).performClick()

        // The row's click opens a confirm dialog, and only its OK button places the call.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_ok3).performClick()
        val call = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-000-0000", call.data.toString())
    }

    @Test
    fun deniedCallPermissionSaysSo() {
        val screen = Robolectric.buildActivity(ContactusActivity::class.java).setup().get()
        (screen.findViewById<View>(R.id.acuIvService).parent as View).performClick()
        // Without the grant, the click requests CALL_PHONE instead of showing the dialog.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])

        // The denial is delivered by hand with the request code the activity used, so the
        // activity's result handler runs.
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("电话权限被拒绝", ShadowToast.getTextOfLatestToast())
    }
}
