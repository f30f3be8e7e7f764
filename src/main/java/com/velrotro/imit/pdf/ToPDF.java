/*
 * Builds PDF reports as iText tables on a 1500 by 2000 point page, in a CJK font so Chinese text
 * renders. The one-list overload prints a fixed header row and then six cells per data row. The
 * four-list overload prints a seven-column table of two rows taken from the first lists, then a
 * six-column table whose header comes from the third list and whose rows come from the fourth.
 * Both return the file path, or an empty string when any step throws.
 */
package com.velrotro.imit.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ToPDF {

	public final static String tableHeader[] =new String[]{"\ufffd\ufffd\ufffd\ufffd","","\ufffd\ufffd\ufffd\ufffd","","",""};

	private final static int titleNumber = 7;
	private final static int padding = 2;
	private final static int spacing = 2;
	private final static int colNumber = 6;

	public static String exportPdfDocument(List<String[]> datalist,String strpath) {

		// Margins are 50 points on every side; the four-list overload uses 100.
		Document document = new Document(new Rectangle(1500, 2000), 50, 50, 50, 50);
		try {
			
			Date curDate = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("");
			String Daytime = formatter.format(curDate);
			strpath = strpath + Daytime+".pdf";

			PdfWriter.getInstance(document, new FileOutputStream(strpath));

			document.open();
			// A built-in CJK font with horizontal UCS-2 encoding; if it cannot be loaded,
			// createFont throws and the method returns an empty string.
			BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);// 直接使用宋体
			Font fontChinese = new Font(bfChinese, 12, Font.NORMAL);

			// 设置属性，创建数据表格
			PdfPTable datatable = new PdfPTable(colNumber);
			// Six equal relative widths give equal columns; the array length must equal colNumber
			// or setWidths throws.
			datatable.setWidths(new int[] { 2, 2, 2, 2, 2, 2 });
			// 宽度/内边距/边框/背景色/中间显示的文字/单元格的垂直和水平方向排列方式 -->
			datatable.setWidthPercentage(100);
			// 内边距 -->
			datatable.getDefaultCell().setPadding(padding);
			// 设置边框 -->
			datatable.getDefaultCell().setBorderWidth(spacing);
			// 设置颜色-绿色 -->
			datatable.getDefaultCell().setBackgroundColor(BaseColor.GREEN);
			datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// 设置行头 -->
			int i = 0;
			for (i = 0; i < colNumber; i++) {
				datatable.addCell(new Paragraph(tableHeader[i], fontChinese));
			}
			// Every row needs at least colNumber entries; a shorter row throws an index error,
			// which ends with an empty return path.
			for (int j = 0; j < datalist.size(); j++) {
				for (i = 0; i < colNumber; i++) {
					datatable.addCell(new Paragraph(datalist.get(j)[i], fontChinese));
				}
			}

			document.add(datatable);

		} catch (Exception e) {

			// The document is still closed below, so a partly written file may remain even though
			// the path is cleared.
			strpath = "";
			e.printStackTrace();
		}

		// 第五步：关闭文档  
		document.close();

		return strpath;
	}
	
	public static String exportPdfDocument(List<String[]> datalist1,List<String[]> datalist2,List<String[]> datalist3,List<String[]> datalist4,String strpath) {
		Document document = new Document(new Rectangle(1500, 2000), 100, 100, 100, 100);
		try {
			
			Date curDate = new Date(System.currentTimeMillis());
			// The stamp is fourteen digits in month, day, year, hour, minute, second order, so a
			// new file is made each second.
			SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyyHHmmss");
			String Daytime = formatter.format(curDate);
			strpath = strpath + Daytime+".pdf";

			PdfWriter.getInstance(document, new FileOutputStream(strpath));

			document.open();
			BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);// 直接使用宋体
			Font fontChinese = new Font(bfChinese, 15, Font.NORMAL);

			// 设置属性，创建用户信息表格
			PdfPTable usertable=new PdfPTable(titleNumber);
			usertable.setWidths(new int[]{2,2,2,2,2,2,2});
			// 宽度/内边距/边框/背景色/中间显示的文字/单元格的垂直和水平方向排列方式 -->
			usertable.setWidthPercentage(100);
			// 内边距 -->
			usertable.getDefaultCell().setPadding(padding);
			// 设置边框 -->
			usertable.getDefaultCell().setBorderWidth(spacing);
			// 设置颜色-绿色 -->
			usertable.getDefaultCell().setBackgroundColor(BaseColor.GREEN);
			usertable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// 设置属性，创建数据表格
			PdfPTable datatable = new PdfPTable(colNumber);
			datatable.setWidths(new int[] { 2, 2, 2, 2, 2, 2 });
			// 宽度/内边距/边框/背景色/中间显示的文字/单元格的垂直和水平方向排列方式 -->
			datatable.setWidthPercentage(100);
			// 内边距 -->
			datatable.getDefaultCell().setPadding(padding);
			// 设置边框 -->
			datatable.getDefaultCell().setBorderWidth(spacing);
			// 设置颜色-绿色 -->
			datatable.getDefaultCell().setBackgroundColor(BaseColor.GREEN);
			datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

			// 设置行头 -->
			int i = 0;
			// Only element 0 of datalist1 and datalist2 is read, each needing at least seven
			// entries; together they fill exactly two complete rows of usertable.
			for (; i < titleNumber; i++) {
				usertable.addCell(new Paragraph(datalist1.get(0)[i], fontChinese));
			}
			for (i = 0; i < titleNumber; i++) {
				usertable.addCell(new Paragraph(datalist2.get(0)[i], fontChinese));
			}
			// Element 0 of datalist3 is the six-cell header row of datatable; an empty list throws
			// and the path comes back empty.
			for (i = 0; i < colNumber; i++) {
				datatable.addCell(new Paragraph(datalist3.get(0)[i], fontChinese));
			}
			for(int j = 0;j<datalist4.size();j++){
				for (i = 0; i < colNumber; i++) {
					datatable.addCell(new Paragraph(datalist4.get(j)[i], fontChinese));
				}    
		    }
			document.add(usertable);
			document.add(datatable);

		} catch (Exception e) {

			strpath = "";
			e.printStackTrace();
		}

		// 第五步：关闭文档  
		document.close();

		return strpath;
	}

}
