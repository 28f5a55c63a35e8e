/*
 * Displays the single string resource whose id arrives in the "text" argument; without arguments
 * the view keeps its layout text.
 */
package com.melretix.wallpaper.app.ui

import android.os.Bundle
import android.view.View
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.databinding.FragmentTextBinding

class TextFragment : ModelFragment(R.layout.fragment_text) {

    lateinit var binding: FragmentTextBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentTextBinding.bind(view)
        arguments?.let {
            // The stored value must be a valid string resource id, because setText looks it up.
            val id = it.getInt("text")
            binding.text.setText(id)
        }
    }

}
