package edu.alrizo.alrizo

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream
import java.io.IOException

/**
 * The device's PDF renderer for runs under Robolectric, which has none: a document opens when it is a
 * PDF (its pages counted from its page objects) and its pages render blank; the text of the last
 * document opened is kept for the run (what the viewer shows).
 */
@Implements(PdfRenderer::class)
class HostPdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private var pages = 0

    companion object {
        /** The text lines of the last document opened. */
        var text = ""
    }

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val pdf = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        pages = Regex("/Type\\s*/Page\\b").findAll(pdf).count()
        if (pages == 0) throw IOException("not a PDF document")
        text = Regex("\\((.*?)\\) '").findAll(pdf).joinToString("\n") { it.groupValues[1] }
    }

    @Implementation
    fun getPageCount(): Int = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    fun close() {
    }

    /** A page of the document: letter size, rendered blank. */
    @Implements(PdfRenderer.Page::class)
    class Page {
        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        }

        @Implementation
        fun getWidth(): Int = 612

        @Implementation
        fun getHeight(): Int = 792

        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        }

        @Implementation
        fun close() {
        }
    }
}
