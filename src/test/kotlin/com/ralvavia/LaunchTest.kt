/*
 * Checks that the manifest's launcher is the splash activity and that launching it shows the logo.
 */
package com.ralvavia

import com.ralvavia.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LaunchTest : AppTest() {

    @Test
    fun theManifestsLauncherIsTheSplashAndItsScreenShows() {
        val app = RuntimeEnvironment.getApplication()
        // The package manager builds this intent from the manifest, so without a launcher entry
        // the !! fails the test.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)

        val splash = launch(SplashActivity::class.java, launcher)
        assertTrue(splash.findViewById<android.view.View>(R.id.iv_logo).isShown)
    }
}
