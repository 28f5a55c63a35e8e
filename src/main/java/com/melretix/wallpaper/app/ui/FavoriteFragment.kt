/*
 * Shows stored favourites in a two-column grid that reuses fragment_home's binding. A tap opens
 * the wallpaper through MainActivity's panel, and a heart tap writes straight to the database.
 */
package com.melretix.wallpaper.app.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melretix.wallpaper.app.MainActivity
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.adapter.WallpaperAdapter
import com.melretix.wallpaper.app.databinding.FragmentHomeBinding

/**
 * The Home grid over the favourites in the database; its banner row stays hidden.
 */
class FavoriteFragment : ModelFragment(R.layout.fragment_home) {

    lateinit var binding: FragmentHomeBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentHomeBinding.bind(view)
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        // The adapter has already flipped item.favorite before the heart lambda runs, so true
        // means the tap added it and false that it removed it; nothing here removes the item from
        // the list, so an unhearted wallpaper stays in the grid with an empty heart.
        binding.recyclerView.adapter = WallpaperAdapter(
            viewModel.getFavoriteList(),
            { item, position -> (requireActivity() as MainActivity).showWallpaper(item, position) },
            { item, _ ->
                if (item.favorite) viewModel.dbProvider.addToFavorite(item)
                else viewModel.dbProvider.deleteFromFavorite(item)
            }
        )
    }
}
