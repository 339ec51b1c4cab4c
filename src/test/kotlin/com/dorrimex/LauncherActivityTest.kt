/*
 * Drives the launcher screen under Robolectric the way a user would. Each test starts the activity
 * through the package's launch intent and clicks views found by their visible text. It then checks
 * the preferences file the launcher writes and the activity it starts. The tests share state only
 * through that file, whose LANGUAGE and NEW_PAGE entries also decide what the next launch shows.
 * So a test writes preferences before the launch that should read them.
 */
package com.dorrimex

import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import android.widget.RadioButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Opens the same preferences file the app uses, in private mode (0), so tests can seed or inspect
 * LANGUAGE and NEW_PAGE.
 */
fun preferences(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("al_dorrimex", 0)

/** Starts the app as a launcher does, through the manifest's MAIN/LAUNCHER intent. */
fun launch(): LauncherActivity {
	// The !! fails the test at once if the manifest declares no launchable activity for the
	// package.
	val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.dorrimex")!!
	// setup() runs create, start, resume and makes the window visible, so the layout is ready for
	// clicks when the activity is returned.
	return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
}

fun click(activity: LauncherActivity, word: String) {
	val views = ArrayList<View>()
	// Collects every view under the window's root whose text contains the word, ignoring case.
	activity.window.decorView.findViewsWithText(views, word, View.FIND_VIEWS_WITH_TEXT)
	// single() fails the test if the word matches no view or more than one, so the labels used
	// here must each be distinct.
	views.single().performClick()
}

/**
 * Robolectric's nextStartedActivity removes the intent it returns, so a later call sees only
 * activities started afterwards; null means none was started.
 */
fun startedActivity(activity: LauncherActivity): String? = shadowOf(activity).nextStartedActivity?.component?.className

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

	@Test
	fun launchOpensTheLauncherLayout() {
		val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.dorrimex")!!
		assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
		val activity = launch()
		// English is the checked language when nothing is stored yet.
		assertTrue(activity.findViewById<RadioButton>(R.id.radioEnglish).isChecked)
	}

	@Test
	fun languageChoiceIsStoredAndShownOnTheNextStart() {
		launch().findViewById<RadioButton>(R.id.radioHindi).performClick()
		assertEquals("HINDI", preferences().getString("LANGUAGE", null))
		val again = launch()
		// A fresh launch reads LANGUAGE back and checks the matching radio button.
		assertTrue(again.findViewById<RadioButton>(R.id.radioHindi).isChecked)
		again.findViewById<RadioButton>(R.id.radioEnglish).performClick()
		assertEquals("ENGLISH", preferences().getString("LANGUAGE", null))
	}

	@Test
	fun coverPageOpensTheReaderAtIndexZero() {
		preferences().edit().putInt("NEW_PAGE", 57).commit()
		val activity = launch()
		click(activity, "Cover page")
		// The cover resets NEW_PAGE to 0, overwriting the 57 seeded above.
		assertEquals(0, preferences().getInt("NEW_PAGE", -1))
		assertEquals(MainActivity::class.java.name, startedActivity(activity))
	}

	@Test
	fun sectionsOpenTheReaderAtTheirPageForTheLanguage() {
		val english = launch()
		click(english, "Sunday Manzil")
		assertEquals(59, preferences().getInt("NEW_PAGE", -1))
		assertEquals(MainActivity::class.java.name, startedActivity(english))
		preferences().edit().putString("LANGUAGE", "HINDI").commit()
		click(launch(), "Sunday Manzil")
		// The same section sits one page earlier in the Hindi book: 59 in English, 58 in Hindi.
		assertEquals(58, preferences().getInt("NEW_PAGE", -1))
	}

	/**
	 * Opens the dialog from the launcher, types the text and presses its positive button; the
	 * dialog is returned so callers can check its hint.
	 */
	private fun goToPage(activity: LauncherActivity, text: String): Dialog {
		click(activity, "Go to page")
		val dialog = ShadowDialog.getLatestDialog()
		dialog.findViewById<TextInputEditText>(R.id.et_goToPage).setText(text)
		dialog.findViewById<View>(R.id.button1).performClick()
		return dialog
	}

	@Test
	fun goToPageOpensTheReaderOrShowsTheToast() {
		val activity = launch()
		val dialog = goToPage(activity, "57")
		assertEquals("Enter Page Number between 3 to 224", dialog.findViewById<TextInputLayout>(R.id.til_goToPage).hint)
		assertEquals(57, preferences().getInt("NEW_PAGE", -1))
		assertEquals(MainActivity::class.java.name, startedActivity(activity))
		goToPage(activity, "")
		// Empty input starts nothing and shows the range toast; the null below holds because
		// startedActivity already took the earlier start.
		assertEquals("Page Number must be in between 3 to 224", ShadowToast.getTextOfLatestToast())
		assertNull(startedActivity(activity))
	}

	@Test
	fun goToPageRangeDependsOnTheLanguage() {
		val english = launch()
		goToPage(english, "2")
		goToPage(english, "225")
		assertNull(startedActivity(english))
		// A default of 0 read back shows that neither out-of-range entry, 2 nor 225, wrote
		// NEW_PAGE.
		assertEquals(0, preferences().getInt("NEW_PAGE", 0))
		goToPage(english, "224")
		assertEquals(224, preferences().getInt("NEW_PAGE", -1))
		preferences().edit().putString("LANGUAGE", "HINDI").commit()
		val hindi = launch()
		goToPage(hindi, "2")
		// Hindi accepts 2 to 223, one lower at both ends than English's 3 to 224, so 2 now goes
		// through.
		assertEquals(2, preferences().getInt("NEW_PAGE", -1))
		goToPage(hindi, "1")
		goToPage(hindi, "224")
		// 1 and 224 are both rejected and leave the stored 2 in place.
		assertEquals(2, preferences().getInt("NEW_PAGE", -1))
		assertEquals("Page Number must be in between 2 to 223", ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun continueReadingShowsOnlyForAStoredPage() {
		// With no NEW_PAGE stored, the continue-reading card is hidden.
		assertEquals(View.GONE, launch().findViewById<View>(R.id.mcv_continueReading).visibility)
		preferences().edit().putInt("NEW_PAGE", 57).commit()
		val activity = launch()
		val card = activity.findViewById<View>(R.id.mcv_continueReading)
		assertEquals(View.VISIBLE, card.visibility)
		card.performClick()
		assertEquals(MainActivity::class.java.name, startedActivity(activity))
		assertEquals(57, preferences().getInt("NEW_PAGE", -1))
	}
}
