/*
 * Shows one picture page of a mode pager. newInstance stores the index in the arguments bundle,
 * and onCreateView reads it back to pick the image from Constants.modes, so a recreated fragment
 * shows the same picture.
 */
package com.a01.healthcare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.a01.healthcare.R
import com.a01.healthcare.utils.Constants

/**
 * A page of StartFragment's mode pager: the picture of Constants.modes[index].
 */
class ModeImgFragment : Fragment() {

    companion object {
        private const val ARG_INDEX = "index"

        @JvmStatic
        fun newInstance(index: Int) = ModeImgFragment().apply {
            arguments = Bundle().apply { putInt(ARG_INDEX, index) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_image, container, false) as ImageView
        // requireArguments throws if the fragment was not built through newInstance, and an index
        // outside Constants.modes fails on lookup.
        view.setImageResource(Constants.modes[requireArguments().getInt(ARG_INDEX)].img)
        return view
    }
}
