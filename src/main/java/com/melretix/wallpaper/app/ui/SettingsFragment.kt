/*
 * Lets the user switch between three language codes or clear the app's cache directory. Each
 * language tap passes its code to MainActivity.setLang and then calls restartApp, which relaunches
 * MainActivity and finishes the current activity, so the code must be stored before the restart.
 * Cache clearing runs deleteCache, which walks the cache folder through the recursive deleteDir
 * and then shows a short toast.
 */
package com.melretix.wallpaper.app.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.melretix.wallpaper.app.MainActivity
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.databinding.FragmentSettingsBinding
import java.io.File

class SettingsFragment() : ModelFragment(R.layout.fragment_settings) {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentSettingsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSettingsBinding.bind(view)
        val activity = requireActivity() as MainActivity
        binding.apply {
            textEn.setOnClickListener {
                activity.setLang("en")
                restartApp()
            }
            textMy.setOnClickListener {
                activity.setLang("my")
                restartApp()
            }
            textTh.setOnClickListener {
                activity.setLang("th")
                restartApp()
            }
            clearCache.setOnClickListener { deleteCache(requireContext()) }
        }
    }


    /**
     * CLEAR_TOP drops any activities above an existing MainActivity, and the "setting" extra is
     * left for MainActivity to read on its relaunch.
     */
    fun restartApp() {
        val intent = Intent(requireContext(), MainActivity::class.java).apply {
            putExtra("setting", true)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        startActivity(intent)
        requireActivity().finish()
    }

    fun deleteCache(context: Context) {
        try {
            val dir: File = context.cacheDir
            deleteDir(dir)
            // The toast appears whenever deleteDir returns without throwing, because its Boolean
            // result is ignored here.
            Toast.makeText(requireContext(), R.string.done, Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a directory that still has entries.
     * For cache/a/b.txt it deletes b.txt, then a, then cache. It stops and returns false at the
     * first entry that fails, and it returns false for a path that is neither a file nor a
     * directory.
     */
    fun deleteDir(dir: File): Boolean {
        return if (dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success: Boolean = deleteDir(
                    File(
                        dir,
                        children.get(i)
                    )
                )
                if (!success) {
                    return false
                }
            }
            dir.delete()
        } else if (dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }

}
