/*
 * The start command (see README): starts the stand-in API, points the app at it, launches the
 * manifest's launcher activity in Robolectric, the app's host here, and follows the app from
 * screen to screen, printing what each one shows, until a screen waits for the user.
 */
package com.ralvavia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralvavia.util.network.ApiEndPoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInApi
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val api = StandInApi().start()
        ApiEndPoint.ENDPOINT_SERVER_MAIN = api.rootUrl
        ApiEndPoint.ENDPOINT_SERVER_BASE = api.rootUrl + StandInApi.API_PATH
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Up to ten seconds of the app's clock to talk to the stand-in and move on.
            var next: Intent? = null
            for (step in 1..200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                next = shadowOf(activity).nextStartedActivity
                if (next != null) break
                Thread.sleep(10)
            }
            println("\n== ${type.simpleName} ==")
            show(activity.findViewById(android.R.id.content), "")
            intent = next
        }
        println("\n(waiting for the user)")
        api.stop()
    }

    /** Prints each shown view that has an id or text: its id and what it shows. */
    private fun show(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id > 0 && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else ""
        val shows = when (view) {
            is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() }?.let { "\"$it\"" },
                view.hint?.let { "(hint: $it)" }).joinToString(" ")
            is ImageView -> if (view.drawable != null) "(image)" else ""
            else -> ""
        }
        if (id.isNotEmpty() || shows.isNotEmpty()) println("$indent${if (id.isEmpty()) view.javaClass.simpleName else id} $shows")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
