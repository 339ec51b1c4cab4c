/*
 * Lets the reader choose a language and a starting point in the book, then opens MainActivity. The
 * hand-off goes through shared preferences, not Intent extras. Each click handler first writes a
 * pager index under "NEW_PAGE" with savePageNumberInPreference and then calls
 * navigateToMainActivity, so the save has to come first. The radio group writes "LANGUAGE" on
 * every change, and the go-to-page dialog reads it to pick its valid range and messages. onStart
 * reads "NEW_PAGE" again, so the continue-reading card reflects whatever MainActivity last saved.
 */
package com.dorrimex

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Landing screen that keeps two values in the "al_dorrimex" preferences: "LANGUAGE" and
 * "NEW_PAGE". MainActivity opens its pager at the saved "NEW_PAGE" index.
 */
class LauncherActivity : AppCompatActivity(), RadioGroup.OnCheckedChangeListener {

    lateinit var mLanguageRadioGroup: RadioGroup
    lateinit var mHindiRadioButton: RadioButton
    /**
     * Assigned in onCreate, so the !! uses in the click handlers below find it set once the
     * activity has been created.
     */
    private var mSharedPreference: SharedPreferences? = null
    lateinit var mContinueReadingContainer: MaterialCardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        mLanguageRadioGroup = findViewById(R.id.radioGroupLanguage)
        mHindiRadioButton = findViewById(R.id.radioHindi)
        mContinueReadingContainer = findViewById(R.id.mcv_continueReading)
        mSharedPreference = getSharedPreferences("al_dorrimex", MODE_PRIVATE)

        // The listener is registered before the saved language is restored below, so that restore
        // also passes through onCheckedChanged.
        mLanguageRadioGroup.setOnCheckedChangeListener(this)

        if (mSharedPreference?.getString("LANGUAGE", "ENGLISH") != "ENGLISH") {
            // If this changes the group's selection, onCheckedChanged fires and writes "HINDI"
            // back, so any stored value other than "ENGLISH" ends up saved as "HINDI".
            mHindiRadioButton.isChecked = true
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart rather than onCreate so that coming back from MainActivity, which
        // saves every page it selects, refreshes the card. The card shows only for an index above
        // 0, so a saved index of 0 hides it.
        if ((mSharedPreference?.getInt("NEW_PAGE", 0) ?: 0) > 0) {
            mContinueReadingContainer.visibility = View.VISIBLE
        } else {
            mContinueReadingContainer.visibility = View.GONE
        }
    }

    fun onContinueReadingClick(view: View) {
        navigateToMainActivity()
    }

    fun goToPage(view: View) {
        showGoToPageDialog()
    }

    fun gotToCoverPage(view: View) {
        // Index 0 is the cover, and saving it also hides the continue-reading card the next time
        // onStart runs.
        savePageNumberInPreference(0)
        navigateToMainActivity()
    }

    fun onPrefaceClick(view: View) {
        // Util.getPageNumber supplies each section's index and is given the preferences. The same
        // save-then-navigate pattern repeats in every handler below.
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.PREFACE, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onSaturdayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.SATURDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onSundayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.SUNDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onMondayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.MONDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onTuesdayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.TUESDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onWednesdayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.WEDNESDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onThursdayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.THURSDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    fun onFridayManzilClick(view: View) {
        savePageNumberInPreference(Util.getPageNumber(Util.PAGE.FRIDAY, mSharedPreference!!))
        navigateToMainActivity()
    }

    private fun navigateToMainActivity() {
        // No extras are sent, because MainActivity reads its start page and language from the
        // preferences.
        startActivity(Intent(this, MainActivity::class.java))
    }

    private fun savePageNumberInPreference(pageNumber: Int) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so MainActivity, started right after, reads the new value.
        mSharedPreference?.edit()?.putInt("NEW_PAGE", pageNumber)?.apply()
    }

    private fun showGoToPageDialog() {
        // Read once when the dialog is built, so the hint, the accepted range and the toast all
        // use this same value while the dialog is open.
        val language = mSharedPreference?.getString("LANGUAGE", "ENGLISH")
        val dialog = Dialog(this)
        dialog.setTitle("Go To Page")
        dialog.setContentView(R.layout.dialog)
        val btn = dialog.findViewById<View>(R.id.button1) as Button
        val text = dialog.findViewById<View>(R.id.et_goToPage) as TextInputEditText
        val layout = dialog.findViewById<View>(R.id.til_goToPage) as TextInputLayout
        // The hint text must match the range checked in the click listener below.
        if (language == "ENGLISH") {
            layout.hint = "Enter Page Number between 3 to 224"
        } else {
            layout.hint = "Enter Page Number between 2 to 223"
        }
        btn.setOnClickListener {
            // Empty or non-numeric input falls through to the validation message
            val value = text.text.toString().toIntOrNull() ?: 0
            // The range depends on the language: 3 to 224 for English, 2 to 223 otherwise, up to
            // the book's last index. For example, "2" opens a page in Hindi but shows the toast in
            // English. An accepted value is stored unchanged as the pager index.
            if (value in if (language == "ENGLISH") 3 until Util.ENGLISH_BOOK_TOTAL_PAGE
                else 2 until Util.HINDI_BOOK_TOTAL_PAGE) {
                savePageNumberInPreference(value)
                dialog.dismiss()
                navigateToMainActivity()
            } else
                if (language == "ENGLISH")
                    Toast.makeText(
                        this@LauncherActivity,
                        "Page Number must be in between 3 to 224",
                        Toast.LENGTH_LONG
                    ).show()
                else
                    Toast.makeText(
                        this@LauncherActivity,
                        "Page Number must be in between 2 to 223",
                        Toast.LENGTH_LONG
                    ).show()
        }
        dialog.show()
    }

    /**
     * Any id other than radioEnglish stores "HINDI", including -1, which RadioGroup reports when
     * its selection is cleared.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
        mSharedPreference?.edit()?.putString(
            "LANGUAGE",
            if (checkId == R.id.radioEnglish) "ENGLISH" else "HINDI"
        )?.apply()
    }
}
