/*
 * Stores favourite wallpapers in an SQLite table of id, raw image id and name. Writes go through
 * writableDatabase, and both lookups share query, which rebuilds Wallpaper objects from rows in id
 * order.
 */
package com.melretix.wallpaper.app.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Favourite wallpapers, one row per wallpaper id.
 */
class DbProvider(context: Context) : SQLiteOpenHelper(context, "wallpaper.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY, image INTEGER, name TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun addToFavorite(wallpaper: Wallpaper) {
        val values = ContentValues().apply {
            put("id", wallpaper.id)
            put("image", wallpaper.image)
            put("name", wallpaper.name)
        }
        // CONFLICT_REPLACE makes adding an id already stored overwrite its row, so adding twice
        // still leaves one row.
        writableDatabase.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteFromFavorite(wallpaper: Wallpaper) {
        // Removing an id that is not stored changes nothing.
        writableDatabase.delete("favorite", "id = ?", arrayOf(wallpaper.id.toString()))
    }

    /** Null when id is not a favourite. */
    fun getFavorite(id: Int): Wallpaper? = query("id = ?", arrayOf(id.toString())).firstOrNull()

    fun getAllFavorite(): ArrayList<Wallpaper> = query(null, null)

    private fun query(selection: String?, args: Array<String>?): ArrayList<Wallpaper> {
        val list = ArrayList<Wallpaper>()
        // Ordered by id, so getAllFavorite returns ids [1, 5] even when 5 was added first; use
        // closes the cursor.
        readableDatabase.query("favorite", arrayOf("id", "image", "name"), selection, args, null, null, "id")
            .use { cursor ->
                while (cursor.moveToNext()) {
                    list.add(Wallpaper().apply {
                        id = cursor.getInt(0)
                        image = cursor.getInt(1)
                        name = cursor.getString(2)
                        // Every row is a favourite, so each rebuilt object is marked as one.
                        favorite = true
                    })
                }
            }
        return list
    }
}
