/*
 * Fragments reach the host's view model here; a host other than MainActivity makes the cast throw.
 */
package com.melretix.wallpaper.app

import androidx.fragment.app.Fragment
import com.melretix.wallpaper.app.ui.HomeViewModel

/**
 * Base of every fragment. viewModel and getViewModel() both give the activity's one HomeViewModel,
 * so the ad ids MainActivity sets are the ones the fragments read.
 */
open class ModelFragment(layoutId: Int) : Fragment(layoutId) {

    /**
     * Renames the property getter so it does not clash with getViewModel() on the JVM.
     */
    @get:JvmName("viewModel")
    val viewModel: HomeViewModel
        get() = (requireActivity() as MainActivity).viewModel

    fun getViewModel() = viewModel
}
