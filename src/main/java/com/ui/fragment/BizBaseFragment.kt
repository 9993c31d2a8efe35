/*
 * Subclasses name a layout and override only the hooks they need, because every hook has an empty
 * default.
 */
package com.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the page fragments: inflates the layout a subclass names in layoutId, then calls
 * initViews, restoreState and initData once the view exists.
 */
abstract class BizBaseFragment : Fragment() {

    abstract val layoutId: Int

    open fun initViews() {}

    open fun restoreState(state: Bundle?) {}

    open fun initData() {}

    fun hostActivity(): FragmentActivity? = activity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are set up before restoreState so saved state can be written into them, and
        // initData comes last, once both are ready.
        initViews()
        restoreState(savedInstanceState)
        initData()
    }
}
