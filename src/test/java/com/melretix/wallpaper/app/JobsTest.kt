/*
 * Drives the app through Robolectric as a user would, one test per feature, then checks the
 * screen, database, files and started intents. The top-level helpers are shared with the other
 * tests in this package: startMain builds and resumes MainActivity, and idle must follow each step
 * because ad loads and other work are posted to the paused main looper. grid, openFirst and panel
 * assume the Home grid or panel is showing.
 */
package com.melretix.wallpaper.app

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.melretix.wallpaper.app.adapter.WallpaperAdapter
import com.melretix.wallpaper.app.ui.FavoriteFragment
import com.melretix.wallpaper.app.ui.HomeFragment
import com.melretix.wallpaper.app.ui.SettingsFragment
import com.melretix.wallpaper.app.ui.TextFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Runs every task already due on the main looper; posted callbacks, such as ad loads, arrive only
 * when this runs.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets animations such as the panel's slide run to their end. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * setup() takes the activity through create, start and resume until visible; a null intent gives
 * the default launch intent.
 */
fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

val MainActivity.content get() = supportFragmentManager.findFragmentById(R.id.contentMain)

/**
 * performIdentifierAction runs the menu item's action as a drawer tap would, and idle lets the
 * fragment switch finish.
 */
fun MainActivity.navigate(id: Int) {
    findViewById<NavigationView>(R.id.navView)!!.menu.performIdentifierAction(id, 0)
    idle()
}

/**
 * Only laid-out holders are found, so an off-screen position throws on the !!.
 */
