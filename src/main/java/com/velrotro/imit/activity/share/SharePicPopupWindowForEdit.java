/*
 * Shows a translucent share panel whose buttons depend on the static SHARE_FLAG. It sends or saves
 * data that callers leave in static fields before starting it: a bitmap, a list of file Uris, CSV
 * rows and four PDF row lists. Each tap goes through onClick to sharePro (flags 0 to 2) or
 * shareNormal (otherwise). These attach files to a chooser intent, write the bitmap to the camera
 * folder, or copy or generate CSV and PDF files in the export folders. PDF generation from CSV
 * rows runs in PdfTask off the UI thread behind a progress dialog. sharecompleted closes the
 * window, resets SHARE_FLAG to -1, recycles the bitmap and empties the shared lists, so callers
 * must fill the fields again before each launch.
 */
package com.velrotro.imit.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velrotro.imit.R;
import com.velrotro.imit.data.content.IMitConstant;
import com.velrotro.imit.pdf.ToPDF;
import com.velrotro.imit.ui.view.CustomProgressDialog;
import com.velrotro.imit.util.StaticClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Input arrives only through the static fields below, not through intent extras. They are
 * therefore shared by every instance and must be set before startActivity.
 */
public class SharePicPopupWindowForEdit extends Activity implements
		View.OnClickListener {
	public static int size;
	public static String SHARE_BIG_IMG = "";
	public static String SHARE_SMALL_IMG = "";
	/**
	 * Body text put into EXTRA_TEXT by each send method that builds an ACTION_SEND_MULTIPLE
	 * intent.
	 */
	public static String mailContent;
	/**
	 * The image to share or save. It counts as absent once recycled, which happens in
	 * sharecompleted and also in ToImageSDcard after an album save.
	 */
	public static Bitmap small_Img;
	private byte[] bigImg;
	private Button facebookButton;
	private Button tweetButton;
	private Button sinaButton;
	private Button tencentButton;
	private Button emailButton;
	private Button albumsButton;
	private Button cancelButton;
	private Button exprotButton;
	private Button moreShareButton;
	private Button pdfButton;

	/**
	 * Files attached as EXTRA_STREAM. Its first entry is also the source that exportToCSV and
	 * exportToPDF copy. The send methods append to this same list, so Uris pile up until
	 * sharecompleted clears it.
	 */
	public static ArrayList<Uri> dataPathStrings;
	/**
	 * Measurement rows. When non-empty they are written to CSV by StaticClass.MultimeterToCSV, and
	 * their presence also gates PDF generation from the four lists below.
	 */
	public static List<String[]> csvDataList;
	/**
	 * Passed unchanged to ToPDF.exportPdfDocument. They are only used when csvDataList is
	 * non-empty, because that list is the gate checked before every PDF export.
	 */
	public static List<String[]> pdfDataList_titles;
	public static List<String[]> pdfDataList_userinfo;
	public static List<String[]> pdfDataList_columns;
	public static List<String[]> pdfDataList_measure;
	private LinearLayout shareLayout;

	/**
	 * Created lazily by startProgressDialog and set back to null by stopProgressDialog, so each
	 * export gets a fresh dialog.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * One task per activity instance. An AsyncTask can be executed only once, so exportToPDF may
	 * reach execute at most once per instance.
	 */
	private PdfTask pdfTask = null;

	/**
	 * SHARE_FLAG: -1 is the initial state (reset after sharing); 0, 1 and 2 select the reduced button sets
	 */
	public static int SHARE_FLAG = -1;

	/**
	 * Created on the main thread, so handleMessage runs there. Message 11 therefore builds the PDF
	 * synchronously on the UI thread, while the PDF button's path uses PdfTask instead.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				exportToPDF();
				break;
			case 11:
				sendPDFToEmailOrOtherShare(0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_alert_dialog);

		getIntent();

		facebookButton = (Button) findViewById(R.id.open_facebook_btn_photo);
		tweetButton = (Button) findViewById(R.id.open_tweet_btn_photo);
		sinaButton = (Button) findViewById(R.id.open_sina_btn_photo);
		tencentButton = (Button) findViewById(R.id.open_tencent_btn_photo);
		emailButton = (Button) findViewById(R.id.open_email_btn_photo);
		albumsButton = (Button) findViewById(R.id.open_albums_btn_photo);
		cancelButton = (Button) findViewById(R.id.open_cancel_share_btn_photo);
		exprotButton = (Button) findViewById(R.id.open_albums_btn_exprot);
		moreShareButton = (Button) findViewById(R.id.open_more_btn_share);
		pdfButton = (Button) findViewById(R.id.open_albums_btn_pdf);

		shareLayout = (LinearLayout) findViewById(R.id.pop_share_layout);
		// 180 of 255 leaves the panel background about 71 percent opaque.
		shareLayout.getBackground().setAlpha(180);

		pdfTask = new PdfTask(this);

		cancelButton.setOnClickListener(this);

		facebookButton.setOnClickListener(this);
		tweetButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		emailButton.setOnClickListener(this);
		albumsButton.setOnClickListener(this);
		exprotButton.setOnClickListener(this);
		moreShareButton.setOnClickListener(this);
		pdfButton.setOnClickListener(this);

		// Among the buttons set up here, the PDF button is never hidden. Flag -1 hides the more,
		// facebook, tweet and sina buttons. Flag 0 also hides albums and export. Flag 1 keeps
		// export and more. Flag 2 keeps export but hides more.
		switch (SHARE_FLAG) {
		case -1:   ///初始状态
			moreShareButton.setVisibility(View.GONE);
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setText(R.string.share_text_share_des);
			break;
		case 0:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			albumsButton.setVisibility(View.GONE);
			exprotButton.setVisibility(View.GONE);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);
			break;
		case 1:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			albumsButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			exprotButton.setText(R.string.share_export_location);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);
			break;
		case 2:
			facebookButton.setVisibility(View.GONE);
			tweetButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			albumsButton.setVisibility(View.GONE);
			moreShareButton.setVisibility(View.GONE);
			emailButton.setText(R.string.open_email);
			albumsButton.setText(R.string.open_albums);
			exprotButton.setText(R.string.share_text_export);
			moreShareButton.setText(R.string.share_more_share);
			cancelButton.setText(R.string.user_dialog_cancel);
			break;
		}
	}

	/**
	 * Flags 0, 1 and 2 share one handler, sharePro. Any other value, including the reset value -1,
	 * goes to shareNormal.
	 */
	@Override
	public void onClick(View v) {
		switch (SHARE_FLAG) {
		case 0:
			sharePro(v);
			break;
		case 1:
			sharePro(v);
			break;
		case 2:
			sharePro(v);
			break;
		default:
			shareNormal(v);
		}
	}

	private void sharePro(View v) {
		switch (v.getId()) {
		case R.id.open_email_btn_photo:
			// shareSort 0 makes sendSomeFilesToEmailOrOtherShare set the type to message/rfc822,
			// which limits the chooser to mail apps.
			sendSomeFilesToEmailOrOtherShare(v, 0);
			break;
		case R.id.open_albums_btn_photo:
			saveToPhotoBox(v);
			break;
		case R.id.open_albums_btn_exprot:
			exportToCSV();
			break;
		case R.id.open_albums_btn_pdf:
			exportToPDF();
			Log.w("PDF", "PDF=============PRO");
			// execute sets the status to RUNNING before it returns, so this check catches a task
			// started just above. When exportToPDF copied a file or showed a toast instead, the
			// task stays PENDING and the window closes.
			if (pdfTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			break;
		case R.id.open_more_btn_share:
			sendCsvFileToOtherShare(v, 1);
			break;
		}
		// This runs after every click, including ids with no case, so any tap closes the window
		// and resets the shared state. A started PDF export returns above: PdfTask does both
		// when the PDF is written, since closing now would cancel it.
		sharecompleted();
	}

	/**
	 * Builds a multi-file share that adds a freshly written CSV to the Uris already in
	 * dataPathStrings. It is guarded by the same presence check as the other send methods.
	 */
	private void sendCsvFileToOtherShare(View v, int shareSort) {
		if ((small_Img != null && !small_Img.isRecycled())
				|| (dataPathStrings != null && !dataPathStrings.isEmpty())
				|| (csvDataList != null && !csvDataList.isEmpty())) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				if (dataPathStrings == null || dataPathStrings.isEmpty()) {
					dataPathStrings = new ArrayList<Uri>();
				}
				if (dataPathStrings == null || dataPathStrings.isEmpty()) {
					dataPathStrings = new ArrayList<Uri>();
				}
				if (csvDataList != null && !csvDataList.isEmpty()) {
					String path = StaticClass.MultimeterToCSV(csvDataList,
					        IMitConstant.AppOutFiliePath+"iMit/temp/");
					if (!path.isEmpty()) {
						// 附加资源文件（本地）
						dataPathStrings.add(Uri.parse("file://" + path));
					}
					// The single Uri stored here is replaced at once, because
					// putParcelableArrayListExtra below uses the same EXTRA_STREAM key. The CSV
					// still goes out because it was appended to the list.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ path));
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));
				intent.putExtra(Intent.EXTRA_TEXT, mailContent);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, dataPathStrings);
				intent.setType("csv/*");
				if (shareSort == 0) {
					intent.setType("message/rfc822");
				} else {
					intent.setType("*/*");
				}
				startActivity(Intent.createChooser(intent, "Meterbox iMit send email"));
			} catch (Exception e) {
				Toast.makeText(v.getContext(), R.string.share_not_email, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_LONG).show();
		}
	}

	private void shareNormal(View v) {
		boolean isSave = false;
		switch (v.getId()) {
		case R.id.open_tencent_btn_photo:
			sendSomeFilesToEmailOrOtherShare(v, 1);
			break;
		case R.id.open_email_btn_photo:
			sendPhotoToEmail(v);
			break;
		case R.id.open_albums_btn_photo:
			isSave = true;
			saveToPhotoBox(v);
			break;
		case R.id.open_albums_btn_exprot:
			exportToCSV();
			break;
		case R.id.open_albums_btn_pdf:
			exportToPDF();
			// isSave stands in here for a started task, so the PdfTask callback, not this method,
			// closes the window.
			isSave = pdfTask.getStatus() == AsyncTask.Status.RUNNING;
			Log.w("PDF", "PDF=============Normal");
			break;
		}
		// The album save calls sharecompleted itself, and only when an image is present. With no
		// image the window stays open for another choice. A started PDF export calls it from
		// PdfTask when the PDF is written.
		if (!isSave) {
			sharecompleted();
		}
	}

	/**
	 * finish() only schedules the close, so the cleanup below still runs. The lists are cleared in
	 * place, so a caller still holding the same list objects sees them empty.
	 */
	private void sharecompleted() {
		SHARE_FLAG = -1;
		finish();
		if (null != small_Img && !small_Img.isRecycled()) {
			small_Img.recycle();
			System.gc();
		}
		if(null !=dataPathStrings && !dataPathStrings.isEmpty()){
			dataPathStrings.clear();
		}
		if(null !=dataPathStrings && !dataPathStrings.isEmpty()){
			dataPathStrings.clear();
		}
		if(null !=csvDataList && !csvDataList.isEmpty()){
			csvDataList.clear();
		}
	}
	
	/**
	 * Returns true only when the source exists and every byte was copied. A missing source or any
	 * exception gives false, and the destination file may then be partly written.
	 */
	public Boolean copyFile(String oldPath, String newPath) { 
        Boolean b;
       try { 
           int bytesum = 0; 
           int byteread = 0; 
           File oldfile = new File(oldPath); 
           if (oldfile.exists()) { //文件存在时 
               InputStream inStream = new FileInputStream(oldPath); //读入原文件 
               FileOutputStream fs = new FileOutputStream(newPath); 
               byte[] buffer = new byte[1444]; 
               // read returns -1 at end of file. Each chunk is written with its real length,
               // because the last read usually fills less than the 1444-byte buffer.
               while ( (byteread = inStream.read(buffer)) != -1) { 
                  bytesum += byteread; //字节数 文件大小 
                  System.out.println(bytesum); 
                  fs.write(buffer, 0, byteread); 
               } 
               inStream.close();
               fs.close();
               b=true;
           }else{
        	   b=false;
           }
       }  catch (Exception e) { 
           System.out.println("\ufffd\ufffd\ufffd\u01b5\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"); 
           e.printStackTrace(); 
           b=false;
       } 
       return b;
   }

	/**
	 * Takes the first usable source in a fixed order: copy the first attached file into
	 * AppExportData, or else write the CSV rows there.
	 */
	private void exportToCSV() {
		if ((dataPathStrings != null&&dataPathStrings.size()>0) || (csvDataList != null && !csvDataList.isEmpty())) {
			if((dataPathStrings != null&&dataPathStrings.size()>0)&&(dataPathStrings.get(0).getPath() != null && dataPathStrings.get(0).getPath() != "")){ 
				// The copy keeps the source's last path segment. For example, a Uri path
				// /a/b/run1.csv becomes AppExportData plus run1.csv.
				String filenameString=IMitConstant.AppExportData + dataPathStrings.get(0).getPath().substring(dataPathStrings.get(0).getPath().lastIndexOf("/")+1);
				File destDir = new File(IMitConstant.AppExportData);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				if(copyFile(dataPathStrings.get(0).getPath(),filenameString)){
					Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+filenameString, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getBaseContext(), R.string.share_info_save_failed,Toast.LENGTH_SHORT).show();
				}
				
			}else if (csvDataList != null && !csvDataList.isEmpty()) {
				// MultimeterToCSV returns the written path, and an empty string is treated as
				// failure.
				String path = StaticClass.MultimeterToCSV(csvDataList, IMitConstant.AppExportData);
				if (!path.isEmpty()) {
					Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+path, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getBaseContext(), R.string.share_info_save_failed,Toast.LENGTH_SHORT).show();
				}
			}else{
				String path = StaticClass.MultimeterToCSV(csvDataList, IMitConstant.AppExportData);
				Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+path, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(), R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same order as exportToCSV, but into AppExportPdf. An attached file is copied as it is, with
	 * no conversion. Only CSV rows start PDF generation.
	 */
	private void exportToPDF() {
		if ((dataPathStrings != null && dataPathStrings.size()>0) || (csvDataList != null && !csvDataList.isEmpty())) {
			if((dataPathStrings != null && dataPathStrings.size()>0 )&& (dataPathStrings.get(0).getPath() != null && dataPathStrings.get(0).getPath() != "")){ 
				String filenameString=IMitConstant.AppExportPdf + dataPathStrings.get(0).getPath().substring(dataPathStrings.get(0).getPath().lastIndexOf("/")+1);
				File destDir = new File(IMitConstant.AppExportPdf);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				if(copyFile(dataPathStrings.get(0).getPath(),filenameString)){
					Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+filenameString, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getBaseContext(), R.string.share_info_save_failed,Toast.LENGTH_SHORT).show();
				}
				Log.w("PDF=========", "=="+filenameString);
			}else if (csvDataList != null && !csvDataList.isEmpty()) {
				// Returns at once; the result toast and sharecompleted come later from
				// onPostExecute. The empty argument array is ignored by doInBackground.
				pdfTask.execute(new String[0]);
			}else{
				String path = StaticClass.MultimeterToCSV(csvDataList, IMitConstant.AppExportData);
				Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+path, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getBaseContext(), R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
		}
	}

	private void saveToPhotoBox(View v) {
		if (small_Img != null && !small_Img.isRecycled()) {
			// Writing the image also recycles small_Img, so the recycle check in sharecompleted
			// then skips it.
			if (savePhotoProcess(v,small_Img, "abcd")) {
				Toast.makeText(getBaseContext(), R.string.share_info_save_sucessed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), R.string.share_info_save_failed, Toast.LENGTH_SHORT).show();
			}
			sharecompleted();
		} else {
			Toast.makeText(this, R.string.share_not_share_file, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any exception from the write counts as not saved. A NoSDCard result also counts as failure.
	 */
	private boolean savePhotoProcess(View v,Bitmap bitmap, String remark) {
		boolean isSaved = false;
		// 保存到相册
		if (null != bitmap) {
			try {
				String path = ToImageSDcard(bitmap, Bitmap.CompressFormat.JPEG);
				isSaved = !path.isEmpty() && !path.equals("NoSDCard");
			} catch (Exception e) {
			}
		}
		return isSaved;
	}

	/**
	 * Returns the written file path, NoSDCard when no card is present, or an empty string on any
	 * exception. The bitmap is recycled after a successful write.
	 */
	public String ToImageSDcard(Bitmap bmp, Bitmap.CompressFormat format) {
		String flag = "";
		try {
			if (StaticClass.insSdcard()) { // check if the sdcard is existent
				String dir = "/sdcard/DCIM/Camera" + File.separator;
				File destDir = new File(dir);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// file name from the current date and time
				Date curDate = new Date(System.currentTimeMillis());
				// The name is month, day, four-digit year, hour, minute and second. Two saves
				// within the same second get the same name, and the later one overwrites the
				// first.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MMddyyyyHHmmss");
				String Daytime = formatter.format(curDate);
				String path = dir + Daytime;
				if (format == Bitmap.CompressFormat.JPEG) {
					path = path + ".jpg";
				} else {
					path = path + ".png";
				}
				File file = new File(path);
				FileOutputStream output = new FileOutputStream(file);

				// Quality 100 is the maximum. PNG ignores the quality value.
				bmp.compress(format, 100, output);
				output.close();
				if (null != bmp && !bmp.isRecycled()) {
					bmp.recycle();
					System.gc();
				}
				flag = path;
			} else {
				flag = "NoSDCard";
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = "";
			Log.e("==============>", "\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffd\ufffd\ufffd\ufffd" + e.getMessage());
		}
		return flag;
	}

	/**
	 * Sends one image through ACTION_SEND. The image is first written to the fixed temp file by
	 * saveShareImages.
	 */
	private void sendPhotoToEmail(View v) {
		if ((small_Img != null && !small_Img.isRecycled())
				|| (dataPathStrings != null && !dataPathStrings.isEmpty())) {
			File file = saveShareImages(v);
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "Meterbox iMit");
				intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + file.getPath()));
				intent.setType("image/png");
				// This replaces the image/png type set just before; only the last setType is kept
				// on the intent.
				intent.setType("html/plain; charset=utf-8");
				intent = Intent.createChooser(intent, "Choose Email Client");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(v.getContext(), "system email error!",Toast.LENGTH_SHORT).show();
			}
			if (file.exists()) {
				// Deletion is put off until the process exits, so the app picked in the chooser
				// can still read the file after startActivity returns.
				file.deleteOnExit();
			}
		} else {
			Toast.makeText(this, R.string.share_not_share_file, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Collects the saved image and a new CSV into dataPathStrings and offers them all in one
	 * ACTION_SEND_MULTIPLE chooser. Uris already in the list are sent too.
	 */
	private void sendSomeFilesToEmailOrOtherShare(View v, int shareSort) {
		if ((small_Img != null && !small_Img.isRecycled())
				|| (dataPathStrings != null && !dataPathStrings.isEmpty())
				|| (csvDataList != null && !csvDataList.isEmpty())) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));
				if (dataPathStrings == null || dataPathStrings.isEmpty()) {
					dataPathStrings = new ArrayList<Uri>();
				}
				if (small_Img != null && !small_Img.isRecycled()) {
					// 附加资源文件（本地）
					File file = saveShareImages(v);
					// saveShareImages returns the file even when storage was not mounted and
					// nothing was written, so only an existing file is attached.
					if (file.exists()) {
						dataPathStrings.add(Uri.parse("file://"+ file.getPath()));
					}
				}
				if (csvDataList != null && !csvDataList.isEmpty()) {
					String path = StaticClass.MultimeterToCSV(csvDataList,
							IMitConstant.AppOutFiliePath+"iMit/temp/");
					if (!path.isEmpty()) {
						// 附加资源文件（本地）
						dataPathStrings.add(Uri.parse("file://" + path));
					}
				}
				intent.putExtra(Intent.EXTRA_TEXT, mailContent);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,dataPathStrings);
				intent.setType("image/*");
				if (shareSort == 0) {
					intent.setType("message/rfc822");
				}
				startActivity(Intent.createChooser(intent, "Meterbox iMit send email"));
			} catch (Exception e) {
				Toast.makeText(v.getContext(), R.string.share_not_email, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * send PDF/ to Email/ to other sharing function
	 */
	private void sendPDFToEmailOrOtherShare(final int shareSort) {
		// Generates the PDF on the calling thread with ToPDF, attaches it with any Uris already
		// listed, and opens the chooser.
		if ((small_Img != null && !small_Img.isRecycled())
				|| (dataPathStrings != null && !dataPathStrings.isEmpty())
				|| (csvDataList != null && !csvDataList.isEmpty())) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));
				if (dataPathStrings == null || dataPathStrings.isEmpty()) {
					dataPathStrings = new ArrayList<Uri>();
				}
				if (csvDataList != null && !csvDataList.isEmpty()) {
					// Runs only when CSV rows exist, matching the gate used in exportToPDF. An
					// empty returned path adds no attachment.
					String path = ToPDF.exportPdfDocument(pdfDataList_titles,pdfDataList_userinfo,pdfDataList_columns,pdfDataList_measure, IMitConstant.AppExportData);
					if (!path.isEmpty()) {
						// 附加资源文件（本地）
						dataPathStrings.add(Uri.parse("file://" + path));
					}
				}
				intent.putExtra(Intent.EXTRA_TEXT, mailContent);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,dataPathStrings);
				intent.setType("image/*");
				if (shareSort == 0) {
					intent.setType("message/rfc822");
				}
				startActivity(Intent.createChooser(intent, "Meterbox iMit send email"));
			} catch (Exception e) {
				Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_LONG).show();
		}
	}
	
	/** 
	 * send PDF and image/ to Email/ to other sharing function
	 */
	private void sendPDFToEmailOrOtherShare(View v,final int shareSort) {
		// Same as the overload above, but it first writes and attaches small_Img when it has not
		// been recycled.
		if ((small_Img != null && !small_Img.isRecycled())
				|| (dataPathStrings != null && !dataPathStrings.isEmpty())
				|| (csvDataList != null && !csvDataList.isEmpty())) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_Title));
				if (dataPathStrings == null || dataPathStrings.isEmpty()) {
					dataPathStrings = new ArrayList<Uri>();
				}
				if (small_Img != null && !small_Img.isRecycled()) {
					// 附加资源文件（本地）
					File file = saveShareImages(v);
					if (file.exists()) {
						dataPathStrings.add(Uri.parse("file://"+ file.getPath()));
					}
				}
				if (csvDataList != null && !csvDataList.isEmpty()) {
					String path = ToPDF.exportPdfDocument(pdfDataList_titles,pdfDataList_userinfo,pdfDataList_columns,pdfDataList_measure, IMitConstant.AppExportData);
					if (!path.isEmpty()) {
						// 附加资源文件（本地）
						dataPathStrings.add(Uri.parse("file://" + path));
					}
				}
				intent.putExtra(Intent.EXTRA_TEXT, mailContent);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,dataPathStrings);
				intent.setType("image/*");
				if (shareSort == 0) {
					intent.setType("message/rfc822");
				}
				startActivity(Intent.createChooser(intent, "Meterbox iMit send email"));
			} catch (Exception e) {
				Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.share_not_email, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Always writes to the same temp file name, so each share overwrites the image from the
	 * previous share.
	 */
	private File saveShareImages(View v) {
		String filepath = IMitConstant.AppOutFiliePath + "temp/"; // Save temporary image
		File destDir = new File(filepath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(filepath, "from_MeterboxiMit.jpg");
		try {
			// Nothing is written unless external storage is mounted. The File is returned either
			// way, and an IOException only shows a toast.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				BufferedOutputStream bufferStream = new BufferedOutputStream(
						new FileOutputStream(file));
				small_Img.compress(Bitmap.CompressFormat.JPEG, 100,
						bufferStream);
				bufferStream.flush();
				bufferStream.close();
			}
		} catch (IOException e) {
			Toast.makeText(v.getContext(), "image save error!", Toast.LENGTH_SHORT).show();
		}
		return file;
	}
	
	/**
	 * save *.CSV FILE (created empty)
	 */
	private File saveShareCsv(View v) {
		// Writes zero bytes to from_MeterboxiMit.csv in AppExportData, truncating any file of that
		// name.
		String filepath = IMitConstant.AppExportData;
		File destDir = new File(filepath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(filepath, "from_MeterboxiMit.csv");
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				BufferedOutputStream bufferStream = new BufferedOutputStream(
						new FileOutputStream(file));
				bufferStream.flush();
				bufferStream.close();
			}
		} catch (IOException e) {
			Toast.makeText(v.getContext(), "csv save error!", Toast.LENGTH_SHORT).show();
		}
		return file;
	}
	
	@Override
	protected void onDestroy() {
		stopProgressDialog();
		// cancel(true) interrupts the background thread. A cancelled task skips onPostExecute, so
		// its toast and sharecompleted do not run.
		if (pdfTask != null && !pdfTask.isCancelled()){
			pdfTask.cancel(true);
		}
		super.onDestroy();
		super.onDestroy();
	}

	/**
	 * The dialog cannot be cancelled, so the back key cannot dismiss it while PdfTask is working.
	 */
	private void startProgressDialog(){
        if(progressDialog == null){
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("Sharing...");
            progressDialog.setCancelable(false);
        }

        progressDialog.show();

    }

    private void stopProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * An inner class, so its callbacks can call the activity's dialog methods and sharecompleted
     * directly. It runs at most once, started by exportToPDF.
     */
    class PdfTask extends AsyncTask<String, Integer, String>{
        private SharePicPopupWindowForEdit mainFrame = null;
        public PdfTask(SharePicPopupWindowForEdit mainFrame){
            this.mainFrame = mainFrame;
        }

        @Override
        protected void onPreExecute() {
        	Log.w("SHARE_PATH", "000======>"+"SHARE_PATH");
            startProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            String path = "";
            try {
               path = ToPDF.exportPdfDocument(pdfDataList_titles,pdfDataList_userinfo,pdfDataList_columns,pdfDataList_measure, IMitConstant.AppExportData);
               Log.w("SHARE_PATH", "111======>"+"SHARE_PATH"+path);
            }catch(Exception e){
                // On failure an empty path is returned, as ToPDF does, so no success is shown.
                return "";
            }finally{
            	// the result toast is shown on the UI thread in onPostExecute
            	Log.w("SHARE_PATH", "111======>"+"SHARE_PATH=="+path);
			}
            return path;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String path) {
            stopProgressDialog();
           if(path != null && !path.isEmpty()){
               Toast.makeText(getBaseContext(), getString(R.string.share_info_save_sucessed)+"\n"+path, Toast.LENGTH_SHORT).show();
         	   Log.w("SHARE_PATH", "222======>"+"SHARE_PATH"+path);
           }else{
               Toast.makeText(getBaseContext(), R.string.share_not_share_data, Toast.LENGTH_SHORT).show();
           }
           sharecompleted();
        }
    }
}
