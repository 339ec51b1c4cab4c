/*
 * Shows the book as one page per fragment in a ViewPager, taking its page count and start index
 * from the "LANGUAGE" and "NEW_PAGE" preferences. The arrow clicks and changePage, which
 * SectionsFragment calls through its listener interface, only set the pager's current item. The
 * pager then calls onPageSelected, and only that method or onCreate updates mCurrentPageIndex,
 * refreshes the arrow states and saves the index back to "NEW_PAGE". onCreate calls handleArrows
 * itself, because the page-change listener is attached after the first item is set.
 */
package com.dorrimex

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.ViewPager

class MainActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, SectionsFragment.SectionsFragmentListener {

    private var mViewPager: ViewPager? = null
    private var mSharedPreference: SharedPreferences? = null
    /**
     * Mirrors the pager's selected item. It is written in onCreate and onPageSelected and read by
     * the left and right arrow handlers and by handleArrows.
     */
    private var mCurrentPageIndex: Int = 0
    /**
     * Page count for the language read in onCreate. It is both the adapter's size and the bound
     * used to detect the last page.
     */
    private var mTotalPage: Int = 0
    private val TAG = "MainActivity"
    private var mPagerAdapter: PagerAdapter? = null
    private var mLeftArrow: AppCompatImageView? = null
    private var mRightArrow: AppCompatImageView? = null
    private var mFirstArrow: AppCompatImageView? = null
    private var mLastArrow: AppCompatImageView? = null
    private var mArrowGroup: Group? = null
    private var mProgressBar: ProgressBar? = null
    private var mToolbar: Toolbar? = null
    private var mLanguage: String? = null
    /**
     * Tints applied to the arrow images with SRC_ATOP, so an arrow's look follows its enabled
     * state.
     */
    private var mDisabledColor: Int = 0
    private var mEnabledColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mViewPager = findViewById(R.id.viewPager)
        mProgressBar = findViewById(R.id.progressBar)
        mLeftArrow = findViewById(R.id.leftArrow)
        mRightArrow = findViewById(R.id.rightArrow)
        mFirstArrow = findViewById(R.id.firstArrow)
        mLastArrow = findViewById(R.id.lastArrow)
        mArrowGroup = findViewById(R.id.arrowGroup)
        mToolbar = findViewById(R.id.toolbar)
        mDisabledColor = resources.getColor(R.color.disabled_color)
        mEnabledColor = resources.getColor(R.color.black)
        mSharedPreference = getSharedPreferences("al_dorrimex", MODE_PRIVATE)
        mCurrentPageIndex = mSharedPreference?.getInt("NEW_PAGE", 0) ?: 0

        mLanguage = mSharedPreference?.getString("LANGUAGE", "ENGLISH")
        mTotalPage = if (mLanguage == "ENGLISH") Util.ENGLISH_BOOK_TOTAL_PAGE else Util.HINDI_BOOK_TOTAL_PAGE
        // A page stored while reading the English book can lie past the Hindi book's last index.
        mCurrentPageIndex = minOf(mCurrentPageIndex, mTotalPage - 1)
        Log.d(TAG, "onCreate: Page : " + mCurrentPageIndex)

        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // Called here because setupViewPage sets the first item before registering the listener,
        // so onPageSelected does not run for the starting page.
        handleArrows()
        setupViewPage()
    }

    private fun setupViewPage() {
        mPagerAdapter = PagerAdapter(supportFragmentManager, mTotalPage)
        mViewPager?.adapter = mPagerAdapter
        mViewPager?.currentItem = mCurrentPageIndex
        mViewPager?.addOnPageChangeListener(this)
    }


    fun onLeftArrowClick(view: View) {
        // Only the pager item is set here, and mCurrentPageIndex follows when the pager calls
        // onPageSelected.
        mViewPager?.currentItem = mCurrentPageIndex - 1
    }

    fun onRightArrowClick(view: View) {
        mViewPager?.currentItem = mCurrentPageIndex + 1
    }

    fun onFirstArrowClick(view: View) {
        mViewPager?.currentItem = 0
    }

    fun onLastArrowClick(view: View) {
        // ViewPager clamps an item past the end to its last index, so this lands on mTotalPage -
        // 1.
        mViewPager?.currentItem = mTotalPage
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        mCurrentPageIndex = position
        handleArrows()
        // Every page change is saved, and LauncherActivity's continue-reading card and the next
        // onCreate read this value.
        savePageIndex(mCurrentPageIndex)
    }

    /**
     * There are three cases. At index 0 the left and first arrows are disabled and right and last
     * enabled, and at mTotalPage - 1 it is the other way round. Any other index enables all four.
     * A one-page book takes the index-0 branch, which leaves right and last enabled.
     */
    private fun handleArrows() {
        // Check for first page
        if (mCurrentPageIndex != 0) {
            mLeftArrow?.isEnabled = true
            mLeftArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
            mFirstArrow?.isEnabled = true
            mFirstArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
            // Check for last page
            if (mCurrentPageIndex == (mTotalPage - 1)) {
                mRightArrow?.isEnabled = false
                mRightArrow?.setColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP)
                mLastArrow?.isEnabled = false
                mLastArrow?.setColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP)
            } else {
                mRightArrow?.isEnabled = true
                mRightArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
                mLastArrow?.isEnabled = true
                mLastArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            mRightArrow?.isEnabled = true
            mRightArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
            mLastArrow?.isEnabled = true
            mLastArrow?.setColorFilter(mEnabledColor, PorterDuff.Mode.SRC_ATOP)
            mLeftArrow?.isEnabled = false
            mLeftArrow?.setColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP)
            mFirstArrow?.isEnabled = false
            mFirstArrow?.setColorFilter(mDisabledColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun savePageIndex(index: Int) {
        // Uses the same key and the same apply() write as LauncherActivity's
        // savePageNumberInPreference.
        mSharedPreference?.edit()?.putInt("NEW_PAGE", index)?.apply()
    }

    override fun changePage(pageNumber: Int) {
        // This goes through onPageSelected just like the arrows, so the new page is also saved,
        // and ViewPager clamps an out-of-range index.
        mViewPager?.currentItem = pageNumber
    }

}
