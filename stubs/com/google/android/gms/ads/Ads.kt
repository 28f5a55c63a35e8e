// Stand-in for Google Mobile Ads (play-services-ads, not served here): an ad service is not
// rebuilt. Only the members the app calls; no network. A load with an empty ad unit id reports
// onAdFailedToLoad; any other id delivers an ad on the main thread, whose show() reports shown and
// then dismissed, as if closed at once, or fails to show when the activity is not resumed. AdView
// is a plain view of the banner's size.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

/** What InterstitialAd and AppOpenAd share. */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        val callback = fullScreenContentCallback
        if ((activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == false) {
            callback?.onAdFailedToShowFullScreenContent(AdError(3, "The app is not in the foreground", "stub"))
            return
        }
        callback?.onAdShowedFullScreenContent()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun <T> load(adUnitId: String, callback: AdLoadCallback<T>, ad: () -> T) {
            Handler(Looper.getMainLooper()).post {
                if (adUnitId.isEmpty()) callback.onAdFailedToLoad(LoadAdError(1, "Empty ad unit id", "stub"))
                else callback.onAdLoaded(ad())
            }
        }
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId = ""
    private var adSize = AdSize.BANNER

    fun setAdSize(size: AdSize) {
        adSize = size
        requestLayout()
    }

    /**
     * Does nothing in this stub, unlike the real AdView, which requests and shows a banner.
     */
    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }
}
