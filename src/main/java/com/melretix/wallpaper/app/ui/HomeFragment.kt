/*
 * Shows every wallpaper from the view model in a two-column grid and loads a banner ad under it.
 * Tapping a tile passes the wallpaper and its adapter position to MainActivity.showWallpaper, and
 * the favorite callback writes the change to dbProvider. binding is public because FragmentShow
 * uses it to reach recyclerView and update rows.
 */
package com.melretix.wallpaper.app.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.melretix.wallpaper.app.MainActivity
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.adapter.WallpaperAdapter
import com.melretix.wallpaper.app.data.Wallpaper
import com.melretix.wallpaper.app.databinding.FragmentHomeBinding
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class HomeFragment : ModelFragment(R.layout.fragment_home) {

    lateinit var binding: FragmentHomeBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentHomeBinding.bind(view)
        with(binding) {
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            with(viewModel) {
                // The list is rebuilt from resources and the database each time the view is
                // created, so favorite flags reflect the stored state.
                val list = viewModel.getWallpaperList(requireContext())
                recyclerView.adapter =
                    WallpaperAdapter(
                        list, { wallpaper, position ->
                            (requireActivity() as MainActivity).showWallpaper(wallpaper, position)
                        },
                        { wallpaper, position ->
                            if (wallpaper.favorite) {
                                dbProvider.addToFavorite(wallpaper)
                            } else {
                                dbProvider.deleteFromFavorite(wallpaper)
                            }
                        }
                    )
                // banner comes from the view model and is used as the ad unit id.
                loadBanner(banner)
            }
        }
    }

    fun loadBanner(id: String) {
        with(binding.layoutBanner) {
            // Clearing first means repeated calls replace the banner rather than stacking AdViews.
            removeAllViews()
            visibility = View.VISIBLE
            val adView = AdView(requireContext())
            adView.adUnitId = id
            adView.setAdSize(AdSize.BANNER)
            val adRequest = AdRequest.Builder().build()
            // The view is attached before loadAd, so the ad loads into a view that is already in
            // the layout.
            addView(adView)
            adView.loadAd(adRequest)
        }
    }
}
