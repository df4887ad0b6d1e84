// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal), which no registry here serves.
// It holds only what MainActivity calls, keeps what it is given and sends nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    enum class LOG_LEVEL { NONE, VERBOSE }

    var logCatLevel = LOG_LEVEL.NONE
        private set
    var visualLevel = LOG_LEVEL.NONE
        private set
    var context: Context? = null
        private set
    var appId: String? = null
        private set

    fun setLogLevel(logCatLevel: LOG_LEVEL, visualLevel: LOG_LEVEL) {
        this.logCatLevel = logCatLevel
        this.visualLevel = visualLevel
    }

    /**
     * Only stores the context, whereas OneSignal's real initWithContext starts the SDK.
     */
    fun initWithContext(context: Context) {
        this.context = context
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }
}
