/*
 * Holds the page counts of the two book editions. It also maps each section to its English start
 * page, lowering that by one when the saved language is "HINDI".
 */
package com.dorrimex

import android.content.SharedPreferences

object Util {
	const val ENGLISH_BOOK_TOTAL_PAGE    = 225
	const val HINDI_BOOK_TOTAL_PAGE      = 224

	enum class PAGE {
		PREFACE, SATURDAY, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY
	}
	
	fun getPageNumber(page: PAGE, sharedPreferences: SharedPreferences): Int{
		val language = sharedPreferences.getString("LANGUAGE", "ENGLISH")
		val pageNumber = when(page){
			PAGE.PREFACE -> 2
			PAGE.SATURDAY -> 10
			PAGE.SUNDAY -> 59
			PAGE.MONDAY -> 81
			PAGE.TUESDAY -> 107
			PAGE.WEDNESDAY -> 135
			PAGE.THURSDAY -> 160
			PAGE.FRIDAY -> 186
		}
		// Only the exact value "HINDI" lowers the page, so Sunday's 59 becomes 58; any other value
		// keeps the English number.
		return if(language == "HINDI")
			pageNumber - 1
		else pageNumber
	}
}
