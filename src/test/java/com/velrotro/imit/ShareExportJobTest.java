package com.velrotro.imit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.velrotro.imit.activity.main.MeterMainActivity;
import com.velrotro.imit.activity.main.RecordHistoryActivity;
import com.velrotro.imit.activity.share.SharePicPopupWindowForEdit;
import com.velrotro.imit.data.content.IMitConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Job 10 (share / export) from the project screen's share button. */
public class ShareExportJobTest extends AppTestCase {

	private RecordHistoryActivity project;

	@Before
	public void openKitchen() {
		File[] old = new File(IMitConstant.AppExportData).listFiles();
		for (File file : old == null ? new File[0] : old) {
			assertTrue(file.delete());
		}
		HistoryJobTest.saveProject("Kitchen", 2);
		project = HistoryJobTest.openProject(launch(MeterMainActivity.class, null).get(), 0);
	}

	@After
	public void resetShareWindow() {
		SharePicPopupWindowForEdit.SHARE_FLAG = -1;
		SharePicPopupWindowForEdit.csvDataList = null;
		SharePicPopupWindowForEdit.dataPathStrings = null;
	}

	private SharePicPopupWindowForEdit share() {
		click(project, R.id.topview_bt_right);
		return next(project, SharePicPopupWindowForEdit.class);
	}

	private static File exported(String ending) {
		File[] files = new File(IMitConstant.AppExportData).listFiles((dir, name) -> name.endsWith(ending));
		assertEquals(1, files.length);
		return files[0];
	}

	private static void assertHoldsTheProject(String text) {
		assertTrue(text, text.contains("Kitchen") && text.contains("Acme") && text.contains("2026-01-02 10:11:12"));
		assertTrue(text, text.contains("Data1") && text.contains("Range=2") && text.contains("12.32Ohm"));
	}

	private static String csv(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-16"));
	}

	@Test
	public void exportWritesTheProjectAsCsvAndAsPdf() throws Exception {
		SharePicPopupWindowForEdit window = share();
		click(window, R.id.open_albums_btn_exprot);
		assertTrue(window.isFinishing());
		String text = csv(exported(".csv"));
		assertHoldsTheProject(text);
		assertTrue(text, text.contains("5\t2\tData2\tEARTH\tRange=2\t12.32Ohm\t2026-01-02 10:11:12\t"));

		click(share(), R.id.open_albums_btn_pdf);
		waitFor("the PDF", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(".pdf"));
		File pdf = exported(".pdf");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(pdf.getPath()));
		byte[] bytes = Files.readAllBytes(pdf.toPath());
		assertTrue(bytes.length > 1000);
		assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));
		assertHoldsTheProject(PdfTextExtractor.getTextFromPage(new PdfReader(bytes), 1));
	}

	@Test
	public void mailOffersAChooserWithTheCsvAttachedAndCancelCloses() throws Exception {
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

		SharePicPopupWindowForEdit cancelled = share();
		click(cancelled, R.id.open_cancel_share_btn_photo);
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
		assertEquals(-1, SharePicPopupWindowForEdit.SHARE_FLAG);
		assertEquals(0, new File(IMitConstant.AppExportData).list().length);
	}
}
