/*
 * Hosts the main screen: a content area whose fragment is swapped by transactions, a navigation
 * drawer, and a bottom sheet holding FragmentShow for viewing one wallpaper. onCreate starts the
 * view model login, initializes ads and fetches remote config. Only when that fetch completes are
 * the ad unit ids copied into the view model and the drawer and first fragment set up through
 * initHome. The bottom sheet drives interstitials: expanding it loads one with the configured id,
 * and collapsing or hiding it shows the loaded ad. The chosen language is saved by setLang and
 * applied by attachBaseContext the next time the activity is created.
 */
package com.melretix.wallpaper.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.melretix.wallpaper.app.data.Wallpaper
import com.melretix.wallpaper.app.databinding.ActivityMainBinding
import com.melretix.wallpaper.app.ui.BaseViewModelFactory
import com.melretix.wallpaper.app.ui.FavoriteFragment
import com.melretix.wallpaper.app.ui.FragmentShow
import com.melretix.wallpaper.app.ui.HomeFragment
import com.melretix.wallpaper.app.ui.HomeViewModel
import com.melretix.wallpaper.app.ui.SettingsFragment
import com.melretix.wallpaper.app.ui.TextFragment
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.Locale

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var actionBarToggle: ActionBarDrawerToggle
    private lateinit var navView: NavigationView
    var fragmentBehavior: BottomSheetBehavior<View>? = null
    var fragmentShow: FragmentShow? = null
    /**
     * Lazy, so the provider is built on first use in onCreate, once the activity can own a view
     * model. The factory passes applicationContext, so the view model does not keep the activity.
     */
    val viewModel by lazy {
        ViewModelProvider(
            this,
            BaseViewModelFactory { HomeViewModel(applicationContext) })
                .get(HomeViewModel::class.java)
    }

    /**
     * The up button opens the drawer instead of going back. navView is assigned in initHome, which
     * is also where the up button is enabled.
     */
    override fun onSupportNavigateUp(): Boolean {
        drawerLayout.openDrawer(navView)
        return true
    }

    /**
     * The locale must be applied here, before resources are resolved. Without a saved choice it
     * uses the device language, e.g. "en" for en-US.
     */
    override fun attachBaseContext(newBase: Context) {
        // Preferences are read from newBase because this activity's own context is not attached
        // yet.
        val preferences = PreferenceManager.getDefaultSharedPreferences(newBase)
        val deviceLanguage: String = Locale.getDefault().language
        super.attachBaseContext(
            LocaleHelper.updateLocale(
                newBase,
                preferences.getString("current_app_locale", deviceLanguage)
            )
        )
    }

    /**
     * Only stores the choice and does not recreate the activity, so the new language appears at
     * the next attachBaseContext. Passing null removes the key, and the device language is used
     * from then on.
     */
    fun setLang(language: String?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.edit().putString("current_app_locale", language).apply()

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigationBarColor exists only from API 21, so the bar flags are set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            this.window.navigationBarColor = ContextCompat.getColor(this, R.color.black);
        }
        viewModel.login()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MobileAds.initialize(this) {}

        // The XML defaults let getString return values even when the fetch fails.
        var remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
        })
        // The listener runs on success and on failure, since the task result is not checked.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                viewModel.banner = remoteConfig.getString("banner")
                viewModel.inter = remoteConfig.getString("inter")
                viewModel.open = remoteConfig.getString("open")


                // The drawer and first fragment are set up only after config is available, so the
                // ad ids are in place first.
                initHome()

            }

        // Requires the FragmentShow declared in the layout, whose view exists after
        // setContentView.
        fragmentShow =
            supportFragmentManager.findFragmentById(R.id.fragmentControl) as FragmentShow
        fragmentBehavior = BottomSheetBehavior.from(fragmentShow?.view!!)
        fragmentBehavior?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, with negative values
                // toward hidden.
                fragmentShow?.showBigControl(slideOffset)
            }

            // Each expand starts a fresh load. If it has not finished by the time the sheet
            // collapses, showInter finds no ad and shows nothing.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Application.showInter(this@MainActivity)
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    Application.loadInter(this@MainActivity, viewModel.inter)
                }
            }
        })

    }

    /**
     * Builds the toolbar, drawer toggle and menu handling, then picks the first fragment.
     */
    fun initHome() {
        binding.appBarMain.appBar.visibility = View.VISIBLE
        setSupportActionBar(binding.appBarMain.toolbar)
        drawerLayout = binding.drawerLayout
        actionBarToggle = ActionBarDrawerToggle(
            this, drawerLayout, 0, 0
        )
        drawerLayout.addDrawerListener(actionBarToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Makes the toolbar indicator match the drawer's current open or closed state.
        actionBarToggle.syncState()
        navView = binding.navView

        // Every item closes the drawer first. Returning true marks the item as handled, while
        // unknown ids return false.
        navView.setNavigationItemSelectedListener { menuItem ->
            drawerLayout.closeDrawer(GravityCompat.START)
            when (menuItem.itemId) {
                R.id.nav_settings -> {
                    showFragment(SettingsFragment())
                    true
                }
                R.id.nav_policy -> {

                    val fragment = TextFragment()
                    val args = Bundle()
                    // TextFragment reads the string resource id to display from the "text"
                    // argument.
                    args.putInt("text", R.string.text_policy)
                    fragment.arguments = args
                    showFragment(fragment)
                    true
                }
                R.id.nav_home -> {
                    showFragment(HomeFragment())
                    true
                }
                R.id.nav_favorite -> {
                    showFragment(FavoriteFragment())
                    true
                }
                R.id.nav_rate -> {
                    openMarketPage(this)
                    true
                }
                else -> false
            }
        }
        // A true "setting" extra opens settings as the first screen, and otherwise home opens.
        if (intent.getBooleanExtra("setting", false)) {
            showFragment(SettingsFragment())
        } else showFragment(HomeFragment())
    }

    /**
     * Expanding the sheet also triggers onStateChanged, which loads the next interstitial.
     */
    fun showWallpaper(item: Wallpaper, position: Int) {
        fragmentShow?.showWallpaper(item, position)
        fragmentBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Tries the store app's market scheme first and falls back to the web page when no activity
     * handles it.
     */
    fun openMarketPage(context: Context) {
        val appPackageName = context.packageName
        try {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (exception: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Replaces without the back stack, so back never returns to the previous fragment.
     * commitAllowingStateLoss lets the commit go through even after state is saved, for example
     * when the config callback fires late.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.contentMain, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Back first collapses an expanded sheet and only otherwise does the default action.
     */
    override fun onBackPressed() {
        fragmentBehavior?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED) {
                it.state = BottomSheetBehavior.STATE_COLLAPSED
            } else {
                super.onBackPressed()
            }
        }
    }
}
