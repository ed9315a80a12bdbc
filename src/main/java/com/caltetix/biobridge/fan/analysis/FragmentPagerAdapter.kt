/*
 * Backs a ViewPager with fragments and titles kept in two parallel lists, so page i shows
 * fragments[i] under titles[i]. Pages must be added before the pager reads getCount.
 */
package com.caltetix.biobridge.fan.analysis

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.base.BaseApplication

/**
 * The pages of the analysis pagers, in the order they are added, with their tab titles.
 */
class FragmentPagerAdapter(fm: FragmentManager?) : android.support.v4.app.FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String?>()

    fun addFragment(fragment: Fragment, title: String?) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]

    /** The custom view of tab [position], showing titles[position]. */
    fun getTabView(position: Int, titles: List<String>): View {
        // Inflating with a null parent drops the layout parameters of the tab layout's root.
        val view = LayoutInflater.from(BaseApplication.context).inflate(R.layout.item_analysis_tab, null)
        // This reads the list passed in, not the adapter's own titles, so position must be valid
        // for that list.
        view.findViewById<TextView>(R.id.mTabTittleView).text = titles[position]
        return view
    }
}
