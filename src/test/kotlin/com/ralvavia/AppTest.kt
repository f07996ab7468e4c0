package com.ralvavia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.activity.LoginActivity
import com.ralvavia.activity.MainActivity
import com.ralvavia.util.network.ApiEndPoint
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInApi
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the app's screens against the stand-in API. The stand-in is started once, and the app is
 * pointed at it before the first screen is made, since ApiClient reads its address once; each
 * test starts from the stand-in's data file and from no saved member.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val api: StandInApi by lazy {
            StandInApi().start().also {
                ApiEndPoint.ENDPOINT_SERVER_MAIN = it.rootUrl
                ApiEndPoint.ENDPOINT_SERVER_BASE = it.rootUrl + StandInApi.API_PATH
            }
        }
    }

    /** What the app let fall through to RxJava's error hook, which on a device ends the app. */
    private val crashes = mutableListOf<Throwable>()

    @After
    fun appDidNotCrash() {
        if (crashes.isNotEmpty()) throw AssertionError("The app crashed", crashes.first())
    }

    @Before
    fun startFresh() {
        api.reset()
        // The app keeps the circles for the whole process; each test is a new process here.
        AppConstant.circleList.clear()
        // The app's requests go out one at a time, in the order made, so a reply cannot overtake an
        // earlier one's, and a test can hold them back (holdRequests).
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.single() }
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Idles the main looper, a little of its clock at a time, until the condition holds. */
    fun await(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /**
     * Holds back the app's requests, which go out one at a time on one thread (see startFresh),
     * until the returned latch is counted down, so that the user can act while they are in flight.
     */
    fun holdRequests(): CountDownLatch = CountDownLatch(1).also { held ->
        Schedulers.single().scheduleDirect { held.await(20, TimeUnit.SECONDS) }
    }

    /** Waits until the requests made so far are answered, and lets the app take the replies. */
    fun awaitReplies() {
        CountDownLatch(1).also { done -> Schedulers.single().scheduleDirect { done.countDown() } }.await(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in through the login screen, as the user does, and returns the dashboard it opens. */
    fun logIn(mobile: String = "9876500002", password: String = "ravi@123"): MainActivity {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.et_mobile, mobile)
        login.type(R.id.et_password, password)
        login.tap(R.id.tv_login)
        return follow(login) as MainActivity
    }

    /** Selects the dashboard's tab, taps its entry once shown, and brings up the screen it opens. */
    fun MainActivity.fromTab(tab: Int, entry: Int): Activity {
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        await("the tab's entry") { findViewById<View>(entry) != null }
        tap(entry)
        return follow(this)
    }

    /** Taps the drawer's item and brings up the screen it opens. */
    fun MainActivity.fromDrawer(item: Int): Activity {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return follow(this)
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

    /** Waits for the activity to start another, and brings that one up. */
    fun follow(from: Activity): Activity {
        var next: Intent? = null
        await("a screen to be started from ${from.javaClass.simpleName}") {
            next = shadowOf(from).nextStartedActivity
            next != null
        }
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(next!!.component!!.className) as Class<Activity>, next!!)
    }

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.tap(id: Int) = tap(findViewById<View>(id))

    fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The text views under the view, in their order. */
    fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The fragment the screen holds under the tag, once its view is made. */
    fun FragmentActivity.shown(tag: String): Fragment {
        await("the fragment \"$tag\"") { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    /** What the spinner lists, as its items show (a bank pojo by its name). */
    fun Activity.labels(spinner: Int): List<String> =
        findViewById<Spinner>(spinner).let { s -> (0 until s.count).map { s.getItemAtPosition(it).toString() } }

    /**
     * Picks the spinner's item labelled so, once listed, as the user does, and waits for the
     * layout that tells the app of it, as on a device.
     */
    fun Activity.choose(spinner: Int, label: String) {
        val view = findViewById<Spinner>(spinner)
        fun position() = labels(spinner).indexOf(label)
        await("\"$label\" to be listed") { position() >= 0 }
        val position = position()
        view.setSelection(position)
        await("\"$label\" to be chosen") { view.selectedView?.let(view::getPositionForView) == position }
    }

    /** Taps the date field and picks the date in the date picker it opens. */
    fun Activity.pickDate(field: Int, date: LocalDate) {
        tap(field)
        val picker = fragmentManager.findFragmentByTag("datepicker") as DatePickerDialog
        assertFalse("the picker offers $date", picker.isOutOfRange(date.year, date.monthValue - 1, date.dayOfMonth))
        picker.onDayOfMonthSelected(date.year, date.monthValue - 1, date.dayOfMonth)
        tap(picker.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok))
    }

    fun awaitToast(text: String) = await("the message \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