fun RecyclerView.cell(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

/**
 * This is the adapter's own list, so flags changed by taps show here.
 */
val RecyclerView.wallpapers get() = (adapter as WallpaperAdapter).list

fun MainActivity.grid() = (content as HomeFragment).binding.recyclerView

/** Taps the first grid cell, which opens the panel. */
fun MainActivity.openFirst() = grid().cell(0).performClick().also { idle() }

fun MainActivity.panel() = fragmentShow!!.binding

/** One test per job of the app, each started as the app starts it. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {

    @Test
    fun splashShowsAnAdThenStartsMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // An ad that cannot be shown, here because the splash was paused, still leads on.
        val paused = Robolectric.buildActivity(SplashActivity::class.java).create().start().resume().pause().get()
        idle()
        assertEquals(MainActivity::class.java.name, shadowOf(paused).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainShowsAppBarHomeAndDrawer() {
        val activity = startMain()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.appBarMain)!!.visibility)
        assertNotNull(activity.supportActionBar)
        assertTrue(activity.content is HomeFragment)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)!!
        activity.onSupportNavigateUp()
        // Robolectric draws nothing: the drawer's slide is stepped here as a frame would step it.
        settle()
        drawer.computeScroll()
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun homeGridHas92WallpapersAndABanner() {
        val activity = startMain()
        val grid = activity.grid()
        // 93 images less the skipped id 8 gives 92 cells.
        assertEquals(92, grid.adapter!!.itemCount)
        // Ids run 1..7 then 9..93, so from index 7 on, index i holds id i + 2; index 91 is id 93.
        assertEquals("image_93.jpg", grid.wallpapers[91].name)
        // The banner is expected as the first child of layoutBanner, carrying the unit id the app
        // gave it.
        val banner = (activity.content as HomeFragment).binding.layoutBanner.getChildAt(0) as AdView
        assertEquals("banner-unit", banner.adUnitId)
    }

    @Test
    fun tapOnACellExpandsThePanelWithThatWallpaper() {
        val activity = startMain()
        activity.openFirst()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.fragmentBehavior!!.state)
        // === checks identity: the panel holds the grid's own object, not a copy, which the heart
        // test relies on.
        assertTrue(activity.fragmentShow!!.item === activity.grid().wallpapers[0])
        assertNotNull(activity.panel().itemFavorite.drawable)
        settle()
        // settle lets the panel's animation finish, after which layoutBig is fully opaque.
        assertEquals(1f, activity.panel().layoutBig.alpha)
    }

    /**
     * Opens the first wallpaper, taps install, taps the given button in the newest dialog and
     * checks the done toast; the returned WallpaperManager lets the caller inspect what was set.
     */
    private fun install(button: Int): WallpaperManager {
        val activity = startMain()
        activity.openFirst()
        activity.panel().itemInstall.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
        assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast())
        return WallpaperManager.getInstance(activity)
    }

    @Test
    fun installSetsTheHomeWallpaper() {
        // getIdentifier resolves the raw resource by name and gives 0 when none exists, so a
        // renamed resource fails the test.
        val resource = RuntimeEnvironment.getApplication().resources
            .getIdentifier("liza_black_1", "raw", RuntimeEnvironment.getApplication().packageName)
        assertTrue(install(R.id.installHome).hasResourceWallpaper(resource))
    }

    @Test
    fun installSetsTheLockScreenWallpaper() {
        assertNotNull(shadowOf(install(R.id.installLook)).getBitmap(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun downloadCopiesTheImageAndInsertsItIntoDownloads() {
        val activity = startMain()
        activity.openFirst()
        activity.panel().itemDownload.performClick()
        val file = File(activity.filesDir, "music/image_1.jpg")
        // Reads the raw resource the panel shows, so the copy must match it byte for byte.
        val raw = activity.resources.openRawResource(activity.fragmentShow!!.item!!.image).use { it.readBytes() }
        assertArrayEquals(raw, file.readBytes())
        // single() requires exactly one insert, so a second write to MediaStore fails the test.
        val insert = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image_1.jpg", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(activity.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun heartsInPanelAndGridToggleTheDatabase() {
        val activity = startMain()
        val db = activity.viewModel.dbProvider
        activity.openFirst()
        activity.panel().itemFavorite.performClick()
        idle()
        assertNotNull(db.getFavorite(1))
        // The grid's object changed too, since the panel holds the same instance.
        assertTrue(activity.grid().wallpapers[0].favorite)

        val heart = activity.grid().cell(1).findViewById<View>(R.id.favorite)!!
        // Each tap flips the flag first, so the first tap stores id 2 and the second removes it.
        heart.performClick()
        assertNotNull(db.getFavorite(2))
        heart.performClick()
        assertNull(db.getFavorite(2))
        // The panel stays open while the drawer switches to the shorter Favorites list.
        activity.grid().cell(3).performClick()
        idle()
        activity.navigate(R.id.nav_favorite)
        // The panel still holds id 4 after the switch, and its heart adds it even though Favorites
        // did not list it.
        activity.panel().itemFavorite.performClick()
        assertNotNull(db.getFavorite(4))
    }

    @Test
    fun favoritesListShowsStoredWallpapersAndOpensThePanel() {
        val activity = startMain()
        // Only id 2 is hearted before the switch, so Favorites lists just image_2.jpg.
        activity.grid().cell(1).findViewById<View>(R.id.favorite)!!.performClick()
        activity.navigate(R.id.nav_favorite)
        val grid = (activity.content as FavoriteFragment).binding.recyclerView
        assertEquals(listOf("image_2.jpg"), grid.wallpapers.map { it.name })
        grid.cell(0).performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.fragmentBehavior!!.state)
        assertEquals(2, activity.fragmentShow!!.item!!.id)
    }

    @Test
    fun languageIsStoredAndMainRestartsIntoSettings() {
        val activity = startMain()
        // With no saved choice the device's language applies.
        assertEquals(java.util.Locale.getDefault().language, activity.resources.configuration.locales[0].language)
        activity.navigate(R.id.nav_settings)
        (activity.content as SettingsFragment).binding.textMy.performClick()
        // The choice is kept in the default shared preferences under current_app_locale.
        assertEquals("my", PreferenceManager.getDefaultSharedPreferences(activity).getString("current_app_locale", null))
        assertTrue(activity.isFinishing)
        // Starting from the intent the old activity sent reopens Settings with the stored language
        // applied.
        val restarted = startMain(shadowOf(activity).nextStartedActivity)
        assertTrue(restarted.content is SettingsFragment)
        assertEquals("my", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun clearCacheEmptiesTheCacheDirectory() {
        val activity = startMain()
        File(activity.cacheDir, "a/b").mkdirs()
        File(activity.cacheDir, "a/b/c.txt").writeText("x")
        activity.navigate(R.id.nav_settings)
        (activity.content as SettingsFragment).binding.clearCache.performClick()
        assertEquals(0, activity.cacheDir.list()!!.size)
        assertEquals(activity.getString(R.string.done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun policyShowsThePolicyText() {
        val activity = startMain()
        activity.navigate(R.id.nav_policy)
        val text = (activity.content as TextFragment).binding.text.text
        assertEquals(activity.getString(R.string.text_policy), text.toString())
    }

    @Test
    fun rateOpensTheStoreOrElseItsWebPage() {
        val activity = startMain()
        val store = "details?id=" + activity.packageName
        // Registers an app for ACTION_VIEW on uri, so the package manager reports a handler for
        // it.
        fun handle(uri: Uri) = shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, uri),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        )
        val web = Uri.parse("https://play.google.com/store/apps/$store")
        fun rate(): Uri {
            activity.navigate(R.id.nav_rate)
            // Drains every recorded start and keeps the newest, so starts from earlier calls
            // cannot be mistaken for this one; with none it throws.
            return generateSequence { shadowOf(activity).nextStartedActivity }.last().data!!
        }
        assertEquals(Uri.parse("market://$store"), rate())
        // From here on a start that no activity resolves throws ActivityNotFoundException; only
        // the web page resolves, and the assertion expects the app to open it.
        shadowOf(activity.application).checkActivities(true)
        handle(web)
        assertEquals(web, rate())
    }
}
