/*
 * Gives the view pager mTotalPage MainFragments, using each position directly as the zero-based
 * PDF page index.
 */
package com.dorrimex

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PagerAdapter(
	fm: FragmentManager,
	private val mTotalPage : Int
) : FragmentStatePagerAdapter(fm) {

	override fun getItem(position: Int): Fragment {
		return MainFragment.getInstance(position)
	}

	override fun getCount(): Int {
		return mTotalPage
	}
}
