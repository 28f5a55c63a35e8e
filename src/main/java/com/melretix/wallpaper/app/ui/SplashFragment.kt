/*
 * Runs at startup. It loads Firebase Remote Config, copies three ad unit ids into the shared view
 * model, then loads and shows one full-screen ad before handing control to MainActivity.initHome.
 * The "isOpenAd" flag picks either an app-open ad or an interstitial. Both paths attach a
 * FullScreenContentCallback, so navigation waits for the ad to be dismissed, and a failure to load
 * or show skips straight to initHome.
 */
package com.melretix.wallpaper.app.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import com.melretix.wallpaper.app.MainActivity
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.databinding.FragmentSplashBinding
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class SplashFragment() : ModelFragment(R.layout.fragment_splash) {

    lateinit var binding: FragmentSplashBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        val remote = com.google.firebase.ktx.Firebase.remoteConfig
        // Defaults come from the XML resource, so the getString and getBoolean calls below still
        // return values when a fetch has never succeeded.
        remote.setDefaultsAsync(R.xml.remote_config_defaults)
        remote.setConfigSettingsAsync(remoteConfigSettings { fetchTimeoutInSeconds = 1000 })
        // This is a complete listener, not a success listener, so it also runs when the fetch
        // fails, using activated or default values. Binding it to the activity removes it once
        // that activity stops.
        remote.fetchAndActivate().addOnCompleteListener(requireActivity()) {
            // The banner unit is stored for other screens and is not used here.
            getViewModel().banner = remote.getString("banner")
            getViewModel().inter = remote.getString("inter")
            getViewModel().open = remote.getString("open")
            val activity = requireActivity() as MainActivity
            // Home is opened after the interstitial is dismissed or when it fails to load or show.
            val callback = object : InterstitialAdLoadCallback() {
                // The ad is shown as soon as it loads, so the splash screen stays until it is
                // dismissed.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            // Nothing happens when the ad appears; only dismissal or a show
                            // failure moves on to home.
                            override fun onAdShowedFullScreenContent() {
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                activity.initHome()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                activity.initHome()
                            }
                        }
                    interstitialAd.show(requireActivity())
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    activity.initHome()
                }
            }
            // Only the interstitial branch uses this request, because the app-open load builds its
            // own.
            val adRequest = AdRequest.Builder().build()
            Log.e("tr", "open " + getViewModel().open)
            // "isOpenAd" chooses the app-open ad with the "open" unit. Otherwise the interstitial
            // loads with the "inter" unit. Either way, initHome runs after dismissal or a failure to
            // load or show.
            if (remote.getBoolean("isOpenAd")) {
                // The app-open ad is requested in portrait orientation only, with the unit id
                // copied from the "open" key above.
                AppOpenAd.load(
                    requireContext(),
                    getViewModel().open,
                    AdRequest.Builder().build(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    object : AppOpenAd.AppOpenAdLoadCallback() {
                        override fun onAdLoaded(ad: AppOpenAd) {
                            super.onAdLoaded(ad)
                            ad.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdShowedFullScreenContent() {
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        activity.initHome()
                                    }

                                    override fun onAdDismissedFullScreenContent() {
                                        activity.initHome()
                                    }
                                }
                            ad.show(requireActivity())
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // With no app-open ad available, the user goes straight to home
                            // without waiting.
                            super.onAdFailedToLoad(loadAdError)
                            Log.e("tr", "error up")
                            activity.initHome()
                        }
                    }
                )
            } else {
                InterstitialAd.load(requireContext(), getViewModel().inter, adRequest, callback)
            }
        }
    }
}
