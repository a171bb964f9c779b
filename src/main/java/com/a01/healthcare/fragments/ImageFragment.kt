/*
 * Shows one full-page ImageView whose drawable comes from the fragment arguments; newInstance
 * stores the id and onCreateView reads it back.
 */
package com.a01.healthcare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.a01.healthcare.R

private const val ARG_RES = "res"

/**
 * One picture page of SelectActivity; ARG_RES holds the drawable id.
 */
class ImageFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(res: Int) = ImageFragment().apply {
            arguments = Bundle().apply { putInt(ARG_RES, res) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast requires the root of fragment_image to be an ImageView, or it throws
        // ClassCastException.
        val view = inflater.inflate(R.layout.fragment_image, container, false) as ImageView
        // requireArguments throws if the fragment was built without arguments; a missing key gives
        // 0.
        view.setImageResource(requireArguments().getInt(ARG_RES))
        return view
    }
}
