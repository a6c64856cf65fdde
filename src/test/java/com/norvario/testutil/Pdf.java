/*
 * Robolectric shadows for PdfRenderer and its Page let tests open real PDF files without native
 * rendering. Constructing the renderer scans the raw file once and stores each page's width and
 * height in a list, in file order. getPageCount reports that list's length. openPage builds a
 * genuine Page object whose shadowed constructor looks up its own size in the renderer shadow's
 * list by index. Rendering and closing do nothing, so the renderer must be constructed before any
 * page is opened.
 */
package com.norvario.testutil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The PDF renderer can't run here: SDK 35's PdfRenderer hands the file to native code through libcore's
 * FileDescriptor.getOwnerId$(), which the JDK's FileDescriptor lacks. This stand-in reads the document's
 * pages and their sizes (its page objects and their MediaBox) and draws nothing on them, so the code's
 * page list shows one blank page for each page of the document.
 * Use with @Config(shadows = {Pdf.ShadowPdfRenderer.class, Pdf.ShadowPage.class}).
 */
public class Pdf {

    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        @RealObject
        private PdfRenderer real;
        /**
         * One {width, height} pair per page object found, in file order, so a list index is a page
         * index.
         */
        private final List<int[]> sizes = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            String text;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                // ISO-8859-1 maps every byte to exactly one char, so binary content in the file
                // always decodes.
                text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            // The (?!s) lookahead skips /Type /Pages tree nodes. DOTALL with the lazy group takes
            // each page object's body up to its own endobj.
            Matcher page = Pattern.compile("/Type\\s*/Page(?!s)(.*?)endobj", Pattern.DOTALL).matcher(text);
            while (page.find()) {
                // A MediaBox is [x1 y1 x2 y2], so the size is x2-x1 by y2-y1, truncated to int.
                // For example, [0 0 595.28 841.89] gives 595 by 841.
                Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(page.group(1));
                // A page object with no MediaBox of its own gets 612 by 792.
                sizes.add(box.find() ? new int[]{(int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
                        (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)))} : new int[]{612, 792});
            }
            // Checked after the scan, so a file lacking the %PDF header, or one with no page
            // object, throws IOException from the constructor.
            if (!text.startsWith("%PDF") || sizes.isEmpty())
                throw new IOException("file not in PDF format or corrupted");
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Page's constructor isn't public, so it is called by reflection. Robolectric routes
            // that call to ShadowPage.__constructor__ with the same renderer and index. An index
            // outside the list fails there with IndexOutOfBoundsException.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        /**
         * No native resource is held, so close and finalize have nothing to release.
         */
        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract returns the renderer's shadow, whose sizes list was filled in its
            // constructor.
            int[] size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * Draws nothing, so the destination bitmap keeps whatever pixels it already had.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
