package com.dorrimex

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.senab.photoview.PhotoView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

	/** Stores the language and page, then opens the reader from the launcher's continue-reading card. */
	private fun openReader(page: Int, language: String = "ENGLISH"): MainActivity {
		preferences().edit().putString("LANGUAGE", language).putInt("NEW_PAGE", page).commit()
		return continueReading(launch())
	}

	private fun continueReading(launcher: LauncherActivity): MainActivity {
		launcher.findViewById<View>(R.id.mcv_continueReading).performClick()
		val reader = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
		shadowOf(Looper.getMainLooper()).idle()
		return reader
	}

	private fun pager(reader: MainActivity) = reader.findViewById<ViewPager>(R.id.viewPager)

	private fun shownPixel(reader: MainActivity, x: Int, y: Int): Int {
		val pager = pager(reader)
		val fragment = pager.adapter!!.instantiateItem(pager, pager.currentItem) as MainFragment
		val bitmap = ((fragment.view as PhotoView).drawable as BitmapDrawable).bitmap
		assertEquals(1360, bitmap.width)
		assertEquals(1760, bitmap.height)
		return bitmap.getPixel(x, y)
	}

	@Test
	fun readerRendersTheStoredPageOfTheChosenBook() {
		val english = openReader(57)
		assertEquals(57, pager(english).currentItem)
		assertEquals(Color.rgb(26, 77, 204), shownPixel(english, 680, 880))
		assertEquals(Color.TRANSPARENT, shownPixel(english, 10, 10))
		val hindi = openReader(223, "HINDI")
		assertEquals(224, pager(hindi).adapter!!.count)
		assertEquals(Color.rgb(26, 153, 51), shownPixel(hindi, 680, 880))
	}

	private fun assertArrow(reader: MainActivity, id: Int, enabled: Boolean) {
		val arrow = reader.findViewById<AppCompatImageView>(id)
		val color = reader.resources.getColor(if (enabled) R.color.black else R.color.disabled_color)
		assertEquals(enabled, arrow.isEnabled)
		assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), arrow.colorFilter)
	}

	@Test
	fun arrowsMoveThePagerAndDisableAtEitherEnd() {
		val reader = openReader(0)
		assertArrow(reader, R.id.leftArrow, false)
		assertArrow(reader, R.id.firstArrow, false)
		assertArrow(reader, R.id.rightArrow, true)
		reader.findViewById<View>(R.id.rightArrow).performClick()
		assertEquals(1, pager(reader).currentItem)
		assertArrow(reader, R.id.leftArrow, true)
		assertArrow(reader, R.id.firstArrow, true)
		reader.findViewById<View>(R.id.lastArrow).performClick()
		assertEquals(224, pager(reader).currentItem)
		assertArrow(reader, R.id.rightArrow, false)
		assertArrow(reader, R.id.lastArrow, false)
		reader.findViewById<View>(R.id.leftArrow).performClick()
		assertEquals(223, pager(reader).currentItem)
		reader.findViewById<View>(R.id.firstArrow).performClick()
		assertEquals(0, pager(reader).currentItem)
		assertTrue(shadowOf(reader).clickMenuItem(android.R.id.home))
		assertEquals(LauncherActivity::class.java.name, reader.supportParentActivityIntent!!.component!!.className)
	}

	@Test
	fun everyShownPageIsStoredForContinueReading() {
		val reader = openReader(57)
		reader.findViewById<View>(R.id.rightArrow).performClick()
		assertEquals(58, preferences().getInt("NEW_PAGE", -1))
		val launcher = launch()
		assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.mcv_continueReading).visibility)
		assertEquals(58, pager(continueReading(launcher)).currentItem)
	}

	private fun sections(reader: MainActivity) =
		reader.supportFragmentManager.fragments.filterIsInstance<SectionsFragment>().single().requireView()

	@Test
	fun sectionsInTheReaderMoveThePager() {
		assertEquals(View.GONE, sections(openReader(2)).findViewById<View>(R.id.mcv_continueReading).visibility)
		val reader = openReader(57)
		val view = sections(reader)
		assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mcv_continueReading).visibility)
		view.findViewById<View>(R.id.mcv_fridayManzil).performClick()
		assertEquals(186, pager(reader).currentItem)
		assertEquals(186, preferences().getInt("NEW_PAGE", -1))
		view.findViewById<View>(R.id.mcv_preface).performClick()
		assertEquals(3, pager(reader).currentItem)
		assertEquals(3, preferences().getInt("NEW_PAGE", -1))
	}
}
