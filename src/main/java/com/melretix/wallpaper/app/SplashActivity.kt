/*
 * Launch screen that shows one full-screen ad before opening MainActivity. Once the remote config
 * fetch completes, the isOpenAd flag chooses between an app open ad using the "open" id and an
 * interstitial using the "inter" id. A failed load, a failed show or a dismissal each lead to
 * initHome. initHome starts MainActivity and finishes the splash, so back does not return to it.
 */
package com.melretix.wallpaper.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melretix.wallpaper.app.databinding.FragmentSplashBinding
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

class SplashActivity : AppCompatActivity() {
    lateinit var binding: FragmentSplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ads are initialized before any load call below.
        MobileAds.initialize(this) {}

        binding = FragmentSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        var remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
        })

        // Runs on success or failure, since the task is not checked, so a failed fetch falls back
        // to the XML defaults or to previously activated values.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                var inter = remoteConfig.getString("inter")
                var open = remoteConfig.getString("open")
                // getBoolean returns false when the key has no value, so in that case the
                // interstitial path is taken.
                if (remoteConfig.getBoolean("isOpenAd")) {
                    AppOpenAd.load(
                        this,
                        open,
                        AdRequest.Builder().build(),
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        object : AppOpenAd.AppOpenAdLoadCallback() {
                            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                                // The callback is set before show so that dismissal or a failed
                                // show still moves on to the main screen.
                                appOpenAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        initHome()
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        initHome()
                                    }
                                }
                                appOpenAd.show(this@SplashActivity)
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                initHome()
                            }
                        }
                    )
                } else {
                    InterstitialAd.load(
                        this,
                        inter,
                        AdRequest.Builder().build(),
                        object : InterstitialAdLoadCallback() {
                            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                                // Continue to the main screen once the ad is closed
                                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        initHome()
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                        initHome()
                                    }

                                    // Nothing happens on show, since navigation waits for
                                    // dismissal.
                                    override fun onAdShowedFullScreenContent() {
                                    }
                                }
                                interstitialAd.show(this@SplashActivity)
                            }

                            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                                initHome()
                            }
                        }
                    )
                }

            }
    }

    /**
     * finish() takes the splash off the back stack, so back from MainActivity leaves the app
     * instead of returning here.
     */
    fun initHome() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

}
