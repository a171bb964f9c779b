/*
 * Shows one name page of a mode pager. newInstance stores the index in the arguments bundle, and
 * onCreateView reads it back to pick the text from Constants.modes, so a recreated fragment shows
 * the same name.
 */
package com.a01.healthcare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.a01.healthcare.R
import com.a01.healthcare.utils.Constants

/**
 * A page of StartFragment2's mode pager: the name of Constants.modes[index].
 */
class ModeTextFragment : Fragment() {

    companion object {
        private const val ARG_INDEX = "index"

        @JvmStatic
        fun newInstance(index: Int) = ModeTextFragment().apply {
            arguments = Bundle().apply { putInt(ARG_INDEX, index) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_mode_text, container, false) as TextView
        // requireArguments throws if the fragment was not built through newInstance, and an index
        // outside Constants.modes fails on lookup.
        view.setText(Constants.modes[requireArguments().getInt(ARG_INDEX)].str)
        return view
    }
}
