/*
 * Drives GroupPurchaseActivity under Robolectric, with a Backend running around each test, and
 * clicks the entries of its GroupMenu popup. Without a stored userId, the orders and me entries
 * start LoginAcitvity and home starts MainActivity with state 0. With a stored userId, orders,
 * message and me start MainActivity on tabs 1, 0 and 3. Each click reopens the menu first, since
 * the order click is shown to close it.
 */
package com.example.djkg.widget

import com.example.djkg.Backend
import com.example.djkg.R
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.main.MainActivity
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

/** GroupMenu, the quick menu of the group-buy screens (here GroupPurchaseActivity's apgBtnMenu). */
@RunWith(RobolectricTestRunner::class)
class GroupMenuTest {
    /**
     * Started before each test and shut down after it, so no test reuses another test's server.
     */
    private val backend = Backend()

    @Before
    fun setUp() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.shutdown()
    }

    @Test
    fun loggedOutOrdersAndMeGoToLoginWhileHomeOpensMain() {
        val screen = Robolectric.buildActivity(GroupPurchaseActivity::class.java).setup().get()
        val menu = open(screen)
        menu.contentView.findViewById<android.view.View>(R.id.gml_ll_order).performClick()
        // nextStartedActivity removes and returns the oldest started intent, so each check reads
        // the intent launched by the click just made.
        assertEquals(LoginAcitvity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertFalse(menu.isShowing)

        open(screen).contentView.findViewById<android.view.View>(R.id.gml_ll_me).performClick()
        assertEquals(LoginAcitvity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        open(screen).contentView.findViewById<android.view.View>(R.id.gml_ll_home).performClick()
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The default of -1 makes a missing state extra fail the check, instead of passing as 0.
        assertEquals(0, home.getIntExtra("state", -1))
    }

    @Test
    fun loggedInEntriesOpenTheirMainTab() {
        // Storing userId in the "user" store before the screen is built is all it takes for the
        // menu to treat the user as logged in.
        SharedPreferencesManager.getInstance().putData(RuntimeEnvironment.getApplication(), "user", "userId", "u1")
        val screen = Robolectric.buildActivity(GroupPurchaseActivity::class.java).setup().get()
        for ((entry, state) in listOf(R.id.gml_ll_order to 1, R.id.gml_ll_message to 0, R.id.gml_ll_me to 3)) {
            open(screen).contentView.findViewById<android.view.View>(entry).performClick()
            val main = shadowOf(screen).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertEquals(state, main.getIntExtra("state", -1))
        }
    }

    private fun open(screen: GroupPurchaseActivity): GroupMenu {
        screen.findViewById<android.view.View>(R.id.apgBtnMenu).performClick()
        // The button click sets menu; the !! fails the test if the click did not create it.
        val menu = screen.menu!!
        assertTrue(menu.isShowing)
        return menu
    }
}
