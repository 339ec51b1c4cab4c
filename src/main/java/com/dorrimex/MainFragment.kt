/*
 * Shows one page of a bundled PDF book in a zoomable image view. The page index comes from the
 * fragment arguments, and the language comes from the shared preferences, both read in
 * onCreateView. In onStart the language's PDF asset is copied to the cache once, opened with
 * PdfRenderer and the page drawn to a bitmap scaled to the screen. onStop closes the page and the
 * renderer, so every start opens them again.
 */
package com.dorrimex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import uk.co.senab.photoview.PhotoView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class MainFragment : Fragment() {
	/**
	 * Zero-based index passed to openPage; it is set in onCreateView, which runs before onStart
	 * uses it.
	 */
	private var currentIndex: Int = 0
	private lateinit var pdfRenderer: PdfRenderer
	private lateinit var currentPage: PdfRenderer.Page
	private var mImageView: PhotoView? = null
	/**
	 * Any value other than "ENGLISH" makes onStart pick the Hindi file.
	 */
	private lateinit var mLanguage: String

	companion object {
		fun getInstance(index: Int): MainFragment {
			val fragment = MainFragment()
			// The fragment manager keeps the arguments when it recreates the fragment.
			fragment.arguments = Bundle().apply { putInt("INDEX", index) }
			return fragment
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val view: View = inflater.inflate(R.layout.fragment_main, container, false)
		mImageView = view.findViewById<PhotoView>(R.id.imageView)
		currentIndex = arguments?.getInt("INDEX") ?: 0
		mLanguage = activity?.getSharedPreferences("al_dorrimex", Context.MODE_PRIVATE)
			?.getString("LANGUAGE", "ENGLISH") ?: "ENGLISH"
		return view
	}

	@Throws(IOException::class)
	fun getFileFromAssets(context: Context, fileName: String): File {
		// The copy is named after the asset and made only when missing, so later pages and
		// restarts reuse the cached file.
		val file = File(context.cacheDir, fileName)
		if (!file.exists()) {
			FileOutputStream(file).use { outputStream ->
				context.assets.open(fileName).use { inputStream -> inputStream.copyTo(outputStream) }
			}
		}
		return file
	}

	override fun onStart() {
		super.onStart()
		val fileName = if(mLanguage == "ENGLISH") "al_dorrimex.pdf" else "al_dorrimex_hindi.pdf"
		// A file URI built from the cached copy, which the content resolver opens read-only in
		// openRenderer.
		val inputFile = Uri.fromFile(getFileFromAssets(this.context!!, fileName))
		openRenderer(activity, inputFile)
		showPage()
	}

	private fun openRenderer(context: Context?, documentUri: Uri) {
		if(context == null) return
		val pfd: ParcelFileDescriptor = context.contentResolver.openFileDescriptor(documentUri, "r") ?: return
		pdfRenderer = PdfRenderer(pfd)
		// PdfRenderer allows one open page at a time; this one stays open until onStop.
		currentPage = pdfRenderer.openPage(currentIndex)
	}

	private fun showPage() {
		// The page is scaled to fit the screen, so a bitmap stays a few megabytes at any density.
		// PDF sizes are in points (1/72 inch): at 480 dpi a 612-point-wide page would be 4080 pixels.
		val scale = minOf(
			resources.displayMetrics.widthPixels.toFloat() / currentPage.width,
			resources.displayMetrics.heightPixels.toFloat() / currentPage.height
		)
		// Example: on a 1080x1920 screen a 612x792 page gets scale min(1.765, 2.424) = 1.765,
		// giving a 1080x1397 bitmap.
		val bitmap: Bitmap = Bitmap.createBitmap(
			(scale * currentPage.width).toInt(),
			(scale * currentPage.height).toInt(),
			Bitmap.Config.ARGB_8888
		)
		// With no clip and no transform the whole page fills the whole bitmap.
		currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
		mImageView?.setImageBitmap(bitmap)
	}

	override fun onStop() {
		super.onStop()
		// The page must be closed before its renderer.
		currentPage.close()
		pdfRenderer.close()
	}

}
