/*
 * Checks for mounted external storage, and writes rows of string fields to a new tab-separated,
 * timestamp-named file.
 */
package com.velrotro.imit.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StaticClass {
	public static boolean insSdcard(){
		boolean SDIsPresence=false;
		// Only MEDIA_MOUNTED counts. Storage mounted read-only reports a different state and gives
		// false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
			SDIsPresence=true;
		}else{
			SDIsPresence=false;
		}


		return	SDIsPresence;
	}

/**
 * 将数据转成CSV格式的文件
 * @param datalist
 * @param dir 根目录路径
 */


public static String MultimeterToCSV(List<String[]> datalist,String dir){
		

      // The file name is appended straight to dir, so dir must end with a path separator.
      File destDir = new File(dir);  //根目录
      if(!destDir.exists())  
          destDir.mkdirs(); 
      OutputStreamWriter outStream = null;
      Date curDate = new Date(System.currentTimeMillis());//获取当前时间
      SimpleDateFormat  formatter   =   new  SimpleDateFormat("MMddyyyyHHmmss"); 
      // The name has one-second resolution. A second export within the same second opens the same
      // file, and FileOutputStream truncates it.
      String    Daytime   =   formatter.format(curDate); 
      String path = dir+Daytime+".csv";
      File saveFile = new File(path);
      try {
    	  // In Java, "Unicode" is UTF-16 that writes a byte-order mark first. If opening fails,
    	  // outStream stays null, each write below throws and is caught, and the result is "".
    	  outStream = new OutputStreamWriter(new FileOutputStream(saveFile),"Unicode");
    	  
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	} catch (FileNotFoundException e1) {
		e1.printStackTrace();
	}
	for(int i=0;i<datalist.size();i++){
		try {   
             String strarr[] = datalist.get(i);
             // Each row is its 1-based index, then each field followed by a tab, ending in CRLF. A
             // null row is skipped, but its index is still used, so numbering can skip numbers.
             String str = (i+1)+"\t";
             if(strarr == null)
            	 continue;
			for(String string:strarr){
            	 str += string+"\t";
             }
             str+="\r\n";
       	     outStream.write(str);
          } catch (Exception e) {
              // A failed row makes the result "", but the remaining rows are still written.
              path = "";
              Log.e("===========>", "\ufffd\ufffd\ufffd\ufffdCSV\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd"+e.getMessage());
          }
    	 
	}
	try{
		 outStream.close();
	}catch(Exception e){
		path = "";
		Log.e("===========>", "\ufffd\u0631\ufffdCSV\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd"+e.getMessage());
	}
	return path;
}

}
