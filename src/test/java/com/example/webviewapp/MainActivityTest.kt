/*
 * Calls MainActivity's WebView client directly after a real launch and checks its effects: links
 * handed to other apps, scripts injected into pages, the overlay's timing on the main looper,
 * Back, and the push SDK's settings. RecordingWebView's list of every loadUrl lets injected
 * scripts be counted.
 */
package com.example.webviewapp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MainActivityTest {
    private val startUrl = "https://www.shop.example/?isAndroidDevice=1"
    /**
     * JUnit makes a new instance per test, so every test gets its own freshly launched activity.
     */
    private val activity = launch()
    private val webView = activity.findViewById<WebView>(R.id.wb_Webview)
    private val web = Shadow.extract<RecordingWebView>(webView)
    private val client = web.webViewClient

    private fun overlayShows() =
        activity.findViewById<View>(R.id.fl_data_loading).visibility == View.VISIBLE

    /**
     * Moves the paused main looper's clock forward by millis, running every task that comes due by
     * then.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun opensShopWithScriptsOnAndOverlayShown() {
        assertEquals(startUrl, web.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertTrue(overlayShows())
    }

    @Test
    fun handsEachListedLinkToAnotherApp() {
        val words = listOf("whatsapp", "youtube", "instagram", "facebook", "twitter", "telegram", "+90", "ticimax")
        val urls = words.map { "https://link.example/$it" } + "mailto:info@shop.example" + "tel:05550000000"
        web.loaded.clear()
        for (url in urls) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url))
            // nextStartedActivity removes the intent it returns, so each pass checks the one this
            // URL started.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(url, Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse(url), started.data)
        }
        assertEquals(emptyList<String>(), web.loaded)
    }

    @Test
    fun linkWithNoAppToTakeItDoesNotCrash() {
        // With this on, startActivity throws ActivityNotFoundException when nothing resolves the
        // intent, so the test needs the client to catch it.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:05550000000"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun keepsOtherLinksAndShowsOverlay() {
        // Finishing the page and waiting first hides the overlay, so the final assertion shows
        // that the override call itself brought it back.
        client.onPageFinished(webView, startUrl)
        idle(100)
        assertFalse(overlayShows())
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.shop.example/Sepetim.aspx"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(overlayShows())
    }

    @Test
    fun finishedPageHidesOverlayAfter100Ms() {
        client.onPageFinished(webView, startUrl)
        idle(99)
        assertTrue(overlayShows())
        idle(1)
        assertFalse(overlayShows())
    }

    @Test
    fun tidiesEachFinishedPage() {
        web.loaded.clear()
        client.onPageFinished(webView, "https://www.shop.example/UyeGiris.aspx")
        val scripts = web.loaded
        assertTrue(scripts.all { it.startsWith("javascript:") })
        for (part in listOf(
            "$('#footer').hide();",
            "$('body').append('<div",
            "#divFacebookLoginContainer').hide();",
            "#divGoogleLoginContainer').hide();",
            "$('#cerekKullanimUyari').hide();"
        )) {
            assertEquals(part, 1, scripts.count { it.contains(part) })
        }
        assertEquals(4, Regex("width: 25%;").findAll(scripts.single { it.contains("append") }).count())
    }

    @Test
    fun errorPageReloadsStartUrlAndKeepsOverlay() {
        web.loaded.clear()
        client.onPageFinished(webView, "https://www.shop.example/SystemError.aspx?aspxerrorpath=/")
        // The start URL must be the last load, after any scripts; idling 1000 ms shows that no
        // delayed hide follows.
        assertEquals(startUrl, web.loaded.last())
        idle(1000)
        assertTrue(overlayShows())
    }

    @Suppress("DEPRECATION")
    @Test
    fun backWalksHistoryThenFinishes() {
        // With two history entries, the first Back goes back one page and leaves nothing to go
        // back to, so the second finishes the activity.
        web.pushEntryToHistory(startUrl)
        web.pushEntryToHistory("https://www.shop.example/Sepetim.aspx")
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun handsPushSdkItsSettings() {
        // The OneSignal stub only stores its arguments, so these read back what MainActivity
        // passed at launch.
        assertEquals(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.logCatLevel)
        assertSame(activity, OneSignal.context)
        assertEquals("YOUR_ONESIGNAL_APP_ID", OneSignal.appId)
    }
}
