/*
 * Binds a list of Wallpaper objects to grid cells, loading each image with Glide and drawing the
 * heart from the item's favorite flag. The adapter keeps the caller's list and edits its items in
 * place, so anyone sharing those objects sees heart taps at once.
 */
package com.melretix.wallpaper.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.data.Wallpaper
import com.melretix.wallpaper.app.databinding.ItemWallpaperBinding

/**
 * A grid cell per wallpaper. A tap on the cell calls onClick; a tap on the heart flips
 * item.favorite first, then calls onFavorite with the new value in place.
 */
class WallpaperAdapter(
    val list: List<Wallpaper>,
    private val onClick: (Wallpaper, Int) -> Unit,
    private val onFavorite: (Wallpaper, Int) -> Unit
) : RecyclerView.Adapter<WallpaperAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemWallpaperBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemWallpaperBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        with(holder.binding) {
            Glide.with(image).load(item.image).centerCrop().into(image)
            favorite.setImageResource(heart(item.favorite))
            // bindingAdapterPosition is read at tap time, so the callback gets the holder's
            // current position even after items move.
            root.setOnClickListener { onClick(item, holder.bindingAdapterPosition) }
            favorite.setOnClickListener {
                // The flag flips before onFavorite runs, so a callback that reads item.favorite
                // sees the new state, true meaning just added.
                item.favorite = !item.favorite
                favorite.setImageResource(heart(item.favorite))
                onFavorite(item, holder.bindingAdapterPosition)
            }
        }
    }

    private fun heart(favorite: Boolean) =
        if (favorite) R.drawable.baseline_favorite_24 else R.drawable.baseline_favorite_border_24
}
