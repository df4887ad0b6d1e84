/*
 * Appends before delegating, so lastLoadedUrl still works; the list keeps duplicates and order,
 * and tests clear it to count only later loads.
 */
package com.example.webviewapp

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Robolectric's WebView keeps only the last URL; this shadow keeps every URL handed to loadUrl. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loaded = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String) {
        loaded += url
        super.loadUrl(url)
    }
}
