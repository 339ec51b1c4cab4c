/*
 * Stand-in for Android's PDF renderer, which has no native PDF code under Robolectric: shadows of
 * android.graphics.pdf.PdfRenderer and PdfRenderer.Page with only the members MainFragment calls.
 * Apache PDFBox reads the document and draws its pages.
 */
package com.dorrimex.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.io.RandomAccessReadBuffer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
	@RealObject
	private lateinit var realRenderer: PdfRenderer
	private lateinit var input: ParcelFileDescriptor
	lateinit var document: PDDocument

	@Implementation
	fun __constructor__(input: ParcelFileDescriptor) {
		this.input = input
		document = Loader.loadPDF(RandomAccessReadBuffer(FileInputStream(input.fileDescriptor)))
	}

	@Implementation
	fun openPage(index: Int): PdfRenderer.Page {
		require(index in 0 until document.numberOfPages) { "Invalid page index" }
		return ReflectionHelpers.callConstructor(
			PdfRenderer.Page::class.java,
			ClassParameter.from(PdfRenderer::class.java, realRenderer),
			ClassParameter.from(Int::class.javaPrimitiveType, index)
		)
	}

	@Implementation
	fun close() {
		document.close()
		input.close()
	}

	@Implementation
	protected fun finalize() {
	}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
	private lateinit var document: PDDocument
	private var index: Int = 0

	@Implementation
	fun __constructor__(renderer: PdfRenderer, index: Int) {
		document = Shadow.extract<ShadowPdfRenderer>(renderer).document
		this.index = index
	}

	@Implementation
	fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

	@Implementation
	fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

	/** With no clip and no transform, as MainFragment calls it, the page fills the bitmap. */
	@Implementation
	fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
		val width = destination.width
		val height = destination.height
		val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
		val graphics = image.createGraphics()
		// PDFBox clears the page to this background first; Android's renderer paints no background.
		graphics.background = java.awt.Color(0, 0, 0, 0)
		PDFRenderer(document).renderPageToGraphics(index, graphics, width / getWidth().toFloat(), height / getHeight().toFloat())
		graphics.dispose()
		destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height)
	}

	@Implementation
	fun close() {
	}

	@Implementation
	protected fun finalize() {
	}
}
