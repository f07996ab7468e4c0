package com.ralvavia

import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.activity.CashoutRegistrationActivity
import com.ralvavia.activity.CashoutSummaryActivity
import com.ralvavia.activity.ChangePasswordActivity
import com.ralvavia.activity.LoginActivity
import com.ralvavia.activity.MainActivity
import com.ralvavia.activity.OperatorActivity
import com.ralvavia.activity.RechargeHistoryAct
import com.ralvavia.activity.SplashActivity
import com.ralvavia.fragments.ComplaintsFragment
import com.ralvavia.fragments.HomeFragment
import com.ralvavia.fragments.ReportsFragment
import com.ralvavia.fragments.SupportFragment
import com.ralvavia.fragments.TopUpFragment
import com.ralvavia.util.network.AppApiHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class AccountJobsTest : AppTest() {

    @Test
    fun startOpensLoginWithNoSavedMemberAndTheDashboardWithOne() {
        val splash = launch(SplashActivity::class.java)
        // With no member saved, the splash moves on to the login screen.
        assertTrue(follow(splash) is LoginActivity)
        assertEquals(api.rootUrl + "logo.png", splash.getFromPrefs(AppConstant.LOGO))

        logIn()
        // After logIn has saved a member, a new splash skips the login screen and opens the
        // dashboard.
        assertTrue(follow(launch(SplashActivity::class.java)) is MainActivity)
    }

    @Test
    fun aFailedLogoRequestOffersARetryAndBackDuringTheLogosDelayOpensNothing() {
        api.unavailable += "GetCompanyLogo"
        val splash = launch(SplashActivity::class.java)
        await("the retry bar") { splash.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString() == string(R.string.request_error_message) }
        api.unavailable.clear()
        tap(splash.findViewById<View>(android.support.design.R.id.snackbar_action))
        assertTrue(follow(splash) is LoginActivity)

        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A hidden progress bar means the logo reply has been handled and the splash's delay
        // before moving on has begun.
        await("the logo") { left.get().progressBar.visibility == View.GONE }
        left.get().onBackPressed()
        left.pause().stop().destroy()
        // Four seconds of looper clock pass after back is pressed and the activity is destroyed,
        // and no screen may start in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun loginStoresTheMemberAndOpensTheDashboard() {
        val main = logIn()

        assertEquals("RT1001", main.getFromPrefs(AppConstant.USER_ID))
        assertEquals("ravi@123", main.getFromPrefs(AppConstant.PASSWORD))
        assertEquals("3", main.getFromPrefs(AppConstant.PACKAGE_ID))
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The drawer header shows the stored name and mobile number.
        assertEquals(listOf("Ravi Kumar", "9876500002"), listOf(header.text(R.id.txt_name), header.text(R.id.txt_userId)))
    }

    @Test
    fun loginRefusesAnEmptyPasswordAndShowsTheServersErrorForAWrongOne() {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.et_mobile, "9876500002")
        login.tap(R.id.tv_login)
        // Only the mobile is filled, so the empty-password check stops the login before any
        // request is sent.
        awaitToast(string(R.string.empty_password_error_message))

        login.type(R.id.et_password, "wrong")
        login.tap(R.id.tv_login)
        awaitToast("Invalid user id or password")
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun forgotPasswordSendsItToAKnownMobileAndChecksTheNumber() {
        val login = launch(LoginActivity::class.java)
        login.tap(R.id.tv_forgot_password)
        // The forgot-password dialog is shown under the tag "ViewReceiptDialog".
        val dialog = login.supportFragmentManager.findFragmentByTag("ViewReceiptDialog") as DialogFragment
        val view = dialog.view!!

        view.findViewById<TextView>(R.id.et_mobile).text = "98765"
        tap(view.findViewById(R.id.tv_send))
        // A five-digit number is refused locally with the invalid email message.
        awaitToast(string(R.string.invalid_email_error_message))

        view.findViewById<TextView>(R.id.et_mobile).text = "9876500002"
        tap(view.findViewById(R.id.tv_send))
        awaitToast("Your password has been sent to your registered mobile number")
        // After a successful send the dialog dismisses itself.
        assertFalse(dialog.isAdded)
    }

    @Test
    fun dashboardShowsBalanceServicesAndNewsAndItsTabs() {
        val main = logIn()
        // The balance is shown after the Rs string with two decimals, so 5000 becomes "5000.00".
        await("the balance") { main.text(R.id.tv_balance) == string(R.string.Rs) + "5000.00" }
        val services = main.findViewById<RecyclerView>(R.id.rv_active_services)
        await("the services") { services.adapter?.itemCount == 10 }
        await("the news") { main.text(R.id.txt_tag_line) == "Recharge and bill payments are open around the clock. See this week's offers" }
        main.tap(R.id.txt_tag_line)
        assertEquals("https://service.example/offers/", shadowOf(main).nextStartedActivity.dataString)
        api.state.findMember("9876500002")!!.Balance = 4200.0
        main.tap(R.id.iv_refresh_balance)
        await("the refreshed balance") { main.text(R.id.tv_balance) == string(R.string.Rs) + "4200.00" }

        // Measuring and laying out the list makes it create its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        services.measure(0, 0)
        services.layout(0, 0, 1000, 2000)
        val tile = services.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Mobile", tile.text(R.id.service_name))
        tap(tile.findViewById<View>(R.id.ll_list_item))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(OperatorActivity::class.java.name, next.component!!.className)
        // The first tile opens the operator screen with SERVICE set to "MOBILE".
        assertEquals("MOBILE", next.getStringExtra("SERVICE"))

        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        listOf(HomeFragment::class.java, ReportsFragment::class.java, ComplaintsFragment::class.java,
            SupportFragment::class.java, TopUpFragment::class.java).forEachIndexed { index, fragment ->
            tabs.getTabAt(index)!!.select()
            // Each tab's text is also the tag its fragment is added under and the text of the
            // header.
            val tag = tabs.getTabAt(index)!!.text.toString()
            await("the $tag tab") { main.supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
            assertTrue(fragment.isInstance(main.supportFragmentManager.findFragmentByTag(tag)))
            assertEquals(tag, main.text(R.id.header))
        }

        // With no active network the refresh fails at once, and the screen must not be left
        // showing progress or ignoring touches.
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.tap(R.id.iv_refresh_balance)
        awaitToast(string(R.string.internet_failure))
        assertFalse(main.progressBar.isShown)
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun aDashboardOpenedAgainListsTheCirclesOnceAndLoadsWhileAnotherTabShows() {
        logIn()
        // The first dashboard fills the shared circle list.
        await("the circles") { AppConstant.circleList.size > 1 }
        // The held latch blocks the single request thread, so the second dashboard's requests wait
        // while the tab changes.
        val held = holdRequests()
        val again = launch(MainActivity::class.java)
        val tabs = again.findViewById<TabLayout>(R.id.tabLayout)
        tabs.getTabAt(1)!!.select()
        // Selecting Reports removes the Home fragment while its replies are still pending.
        await("the Reports tab") { again.supportFragmentManager.findFragmentByTag("Home") == null }
        held.countDown()
        await("the news") { again.text(R.id.txt_tag_line).startsWith("Recharge and bill payments") }
        assertEquals(listOf("Select Circle") + api.state.circles.map { it.CircleName }, AppConstant.circleList.map { it.CircleName })

        tabs.getTabAt(0)!!.select()
        // Going back to Home still loads all ten services.
        await("the services") { again.findViewById<RecyclerView>(R.id.rv_active_services)?.adapter?.itemCount == 10 }
    }

    @Test
    fun drawerOpensEachScreenAndLogsOut() {
        val main = logIn()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The create-retailer item stays hidden for this member.
        assertFalse(menu.findItem(R.id.nav_create_retailer).isVisible)
        mapOf(R.id.nav_transaction_report to RechargeHistoryAct::class.java,
            R.id.nav_cashout_registration to CashoutRegistrationActivity::class.java,
            R.id.nav_cashout_summary to CashoutSummaryActivity::class.java,
            R.id.nav_change_password to ChangePasswordActivity::class.java).forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        menu.performIdentifierAction(R.id.nav_log_out, 0)
        // Logging out asks for confirmation, and only the positive button goes ahead.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Logging out leaves USER_ID and MOBILE as empty strings.
        assertEquals("", main.getFromPrefs(AppConstant.USER_ID))
        assertEquals("", main.getFromPrefs(AppConstant.MOBILE))
    }

    @Test
    fun changePasswordLetsOnlyTheNewPasswordLogIn() {
        logIn()
        val screen = launch(ChangePasswordActivity::class.java)
        screen.type(R.id.et_old_password, "ravi@123")
        screen.type(R.id.et_new_password, "ravi@456")
        screen.type(R.id.et_confirm_password, "ravi@654")
        screen.tap(R.id.tv_change_password)
        // A confirm field that differs from the new password is refused locally.
        awaitToast(string(R.string.no_match_pass_error_message))

        screen.type(R.id.et_confirm_password, "ravi@456")
        screen.tap(R.id.tv_change_password)
        // A successful change logs the member out and returns to the login screen.
        assertTrue(follow(screen) is LoginActivity)
        assertEquals("", screen.getFromPrefs(AppConstant.USER_ID))

        val login = launch(LoginActivity::class.java)
        login.type(R.id.et_mobile, "9876500002")
        login.type(R.id.et_password, "ravi@123")
        login.tap(R.id.tv_login)
        awaitToast("Invalid user id or password")
        assertTrue(logIn(password = "ravi@456") is MainActivity)
    }

    @Test
    fun supportTabShowsTheCompanyContact() {
        val main = logIn()
        // Tab index 3 is the Support tab, following the order checked in the dashboard test.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        await("the contact") { main.findViewById<TextView>(R.id.tv_email)?.isShown == true }
        assertEquals("Simply write to us on support@ralvavia.example", main.text(R.id.tv_email))
        assertEquals("Call us on 18001234567", main.text(R.id.tv_mobile))
    }

    @Test
    fun registerAddsAMemberWhoCanLogInAndRefusesATakenMobile() {
        // Registration is called through the request interface directly, with no screen involved.
        val api = AppApiHelper().requestInterface
        // blockingFirst waits on the test thread for the reply.
        val reply = api.register("Register", "Asha", "Verma", "asha@example.in", "9811122233", "asha@123").blockingFirst()
        assertEquals("0", reply.Status)
        assertTrue(reply.MemberID!!.startsWith("RT"))
        assertEquals("RT1003", logIn("9811122233", "asha@123").getFromPrefs(AppConstant.USER_ID))

        val again = api.register("Register", "Asha", "Verma", "asha@example.in", "9811122233", "other").blockingFirst()
        // A mobile number that is already registered gets Status "1" and an error description
        // instead of a member id.
        assertEquals("1", again.Status)
        assertEquals("This mobile number is already registered", again.errorDescription)
    }
}
