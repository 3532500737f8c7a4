/*
 * Supplies a FragmentPagerAdapter from a fixed list of fragments with optional page titles. The
 * titled constructor removes the listed fragments from the manager before taking the new list.
 */
package com.alleFen.base

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseFragmentAdapter : FragmentPagerAdapter {
    private var fragmentList: List<out Fragment> = ArrayList()
    private var mTitles: List<String>? = null

    override fun getPageTitle(position: Int): CharSequence {
        // Returns an empty title when no title list was given. Otherwise titles are read by the
        // same position as fragments.
        return if (mTitles != null) mTitles!![position] else ""
    }

    constructor(fm: FragmentManager, fragmentList: List<out Fragment>) : super(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fm: FragmentManager, fragmentList: List<out Fragment>, mTitles: List<String>) : super(fm) {
        this.mTitles = mTitles
        setFragments(fm, fragmentList, mTitles)
    }

    @SuppressLint("CommitTransaction")
    private fun setFragments(fm: FragmentManager, fragments: List<out Fragment>, mTitles: List<String>?) {

        this.mTitles = mTitles
        // Removes the current fragments in one transaction. It then executes it immediately, so
        // the manager holds none of them before the new list is set.
        if (this.fragmentList != null) {
            val ft = fm.beginTransaction()
            // 移除旧的Fragment
            for (f in fragmentList) {
                ft.remove(f)
            }

            ft.commitAllowingStateLoss()
            fm.executePendingTransactions()
        }

        this.fragmentList = fragments
        // Tells the pager that its count and items changed.
        notifyDataSetChanged()

    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

}
