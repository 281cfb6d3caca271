/*
 * Each test uploads one file into a new folder, taps it in the personal space and expects the
 * preview page to choose VerticalPDFFragment as its container. It then waits for the page count
 * that the fragment reports. The PDF is built locally by Previews.pdf. The Word document and the
 * text file reach the fragment only as the PDF the server converts them to.
 */
package com.cybezo.file.preview;

import static org.junit.Assert.assertEquals;

import com.cybezo.MainActivity;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.pdf.VerticalPDFFragment;
import com.cybezo.file.SignedIn;

import cybezo.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PDF from a folder list read as pages: their count, and moving to a page; an office document and a text file as the PDF the server makes of it. */
@RunWith(RobolectricTestRunner.class)
public class PdfPreviewTest {
    @Rule
    public final Previews.Served server = new Previews.Served();

    @Test
    public void aPdfShowsItsPagesAndGoesToOne() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Reports");
        // Previews.pdf writes one page object per size pair, here two 612 by 792 pages and one
        // wider than tall, so the catalog's Count is 3.
        st.putFile(me, docs.id, 0, "report.pdf", Previews.pdf(new int[]{612, 792}, new int[]{612, 792}, new int[]{842, 595}));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Reports", "report.pdf"));
        PDFDecodeFragment pdf = (PDFDecodeFragment) Previews.container(page);
        assertEquals(VerticalPDFFragment.class, pdf.getClass());
        // The page count is known only after the download and parse, so it is awaited and then
        // asserted.
        SignedIn.waitFor(() -> pdf.getPageCount() == 3);
        assertEquals(3, pdf.getPageCount());
        // scrollToPage(1) goes to another page than the one shown on open, and the current page
        // follows the scroll asynchronously, so it is awaited.
        pdf.scrollToPage(1);
        SignedIn.waitFor(() -> pdf.getCurrentPage() == 1);
        assertEquals(1, pdf.getCurrentPage());
    }

    @Test
    public void aWordDocumentIsReadAsThePagesOfTheServersPdf() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item docs = st.createFolder(me, 0, 0, "Minutes");
        // 60 paragraphs: more than the 56 lines of the converter's first page
        String paragraphs = "<w:p><w:r><w:t>An item of the meeting</w:t></w:r></w:p>".repeat(60);
        st.putFile(me, docs.id, 0, "minutes.docx", Previews.zip("word/document.xml",
                "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + paragraphs + "</w:body></w:document>"));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Minutes", "minutes.docx"));
        PDFDecodeFragment pdf = (PDFDecodeFragment) Previews.container(page);
        assertEquals(VerticalPDFFragment.class, pdf.getClass());
        // With 56 lines on the first page, 60 paragraphs leave 4 for a second page, so the count
        // must be exactly 2.
        SignedIn.waitFor(() -> pdf.getPageCount() == 2);
        assertEquals(2, pdf.getPageCount());
    }

    @Test
    public void aTextFileIsReadAsThePageOfTheServersPdf() throws Exception {
        long me = SignedIn.signIn();
        Store st = server.store();
        Store.Item lists = st.createFolder(me, 0, 0, "Lists");
        st.putFile(me, lists.id, 0, "shopping.txt", "milk\nbread\napples\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        MainActivity main = SignedIn.mainScreen();

        PreviewBrowserActivity page = Previews.open(PreviewBrowserActivity.class, Previews.tapFile(main, "Lists", "shopping.txt"));
        PDFDecodeFragment pdf = (PDFDecodeFragment) Previews.container(page);
        assertEquals(VerticalPDFFragment.class, pdf.getClass());
        // Three short lines fit on the first page, so the converted PDF has a single page.
        SignedIn.waitFor(() -> pdf.getPageCount() == 1);
        assertEquals(1, pdf.getPageCount());
    }
}
