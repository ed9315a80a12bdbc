/*
 * Inflates the almanac layout and gives its ViewPager an adapter of DAY_COUNT pages.
 */
package com.caltetix.biobridge.fan.analysis.lunar.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.analysis.lunar.LunarCalendarAdapter

/**
 * The "黄历" tab of LunarDialog: one almanac page a day, today first, swiped through a ViewPager.
 */
class LunarCalendarFragment : Fragment() {

    /**
     * This is assigned in onCreateView, and reading it earlier throws.
     */
    lateinit var root: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_lunar_calendar, container, false)
        val viewPager = root.findViewById<ViewPager>(R.id.lunarCalendarViewPager)
        // requireContext throws if the fragment is not attached, which holds during onCreateView.
        // The page count is fixed when the adapter is created.
        viewPager.adapter = LunarCalendarAdapter(requireContext(), DAY_COUNT)
        return root
    }

    companion object {
        /** Pages: today and the 29 days after it. */
        private const val DAY_COUNT = 30
    }
}
