/*
 * Builds the wallpaper list from raw resources found by index and marks each entry as a favorite
 * when dbProvider holds a record for that index. banner, inter and open are plain strings that
 * start out empty; HomeFragment reads banner as its ad unit id.
 */
package com.melretix.wallpaper.app.ui

import android.content.Context
import com.melretix.wallpaper.app.data.Wallpaper

class HomeViewModel(context: Context) : BaseViewModel(context) {
    var banner = ""
    var inter = ""
    var open = ""

    fun login() {
    }

    fun getWallpaperList(context: Context): ArrayList<Wallpaper> {
        val list = java.util.ArrayList<Wallpaper>()
        // Raw resources are numbered from 1; number 8 is skipped
        for (index in 1 until 94) {
            if (index != 8) {
                val name = "liza_black_$index"
                // getIdentifier returns 0 when no raw resource has that name, and 0 is then stored
                // as the image.
                list.add(getWallpaper(index, context.resources.getIdentifier(name, "raw", context.packageName)))
            }
        }

        return list
    }

    fun getFavoriteList() = dbProvider.getAllFavorite()

    fun getWallpaper(index: Int, image: Int): Wallpaper {
        val data = Wallpaper()
        data.id = index
        data.image = image
        // The id and the file name both come from the index, so index 7 gives id 7 and name
        // "image_7.jpg".
        data.name = "image_${index}.jpg"
        // favorite is set only when a record exists; otherwise it keeps Wallpaper's default value.
        if (dbProvider.getFavorite(index) != null)
            data.favorite = true
        return data
    }
}
