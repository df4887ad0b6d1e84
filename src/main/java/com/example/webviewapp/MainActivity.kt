/*
 * Hosts a single shop website in a WebView, sends selected links to outside apps, reshapes each
 * finished page by running jQuery snippets in it, and starts push notifications. onCreate fixes
 * the call order: the start URL is set first because the WebView setup reads it to load the first
 * page, and the push SDK is set up after that. The start URL and the push app id are file-level
 * lateinit values that other code in the package can read once onCreate has run. A loading overlay
 * is shown when an in-app navigation begins and hidden shortly after a page finishes. Back presses
 * walk the WebView history before leaving the activity.
 */
package com.example.webviewapp

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.onesignal.OneSignal

/**
 * Read by the WebView setup and by the error-page reload; reading it before variables() runs
 * throws UninitializedPropertyAccessException.
 */
lateinit var siteUrl: String

/**
 * Assigned only inside oneSignalSettings, just before it is passed to the push SDK.
 */
lateinit var ONESIGNAL_APP_ID: String

class MainActivity : AppCompatActivity() {

    /**
     * The order of the three calls matters: webViewClient() loads siteUrl, so variables() must run
     * first or the lateinit read throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        variables()
        webViewClient()
        oneSignalSettings()
    }

    /**
     * Sets the start URL with the isAndroidDevice=1 query flag, the same flag every injected
     * bottom-menu link carries.
     */
    fun variables() {
        siteUrl = "https://www.shop.example/?isAndroidDevice=1"
    }

