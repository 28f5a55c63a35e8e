/*
 * Checks the rules the feature tests rest on, calling the database, view model and fragments
 * directly as well as through the UI, with the helpers defined beside JobsTest.
 */
package com.melretix.wallpaper.app

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Environment
import android.provider.Settings
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melretix.wallpaper.app.ui.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The rules and branches the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun favoritesRoundTripThroughTheDatabase() {
        val activity = startMain()
        val db = activity.viewModel.dbProvider
        val wallpapers = activity.grid().wallpapers
        db.addToFavorite(wallpapers[4])
        // The repeated add replaces the row, so ids 1 and 5 come back once each, in id order
        // though 5 was added first.
        db.addToFavorite(wallpapers[4])
        db.addToFavorite(wallpapers[0])
        assertEquals(listOf(1, 5), db.getAllFavorite().map { it.id })
        val stored = db.getFavorite(5)!!
        // The stored row gives back the image id, the name and the favourite flag set by the
        // query.
        assertEquals(listOf(wallpapers[4].image, "image_5.jpg", true), listOf(stored.image, stored.name, stored.favorite))
        assertNull(db.getFavorite(2))
        db.deleteFromFavorite(wallpapers[4])
        assertEquals(listOf(1), db.getAllFavorite().map { it.id })
    }

    @Test
    fun wallpaperListSkips8AndMarksStoredFavorites() {
        val activity = startMain()
        val viewModel = activity.viewModel
        // Storing id 9 before building the list is what makes it the one entry marked favourite.
        viewModel.dbProvider.addToFavorite(viewModel.getWallpaper(9, 0))
        val list = viewModel.getWallpaperList(activity)
        assertEquals((1..93).filter { it != 8 }, list.map { it.id })
        // Indexes 6 and 7 straddle the gap: id 7, then id 9.
        assertEquals(listOf("image_7.jpg", "image_9.jpg"), list.subList(6, 8).map { it.name })
        // 92 distinct non-zero images means every entry found its own raw resource.
        assertEquals(92, list.map { it.image }.filter { it != 0 }.distinct().size)
        assertEquals(listOf(9), list.filter { it.favorite }.map { it.id })
    }

    @Test
    fun backCollapsesAnExpandedPanelBeforeLeaving() {
        val activity = startMain()
        activity.openFirst()
        // The first back only collapses the panel; the second, with nothing open, finishes the
        // activity.
        activity.onBackPressed()
        settle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.fragmentBehavior!!.state)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadWithoutMediaStoreNeedsStoragePermissions() {
        val activity = startMain()
        activity.openFirst()
        val panel = activity.fragmentShow!!
        // With neither storage permission held, checkPermission asks for both.
        panel.checkPermission()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(setOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        // One grant and one denial send the user to the app's details settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        shadowOf(activity.application).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        // Once both are granted, the file is written straight into the public Downloads folder.
        panel.checkPermission()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        assertTrue(File(downloads, "image_1.jpg").length() > 0)
    }

    @Test
    fun deleteDirReportsAPathThatIsNotThere() {
        // deleteDir runs on a fragment that was never attached; the activity is started only for
        // its cacheDir.
        val settings = SettingsFragment()
        assertFalse(settings.deleteDir(File(startMain().cacheDir, "missing")))
    }
}
