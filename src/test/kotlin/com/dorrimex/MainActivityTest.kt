/*
 * Checks the page reader end to end. Each test seeds LANGUAGE and NEW_PAGE, opens the launcher,
 * taps its continue-reading card and builds the reader from the intent that tap started, so the
 * reader is reached as a user reaches it. Assertions read back the pager position, pixels of the
 * shown bitmap, the arrow controls and the stored NEW_PAGE. The controller field keeps the most
 * recently built reader so a test can recreate it.
 */
package com.dorrimex

import android.graphics.Bitmap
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import uk.co.senab.photoview.PhotoView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
	/**
	 * Set by continueReading on every open; recreate() acts on the last reader built.
	 */
	private lateinit var controller: ActivityController<MainActivity>

	/** Stores the language and page, then opens the reader from the launcher's continue-reading card. */
	private fun openReader(page: Int, language: String = "ENGLISH"): MainActivity {
		preferences().edit().putString("LANGUAGE", language).putInt("NEW_PAGE", page).commit()
		return continueReading(launch())
	}

	private fun continueReading(launcher: LauncherActivity): MainActivity {
		launcher.findViewById<View>(R.id.mcv_continueReading).performClick()
		// Building from the started intent gives the reader the same intent a real start from the
		// launcher would.
		controller = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
		// Idling the main looper runs work posted during setup, so it has finished before the test
		// inspects views.
		shadowOf(Looper.getMainLooper()).idle()
		return controller.get()
	}

	private fun pager(reader: MainActivity) = reader.findViewById<ViewPager>(R.id.viewPager)

	/** The current page's bitmap, which is as wide as the screen in portrait. */
	private fun shownPage(reader: MainActivity): Bitmap {
		val pager = pager(reader)
		// Asks the adapter for the MainFragment at the current position; its view is the PhotoView
		// holding the page bitmap.
		val fragment = pager.adapter!!.instantiateItem(pager, pager.currentItem) as MainFragment
		val bitmap = ((fragment.view as PhotoView).drawable as BitmapDrawable).bitmap
		assertEquals(reader.resources.displayMetrics.widthPixels, bitmap.width)
		return bitmap
	}

	/**
	 * Samples the middle pixel; the tests tell pages apart by the colour found there.
	 */
	private fun centre(bitmap: Bitmap) = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

	@Test
	fun readerRendersTheStoredPageOfTheChosenBook() {
		val english = openReader(57)
		assertEquals(57, pager(english).currentItem)
		assertEquals(Color.rgb(26, 77, 204), centre(shownPage(english)))
		// The corner stays transparent because the renderer paints no background behind the page.
		assertEquals(Color.TRANSPARENT, shownPage(english).getPixel(10, 10))
		// A recreated reader still shows page 57, not the cover (red in the placeholder book).
		controller.recreate()
		shadowOf(Looper.getMainLooper()).idle()
		assertEquals(Color.rgb(26, 77, 204), centre(shownPage(controller.get())))
		val hindi = openReader(223, "HINDI")
		// The Hindi book has 224 pages, indices 0 to 223, so 223 is its last page.
		assertEquals(224, pager(hindi).adapter!!.count)
		assertEquals(Color.rgb(26, 153, 51), centre(shownPage(hindi)))
	}

	private fun assertArrow(reader: MainActivity, id: Int, enabled: Boolean) {
		val arrow = reader.findViewById<AppCompatImageView>(id)
		// Enabled arrows must be tinted black and disabled ones disabled_color, both in SRC_ATOP
		// mode.
		val color = reader.resources.getColor(if (enabled) R.color.black else R.color.disabled_color)
		assertEquals(enabled, arrow.isEnabled)
		assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), arrow.colorFilter)
	}

	@Test
	fun arrowsMoveThePagerAndDisableAtEitherEnd() {
		val reader = openReader(0)
		// On page 0 both backward arrows are off while the forward ones stay on.
		assertArrow(reader, R.id.leftArrow, false)
		assertArrow(reader, R.id.firstArrow, false)
		assertArrow(reader, R.id.rightArrow, true)
		reader.findViewById<View>(R.id.rightArrow).performClick()
		assertEquals(1, pager(reader).currentItem)
		assertArrow(reader, R.id.leftArrow, true)
		assertArrow(reader, R.id.firstArrow, true)
		reader.findViewById<View>(R.id.lastArrow).performClick()
		// The English book's last index is 224, one more than the Hindi book's.
		assertEquals(224, pager(reader).currentItem)
		assertArrow(reader, R.id.rightArrow, false)
		assertArrow(reader, R.id.lastArrow, false)
		reader.findViewById<View>(R.id.leftArrow).performClick()
		assertEquals(223, pager(reader).currentItem)
		reader.findViewById<View>(R.id.firstArrow).performClick()
		assertEquals(0, pager(reader).currentItem)
		// The toolbar's home item must be handled, and the reader's parent intent leads back to
		// the launcher.
		assertTrue(shadowOf(reader).clickMenuItem(android.R.id.home))
		assertEquals(LauncherActivity::class.java.name, reader.supportParentActivityIntent!!.component!!.className)
		// The last English page with Hindi chosen opens at the Hindi book's last page.
		val hindi = openReader(224, "HINDI")
		// A stored 224 lies past the Hindi book's end and is shown as its last index, 223.
		assertEquals(223, pager(hindi).currentItem)
		assertArrow(hindi, R.id.rightArrow, false)
		hindi.findViewById<View>(R.id.leftArrow).performClick()
		assertEquals(222, pager(hindi).currentItem)
	}

	@Test
	fun everyShownPageIsStoredForContinueReading() {
		val reader = openReader(57)
		reader.findViewById<View>(R.id.rightArrow).performClick()
		// Moving one page writes the new index at once, while the reader stays open.
		assertEquals(58, preferences().getInt("NEW_PAGE", -1))
		val launcher = launch()
		assertEquals(View.VISIBLE, launcher.findViewById<View>(R.id.mcv_continueReading).visibility)
		assertEquals(58, pager(continueReading(launcher)).currentItem)
	}

	/**
	 * Finds the one SectionsFragment the reader holds; single() fails if there is none or more
	 * than one.
	 */
	private fun sections(reader: MainActivity) =
		reader.supportFragmentManager.fragments.filterIsInstance<SectionsFragment>().single().requireView()

	@Test
	fun sectionsInTheReaderMoveThePager() {
		// With page 2 stored, the sections panel hides its own continue-reading card; with 57
		// stored, it shows it.
		assertEquals(View.GONE, sections(openReader(2)).findViewById<View>(R.id.mcv_continueReading).visibility)
		val reader = openReader(57)
		val view = sections(reader)
		assertEquals(View.VISIBLE, view.findViewById<View>(R.id.mcv_continueReading).visibility)
		view.findViewById<View>(R.id.mcv_fridayManzil).performClick()
		// A section click moves the pager and stores the same index, as the arrows do.
		assertEquals(186, pager(reader).currentItem)
		assertEquals(186, preferences().getInt("NEW_PAGE", -1))
		view.findViewById<View>(R.id.mcv_preface).performClick()
		assertEquals(3, pager(reader).currentItem)
		assertEquals(3, preferences().getInt("NEW_PAGE", -1))
		val hindi = openReader(57, "HINDI")
		sections(hindi).findViewById<View>(R.id.mcv_fridayManzil).performClick()
		// Friday Manzil is one page earlier in the Hindi book, 185 against 186.
		assertEquals(185, pager(hindi).currentItem)
	}
}
