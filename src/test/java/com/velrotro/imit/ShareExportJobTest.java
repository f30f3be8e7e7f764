/*
 * Exercises the share window opened from a saved project's screen: CSV and PDF export, mail and
 * more-share intents, album save without storage, and cancel. Each test starts from an empty
 * export folder and a freshly saved two-row project opened from history. The window keeps its mode
 * flag, lists and image in static fields, so the after-hook puts them back for the next test.
 * Exported files are found by their ending, and exactly one file per ending is expected.
 */
package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.activity.share.SharePicPopupWindowForEdit;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.pdf.PDFUtil;
import com.velrotro.imit.pdf.ToPDF;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 10 (share / export) from the project screen's share button. */
public class ShareExportJobTest extends AppTestCase {

	private RecordHistoryActivity project;

	@Before
	public void openKitchen() {
		// listFiles gives null when the folder does not exist, and that case is treated as no
		// files.
		File[] old = new File(IMitConstant.AppExportData).listFiles();
		for (File file : old == null ? new File[0] : old) {
			assertTrue(file.delete());
		}
		// Saves a project with two rows and opens the first history entry, giving the
		// RecordHistoryActivity that owns the share button.
		HistoryJobTest.saveProject("Kitchen", 2);
		project = HistoryJobTest.openProject(launch(MeterMainActivity.class, null).get(), 0);
	}

	@After
	public void resetShareWindow() {
		SharePicPopupWindowForEdit.SHARE_FLAG = -1;
		SharePicPopupWindowForEdit.csvDataList = null;
		SharePicPopupWindowForEdit.dataPathStrings = null;
		SharePicPopupWindowForEdit.small_Img = null;
	}

	private SharePicPopupWindowForEdit share() {
		click(project, R.id.topview_bt_right);
		return next(project, SharePicPopupWindowForEdit.class);
	}

	private static File exported(String ending) {
		// Filters by the ending of the name; a missing file or a second file of that kind fails
		// the count.
		File[] files = new File(IMitConstant.AppExportData).listFiles((dir, name) -> name.endsWith(ending));
		assertEquals(1, files.length);
		return files[0];
	}

	private static void assertHoldsTheProject(String text) {
		// These are the project fields and row values that every export of this project must
		// contain.
		assertTrue(text, text.contains("Kitchen") && text.contains("Acme") && text.contains("2026-01-02 10:11:12"));
		assertTrue(text, text.contains("Data1") && text.contains("Range=2") && text.contains("12.32Ohm"));
	}

	private static String csv(File file) throws IOException {
		// The CSV is written in UTF-16, so it is decoded with that charset, which also reads a
		// byte-order mark if one is present.
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-16"));
	}

	@Test
	public void exportWritesTheProjectAsCsvAndAsPdf() throws Exception {
		SharePicPopupWindowForEdit window = share();
		click(window, R.id.open_albums_btn_exprot);
		assertTrue(window.isFinishing());
		String text = csv(exported(".csv"));
		assertHoldsTheProject(text);
		// The second row appears as one tab-separated line, with a tab after its last field.
		assertTrue(text, text.contains("5\t2\tData2\tEARTH\tRange=2\t12.32Ohm\t2026-01-02 10:11:12\t"));

		click(project, R.id.topview_bt_right);
		// The started intent is passed to launch so the window's lifecycle can be driven by hand.
		ActivityController<SharePicPopupWindowForEdit> window2 = launch(SharePicPopupWindowForEdit.class,
				shadowOf(project).getNextStartedActivity());
		click(window2.get(), R.id.open_albums_btn_pdf);
		if (window2.get().isFinishing()) {
			window2.pause().stop().destroy(); // as the system does with a finishing window
		}
		// The PDF is announced by a toast ending in its path, so the wait polls the latest toast
		// text. String.valueOf keeps a missing toast from throwing.
		waitFor("the PDF", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".pdf"));
		assertTrue(window2.get().isFinishing());
		File pdf = exported(".pdf");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(pdf.getPath()));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		// A real document is expected: more than 1000 bytes, starting with the %PDF signature.
		assertTrue(bytes.length > 1000);
		assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));
		assertHoldsTheProject(PdfTextExtractor.getTextFromPage(new PdfReader(bytes), 1));
	}

	@Test
	public void bothOneListPdfWritersWriteTheirRows() throws Exception {
		List<String[]> rows = Collections.singletonList(new String[] { "1", "Data1", "EARTH", "Range=2", "12.32Ohm", "10:11:12" });
		// Both writers share one temporary folder.
		String dir = IMitConstant.AppOutFiliePath + "iMit/temp/";
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(PDFUtil.MultimeterToPDF(rows, dir)), 1);
		assertTrue(text, text.contains("Data1") && text.contains("12.32Ohm"));
		text = PdfTextExtractor.getTextFromPage(new PdfReader(ToPDF.exportPdfDocument(rows, dir)), 1);
		assertTrue(text, text.contains("Data1") && text.contains("12.32Ohm"));
		// An empty row list still yields the path of an existing file.
		assertTrue(new File(PDFUtil.MultimeterToPDF(new ArrayList<String[]>(), dir)).isFile());
	}

	@Test
	public void albumSaveWithoutStorageSaysItFailed() {
		// With external storage unmounted, saving the static bitmap to the album must end in the
		// failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SharePicPopupWindowForEdit.small_Img = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		click(launch(SharePicPopupWindowForEdit.class, null).get(), R.id.open_albums_btn_photo);
		assertEquals(app.getString(R.string.share_info_save_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailAndMoreShareAttachTheCsvAndCancelCloses() throws Exception {
		SharePicPopupWindowForEdit window = share();
		click(window, R.id.open_email_btn_photo);
		Intent chooser = shadowOf(window).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Kitchen", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));
		// startActivity copied EXTRA_STREAM into the clip data; Robolectric does not parcel the
		// extras, so the window's later clear of its list empties the extra seen here.
		assertEquals(1, mail.getClipData().getItemCount());
		Uri attached = mail.getClipData().getItemAt(0).getUri();
		assertTrue(attached.getPath().endsWith(".csv"));
		assertHoldsTheProject(csv(new File(attached.getPath())));
		assertTrue(window.isFinishing());

		click(project, R.id.topview_bt_right);
		// The static flag is set after the click but before next() creates the window, so the new
		// window comes up in its more-share mode.
		SharePicPopupWindowForEdit.SHARE_FLAG = 1; // the window with its more-share button
		SharePicPopupWindowForEdit more = next(project, SharePicPopupWindowForEdit.class);
		click(more, R.id.open_more_btn_share);
		Intent send = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(1, send.getClipData().getItemCount());
		assertTrue(send.getClipData().getItemAt(0).getUri().getPath().endsWith(".csv"));

		SharePicPopupWindowForEdit cancelled = share();
		click(cancelled, R.id.open_cancel_share_btn_photo);
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
		// Cancel leaves the flag at -1. The export folder ends empty, so the files made for the
		// earlier shares were not left there.
		assertEquals(-1, SharePicPopupWindowForEdit.SHARE_FLAG);
		assertEquals(0, new File(IMitConstant.AppExportData).list().length);
	}
}
