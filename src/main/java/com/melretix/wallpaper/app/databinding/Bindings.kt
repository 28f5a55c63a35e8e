/*
 * Ties each layout to typed view references: bind casts the root to its expected type and finds
 * each child through child, which throws naming the missing id, while inflate first inflates the
 * layout without attaching it and then binds. A nested layout gets its own binding, built inside
 * the parent's bind.
 */
package com.melretix.wallpaper.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.melretix.wallpaper.app.R

// View binding for the app's layouts: one class per layout, named after it, holding its root and
// the views with an id that the code uses.

internal inline fun <reified T : View> View.child(id: Int): T = findViewById<T>(id)
    ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

class ActivityMainBinding private constructor(
    val root: DrawerLayout,
    val appBarMain: AppBarMainBinding,
    val drawerLayout: DrawerLayout,
    val navView: NavigationView
) {
    companion object {
        /**
         * A null parent means the root's layout_ attributes are not turned into layout params
         * here.
         */
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_main, null, false))

        /**
         * drawerLayout and root are the same view; appBarMain is bound from the included layout
         * found by its id, and since arguments run left to right, a missing include throws before
         * navView is looked up.
         */
        fun bind(view: View) = ActivityMainBinding(
            view as DrawerLayout, AppBarMainBinding.bind(view.child(R.id.appBarMain)), view, view.child(R.id.navView)
        )
    }
}

class AppBarMainBinding private constructor(val root: AppBarLayout, val appBar: AppBarLayout, val toolbar: Toolbar) {
    companion object {
        /**
         * root and appBar are the same AppBarLayout; a view of another type makes the cast throw
         * ClassCastException.
         */
        fun bind(view: View) = AppBarMainBinding(view as AppBarLayout, view, view.child(R.id.toolbar))
    }
}

class FragmentSplashBinding private constructor(val root: TextView) {
    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.fragment_splash, null, false))

        /**
         * The whole layout is one TextView, so there are no children to look up.
         */
        fun bind(view: View) = FragmentSplashBinding(view as TextView)
    }
}

class FragmentHomeBinding private constructor(
    val root: LinearLayout,
    val recyclerView: RecyclerView,
    val layoutBanner: LinearLayout
) {
    companion object {
        /**
         * Both children are required; if either id is absent the binding throws rather than
         * holding null.
         */
        fun bind(view: View) =
            FragmentHomeBinding(view as LinearLayout, view.child(R.id.recyclerView), view.child(R.id.layoutBanner))
    }
}

class ItemWallpaperBinding private constructor(val root: FrameLayout, val image: ImageView, val favorite: ImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflate(R.layout.item_wallpaper, parent, false)).also { if (attach) parent!!.addView(it.root) }

        fun bind(view: View) = ItemWallpaperBinding(view as FrameLayout, view.child(R.id.image), view.child(R.id.favorite))
    }
}

class FragmentControlBinding private constructor(
    val root: FrameLayout,
    val layoutBig: LinearLayout,
    val itemImage: ImageView,
    val itemFavorite: ImageView,
    val itemInstall: Button,
    val itemDownload: Button
) {
    companion object {
        /**
         * All six views must exist; the first missing one, in argument order, names its id in the
         * exception.
         */
        fun bind(view: View) = FragmentControlBinding(
            view as FrameLayout, view.child(R.id.layoutBig), view.child(R.id.itemImage),
            view.child(R.id.itemFavorite), view.child(R.id.itemInstall), view.child(R.id.itemDownload)
        )
    }
}

class DialogInstallBinding private constructor(val root: LinearLayout, val installHome: Button, val installLook: Button) {
    companion object {
        fun bind(view: View) =
            DialogInstallBinding(view as LinearLayout, view.child(R.id.installHome), view.child(R.id.installLook))
    }
}

class FragmentSettingsBinding private constructor(
    val root: LinearLayout,
    val textEn: Button,
    val textMy: Button,
    val textTh: Button,
    val clearCache: Button
) {
    companion object {
        /**
         * Every button lookup must succeed; the constructor runs only after all four are found.
         */
        fun bind(view: View) = FragmentSettingsBinding(
            view as LinearLayout, view.child(R.id.textEn), view.child(R.id.textMy),
            view.child(R.id.textTh), view.child(R.id.clearCache)
        )
    }
}

class FragmentTextBinding private constructor(val root: ScrollView, val text: TextView) {
    companion object {
        fun bind(view: View) = FragmentTextBinding(view as ScrollView, view.child(R.id.text))
    }
}
