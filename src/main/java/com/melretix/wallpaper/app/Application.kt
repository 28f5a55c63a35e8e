/*
 * Initializes Firebase when the process starts and keeps one shared interstitial ad in the
 * companion object, so any screen can load it and later show it. loadInter stores the ad once
 * loading succeeds. showInter shows the stored ad if there is one and clears it once it is
 * displayed, so each loaded ad appears at most once and another loadInter is needed before the
 * next show.
 */
package com.melretix.wallpaper.app

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.FirebaseApp

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
    }

    companion object {
        /**
         * Process-wide slot for the loaded ad; null means none is ready, and then showInter does
         * nothing because of the safe calls.
         */
        private var mInterstitialAd: InterstitialAd? = null
        fun showInter(context: AppCompatActivity) {
            // The callback is attached just before showing so that clearing the slot happens for
            // this ad only.
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                }

                // An interstitial can only be shown once
                override fun onAdShowedFullScreenContent() {
                    mInterstitialAd = null
                }
            }
            mInterstitialAd?.show(context)
        }

        fun loadInter(context: Context, id: String) {
            InterstitialAd.load(
                context,
                id,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // A failed load does not touch the field, so it keeps whatever value it
                        // held before.
                        mInterstitialAd = interstitialAd
                    }
                }
            )
        }
    }
}
