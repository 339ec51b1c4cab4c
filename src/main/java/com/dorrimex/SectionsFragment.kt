/*
 * Shows a menu of section cards, each asking the host activity to change page. onCreate reads the
 * saved page from the shared preferences and binds the host as the listener. Each card's click
 * calls changePage, with either that saved page or a start page from Util.getPageNumber, which
 * depends on the saved language. The host activity has to implement SectionsFragmentListener.
 */
package com.dorrimex

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.card.MaterialCardView

class SectionsFragment : Fragment() {
	/**
	 * The default of 1 is replaced in onCreate by the "NEW_PAGE" preference, or by 0 when that is
	 * absent.
	 */
	private var mCurrentPage: Int = 1

	private var mListener: SectionsFragmentListener? = null
	private var mSharedPreference: SharedPreferences? = null

	/**
	 * Implemented by the host activity, which receives the page number to show.
	 */
	interface SectionsFragmentListener {
		fun changePage(pageNumber: Int)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mSharedPreference = activity?.getSharedPreferences("al_dorrimex", Context.MODE_PRIVATE)
		mCurrentPage = mSharedPreference?.getInt("NEW_PAGE", 0) ?: 0
		// The cast fails unless the host activity implements SectionsFragmentListener.
		mListener = activity as SectionsFragmentListener
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_sections, container, false)

		val mcvContinueReading = view.findViewById<MaterialCardView>(R.id.mcv_continueReading)
		// Example: a saved page of 3 shows the card, while 0, 1 or 2 hides it.
		if(mCurrentPage > 2) {
			mcvContinueReading.visibility = View.VISIBLE
		} else {
			mcvContinueReading.visibility = View.GONE
		}
		// Uses the page read in onCreate; a later change to the preference is not seen until the
		// fragment is created again.
		mcvContinueReading.setOnClickListener { mListener?.changePage(mCurrentPage) }
		// The same pages as the launcher's, lowered by one for Hindi; the drawer's Preface opens one
		// page after the launcher's.
		view.findViewById<MaterialCardView>(R.id.mcv_preface).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.PREFACE, mSharedPreference!!) + 1) }
		// Example: Saturday opens page 10 in English and page 9 in Hindi.
		view.findViewById<MaterialCardView>(R.id.mcv_saturdayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.SATURDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_sundayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.SUNDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_mondayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.MONDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_tuesdayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.TUESDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_wednesdayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.WEDNESDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_thursdayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.THURSDAY, mSharedPreference!!)) }
		view.findViewById<MaterialCardView>(R.id.mcv_fridayManzil).setOnClickListener { mListener?.changePage(Util.getPageNumber(Util.PAGE.FRIDAY, mSharedPreference!!)) }

		return view
	}

	companion object {
		@JvmStatic
		fun newInstance(): SectionsFragment {
			return SectionsFragment()
		}
	}
}
