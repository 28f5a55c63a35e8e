/*
 * Holds one wallpaper's id, image, name and favourite flag, all mutable.
 */
package com.melretix.wallpaper.app.data

/**
 * image is a raw resource id; name is the file name used when downloading.
 */
class Wallpaper {
    var id = 0
    var image = 0
    var name = ""
    var favorite = false
}