    /**
     * Applies WebView settings, loads the start page, then installs the client that routes links
     * and post-processes pages. JavaScript must be on for the javascript: snippets injected after
     * each page finishes, and file and content access let the page reach file: and content: URIs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun webViewClient() {

        // This plain client is replaced by the anonymous client assigned after loadUrl below.
        findViewById<WebView>(R.id.wb_Webview).webViewClient = WebViewClient()
        val webSettings: WebSettings = findViewById<WebView>(R.id.wb_Webview).settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        findViewById<WebView>(R.id.wb_Webview).loadUrl(siteUrl)
        findViewById<WebView>(R.id.wb_Webview).webViewClient =
            object : WebViewClient() {
                // Social, phone, mail and platform links are handed to external apps
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    if (
                        url.contains("whatsapp")
                        || url.contains("youtube")
                        || url.contains("instagram")
                        || url.contains("facebook")
                        || url.contains("twitter")
                        || url.contains("telegram")
                        || url.contains("+90")
                        || url.contains("mailto:")
                        || url.contains("tel:")
                        || url.contains("ticimax")
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        // Returning true cancels the WebView load. When no installed app handles
                        // the URI, the link is dropped.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        return true
                    } else {
                        // Only in-app navigations show the overlay; onPageFinished hides it again.
                        if (BuildConfig.LOADING_BAR) {
                            findViewById<FrameLayout>(R.id.fl_data_loading).visibility =
                                View.VISIBLE
                        }
                    }
                    // Returning false lets the WebView load the URL itself.
                    return false
                }

                // Runs after each page load and injects scripts through javascript: URLs, which
                // execute in the current page and rely on it defining jQuery's $, plus translateIt
                // and globalModel where those are used. Which snippets run is fixed at build time
                // by BuildConfig flags.
                override fun onPageFinished(view: WebView?, url: String?) {
                    val footerHideJs: String
                    val bottomMenuJs: String
                    val facebookLoginContainerHideJs: String
                    val googleLoginContainerHideJs: String
                    val cookieNotifyJs: String

                    // Waits for document ready before hiding the element with id footer.
                    if (BuildConfig.FOOTER_HIDE) {
                        footerHideJs = "javascript: var FooterHideJs = " +
                                "$(document).ready(function () {" +
                                "$('#footer').hide();" +
                                "});"
                        findViewById<WebView>(R.id.wb_Webview).loadUrl(footerHideJs)
                    }
                    // Appends a fixed four-item bar (home, favorites, cart, member login) to the
                    // body on every finished page. Its labels come from the page's translateIt,
                    // and every link keeps the isAndroidDevice=1 flag.
                    if (BuildConfig.SHOW_BOTTOM_MENU) {
                        if (BuildConfig.CUSTOM_BOTTOM_MENU_COLOR) {
                            bottomMenuJs = "javascript: var BottomMenuJs = $('body').append('<div " +
                                    "style=\"float: left; width: 100%; position: fixed; bottom: 0; left: 0; right: 0;" +
                                    " z-index:998; background: #fff;border-top: 1px solid #cecece;display: block;\"> <ul" +
                                    " style=\"margin: 0;list-style: none;\"> <li class=\"homeC\" style=\"float: left;" +
                                    "width: 25%;\"> <a href=\"/?isAndroidDevice=1\" " +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px " +
                                    "0;color: #000000;position: relative;height: 49px;\"><i class=\"fa fa-home\"" +
                                    " style=\"display: block;margin: 0 auto 3px;font-size: 18px;\" ></i><span>'+translateIt" +
                                    "(\"GlobalMasterPage_Anasayfa\")+'</span></a> </li> <li class=\"favoC\"" +
                                    " style=\"float: left;width: 25%;\"> <a" +
                                    " href=\"/Hesabim.aspx#/Favorilerim/?isAndroidDevice=1\" " +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px 0;" +
                                    "color: #000000;position: relative;height: 49px;\" ><i class=\"fa fa-heart\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\" ></i><span>'+translateIt" +
                                    "(\"Favorilerim_Baslik\")+'</span><div class=\"favNum\"></div></a> </li> " +
                                    "<li class=\"cartC\" style=\"float: left;width: 25%;\"> <a " +
                                    "href=\"/Sepetim.aspx?isAndroidDevice=1\" " +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px 0;" +
                                    "color: #000000;position: relative;height: 49px;\" ><i " +
                                    "class=\"fa fa-shopping-cart\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\" ></i><span>'+translateIt" +
                                    "(\"GlobalMasterPage_Sepetim\")+'</span></a> </li> <li class=\"welcC\" style=\"float: left;" +
                                    "width: 25%;\"> <a href=\"/UyeGiris.aspx?isAndroidDevice=1\"" +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px 0;" +
                                    "color: #000000;position: relative;height: 49px;\"><i class=\"fa fa-user\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\"></i><span>'+translateIt" +
                                    "(\"GlobalMasterPage_MobilUyeGirisi\")+'</span></a> </li> </ul> " +
                                    "</div>')"
                            findViewById<WebView>(R.id.wb_Webview).loadUrl(bottomMenuJs)
                        } else {
                            // Differs from the custom-colour branch only in writing the link
                            // colour as #000 instead of #000000, and the two render the same.
                            bottomMenuJs = "javascript: var BottomMenuJs = $('body').append('<div " +
                                    "style=\"float: left; width: 100%; position: fixed; bottom: 0; left: 0; right: 0; " +
                                    "z-index:998; background: #fff;border-top: 1px solid #cecece;display: block;\"> " +
                                    "<ul style=\"margin: 0;list-style: none;\"> <li class=\"homeC\" style=\"float: left;" +
                                    "width: 25%;\"> <a href=\"/?isAndroidDevice=1\" style=\"float: left;width: 100%;" +
                                    "text-align:center;font-size: 12px;padding: 5px 0;color: #000;position: relative;" +
                                    "height: 49px;\"><i class=\"fa fa-home\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\" ></i><span>'+translateIt" +
                                    "(\"GlobalMasterPage_Anasayfa\")+'</span></a> </li> <li class=\"favoC\" " +
                                    "style=\"float: left;width: 25%;\"> <a href=\"/Hesabim.aspx" +
                                    "#/Favorilerim/?isAndroidDevice=1\" style=\"float: left;width: 100%;text-align:center;" +
                                    "font-size: 12px;padding: 5px 0;color: #000;position: relative;height: 49px;\" >" +
                                    "<i class=\"fa fa-heart\" style=\"display: block;margin: 0 auto 3px;font-size: " +
                                    "18px;\" ></i><span>'+translateIt(\"Favorilerim_Baslik\")+'</span><div " +
                                    "class=\"favNum\"></div></a> </li> <li class=\"cartC\" style=\"float: left;width: " +
                                    "25%;\"> <a href=\"/Sepetim.aspx?isAndroidDevice=1\" " +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px 0;" +
                                    "color: #000;position: relative;height: 49px;\" ><i class=\"fa fa-shopping-cart\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\" ></i><span>" +
                                    "'+translateIt(\"GlobalMasterPage_Sepetim\")+'</span></a> </li> <li class=\"welcC\" " +
                                    "style=\"float: left;width: 25%;\"> <a href=\"/UyeGiris.aspx?isAndroidDevice=1\"" +
                                    "style=\"float: left;width: 100%;text-align:center;font-size: 12px;padding: 5px 0;" +
                                    "color: #000;position: relative;height: 49px;\"><i class=\"fa fa-user\" " +
                                    "style=\"display: block;margin: 0 auto 3px;font-size: 18px;\"></i><span>'+translateIt" +
                                    "(\"GlobalMasterPage_MobilUyeGirisi\")+'</span></a> </li> </ul> " +
                                    "</div>')"
                            findViewById<WebView>(R.id.wb_Webview).loadUrl(bottomMenuJs)
                        }
                    }
                    // One flag gates three snippets: the Facebook and Google login containers,
                    // each hidden only when the page's globalModel.isAndroidDevice is truthy, and
                    // the cookie notice below.
                    if (BuildConfig.FACEBOOK_LOGIN_HIDE) {
                        facebookLoginContainerHideJs =
                            "javascript: var socialMediaLoginContainerHideJs = $(document).ready(" +
                                    "function() { if (globalModel.isAndroidDevice) { $('.socialMediaLoginButtons" +
                                    " #divFacebookLoginContainer').hide();}});"
                        findViewById<WebView>(R.id.wb_Webview).loadUrl(
                            facebookLoginContainerHideJs
                        )

                        // This one hides the Google container.
                        googleLoginContainerHideJs =
                            "javascript: var facebookLoginContainerHideJs = $(document).ready(" +
                                    "function() { if (globalModel.isAndroidDevice) { $('.socialMediaLoginButtons" +
                                    " #divGoogleLoginContainer').hide();}});"
                        findViewById<WebView>(R.id.wb_Webview).loadUrl(
                            googleLoginContainerHideJs
                        )

                        // Hides the element with id cerekKullanimUyari once the document is ready;
                        // it runs only when FACEBOOK_LOGIN_HIDE is set.
                        cookieNotifyJs = "javascript: var CookieNotifyJs = $(document).ready(" +
                                "function () {$('#cerekKullanimUyari').hide();" +
                                "});"
                        findViewById<WebView>(R.id.wb_Webview).loadUrl(cookieNotifyJs)
                    }

                    // The !! throws NullPointerException if the callback passes a null url.
                    // Landing on SystemError.aspx reloads the start URL instead of hiding the
                    // overlay, so the overlay is left as it is until the reloaded page finishes.
                    if (url!!.contains("SystemError.aspx")) {
                        findViewById<WebView>(R.id.wb_Webview).loadUrl(siteUrl)
                    } else {
                        // Hide the loading overlay shortly after the page is done
                        Handler().postDelayed({
                            findViewById<FrameLayout>(R.id.fl_data_loading).visibility = View.GONE
                        }, 100)
                    }
                }
            }

    }

    /**
     * Pressing back steps through the WebView's history first. Only when there is no earlier page
     * does the default behaviour close the activity.
     */
    @Suppress("DeprecatedCallableAddReplaceWith")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        if (findViewById<WebView>(R.id.wb_Webview).canGoBack()) {
            findViewById<WebView>(R.id.wb_Webview).goBack()
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Sets the app id, initializes the push SDK with this activity as context, and only then
     * passes the id with setAppId.
     */
    fun oneSignalSettings() {
        ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
        // Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)
        // OneSignal Initialization
        OneSignal.initWithContext(this)
        OneSignal.setAppId(ONESIGNAL_APP_ID)
    }

}
