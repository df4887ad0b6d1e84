/*
 * Launches the app as a launcher would; the shared launch() also builds the activity that
 * MainActivityTest checks.
 */
package com.example.webviewapp

import android.app.Activity
import android.view.View
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric (the README's start command): it launches the activity that the
 * manifest names for the launcher, and prints the URL the WebView loaded and whether the overlay shows.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val activity = launch()
        println("WebView loaded: " + shadowOf(activity.findViewById<WebView>(R.id.wb_Webview)).lastLoadedUrl)
        println("Loading overlay shows: " +
                (activity.findViewById<View>(R.id.fl_data_loading).visibility == View.VISIBLE))
    }
}

/** Resolves the launcher intent from the manifest, creates that activity and runs it to resumed. */
fun launch(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    // The !! fails the start at once if the manifest declares no launcher activity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    // Taking the class from the resolved component means a changed launcher entry in the manifest
    // needs no edit here.
    val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    // setup() takes the activity through create, start and resume; the cast throws if the launcher
    // activity isn't MainActivity.
    return Robolectric.buildActivity(activityClass, intent).setup().get() as MainActivity
}
