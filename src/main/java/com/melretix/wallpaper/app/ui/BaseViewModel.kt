/*
 * Gives view models a DbProvider and lets ViewModelProvider build them through a lambda.
 */
package com.melretix.wallpaper.app.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melretix.wallpaper.app.data.DbProvider

open class BaseViewModel(context: Context) : ViewModel() {
    val dbProvider = DbProvider(context)
}

/**
 * Creates the view model with creator, whatever class is asked for.
 */
class BaseViewModelFactory<T : ViewModel>(private val creator: () -> T) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: asking for a class other than the one creator returns fails only
     * where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
