/*
 * Writes each row of a list of string arrays as one numbered, tab-separated paragraph into an A4
 * PDF and returns the written path. It returns an empty string if opening the file or adding a row
 * fails.
 */
package com.velrotro.imit.pdf;

import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFUtil {

	public final static String tableHeader[] =new String[]{"Name","Company","Address","Operator","Date","Serial_Number","Samples"};
	public final static String tableTitle[] =new String[]{"Name","Function","Parameters","Result","Time"};

	private final static int padding = 2;
	private final static int spacing = 2;
	private final static int colNumber = 6;

	
	
		
	public static String MultimeterToPDF(List<String[]> datalist,String strpath){
		   File file = new File(strpath);
		   // mkdirs makes strpath itself a directory, and the PDF is written at strpath plus the
		   // time stamp plus ".pdf", so it lands inside that directory only when strpath ends with
		   // a separator.
		   if(!file.exists()){
			   file.mkdirs();
		   }
    	    // 第二步：建立输出流   
		    OutputStreamWriter outStream = null;
		    
		    Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("");
			String Daytime = formatter.format(curDate);
			strpath = strpath + Daytime+".pdf";
    	
		    // 第一步：建立一个Document对象   
		    Document document = new Document(PageSize.A4);

		    try {
		    	PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(strpath));
			    document.open();  
			    writer.setPageEmpty(false);
		    
			    for (int i = 0; i < datalist.size(); i++) {
	
				    try {
				    	String[] strarr = datalist.get(i);
				    	// i + 1 is added before the tab is joined, so the row at index 2 holding
				    	// {"a","b"} becomes "3\ta\tb\t\r\n"; a null row is skipped but still uses
				    	// up its number.
				    	String str = i + 1 + "\t";
				    	
				    	if(strarr==null){
				    		continue;
				    	}
				    	for(String string:strarr){
				    		str = str+string+"\t";
				    	}
				    	
				    	str = str+"\r\n";
				    	document.add(new Paragraph(str));
				    } catch (Exception e) {
				    	
				    	// A failing row clears the returned path, yet the loop continues and later
				    	// rows are still added.
				    	strpath = "";
						Log.e("", e.getMessage()+"");
				    }
			    }      
			    
		    } catch (Exception e) {

				strpath = "";
				e.printStackTrace();
			}
    	    
		    document.close();

		   return strpath;
		}
	
}
