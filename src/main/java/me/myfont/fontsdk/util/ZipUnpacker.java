/*
 * Unpacks a zip archive into an output folder, taking each entry name's ISO-8859-1 bytes and
 * reading them as GB2312. unzipWithToast puts the external storage directory in front of both
 * paths, calls unzipFile and shows a toast for success or for the kind of failure. unzipFile
 * resolves the archive path through createEntryFile and hands it to extractZip. extractZip writes
 * each entry once checkInsideDir has accepted its path.
 */
package me.myfont.fontsdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUnpacker 
{

	
	/**
	 * 从 zipfile 解压到 outputDirectory 中
	 * 
	 */
	private int extractZip(File inputZipFile, String outputDirectory) throws ZipException, IOException 
	{
		
		int count = 0;
		 ZipFile zipFile = new ZipFile(inputZipFile);
		 Enumeration<?> enumeration = zipFile.entries();
		 ZipEntry zipEntry = null;
		 byte[] buf = new byte[1024];
		 int readLen = 0;
		 while(enumeration.hasMoreElements()) {
		     zipEntry = (ZipEntry) enumeration.nextElement();
		     String outPath = "";
		     File outFile = null;
		     OutputStream os = null;
		     InputStream is = null;
		     String str = "";
		     // A directory entry gets a single mkdir, so its parent must already exist. File
		     // entries instead go through createEntryFile, which builds the decoded path and
		     // creates missing parent folders.
		     if (zipEntry.isDirectory()) {
		    	 Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
		    	 // The name is joined without a separator, so outputDirectory must end in one for
		    	 // the folder to land inside it.
		    	 outPath = outputDirectory + new String(zipEntry.getName().getBytes("8859_1"), "GB2312");
		    	 str = outPath;
		    	 Log.d("upZipFile", "str = " + str);
		    	 outFile = checkInsideDir(new File(outputDirectory), new File(str));
		    	 outFile.mkdir();
		     } else {
		    	 Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
		    	 File entryFile = checkInsideDir(new File(outputDirectory), createEntryFile(outputDirectory, zipEntry.getName()));
		    	 os = new BufferedOutputStream(new FileOutputStream(entryFile));
		    	 is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
		    	 while((readLen = is.read(buf, 0, 1024)) != -1) {
		    		 os.write(buf, 0, readLen);
		    	 }
		    	 is.close();
		    	 os.close();
		     }
		}
		zipFile.close();
		Log.d("upZipFile", "finishssssssssssssssssssss");
		return count;
	}

	/**
	 * The canonical target must equal the base or start with the base plus a separator. Otherwise
	 * the IOException propagates out of extractZip and stops the extraction.
	 */
	private static File checkInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target directory: " + target);
		}
		return target;
	}
	 
	 /**
	  * Splits the name on '/', decodes each component from ISO-8859-1 bytes as GB2312 and joins
	  * the components under destDir. When there are parent components, their folders are created.
	  * For "x/y.ttf" under "/d" it creates /d/x and returns /d/x/y.ttf. A name without '/' returns
	  * /d/name and creates nothing. If the charset is unsupported, the raw component is kept.
	  */
	 private File createEntryFile(String destDir, String entryName) {
		  File result = null;
		  String substr = null; 
		  String[] entryNames = entryName.split("/");
		  int parentPathLength = entryNames.length -1;
		  result = new File(destDir);
		  if(entryNames.length > 1 ){
			  for (int i = 0; i < parentPathLength; i++) {
				  substr = entryNames[i];
				  try {
					  substr = new String(substr.getBytes("8859_1"), "GB2312");
				  } catch (UnsupportedEncodingException e1) {
				   e1.printStackTrace();
				  }
				  result = new File(result, substr);
			  }
			  Log.d("upZipFile", "1ret = " + result);
			  if (!result.exists()) {
				  result.mkdirs();
			  }
			  substr = entryNames[entryNames.length-1];
			  try {
				  substr = new String(substr.getBytes("8859_1"), "GB2312");
				  Log.d("upZipFile", "substr = " + substr);
			  } catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			  }
			  result = new File(result, substr);
			  Log.d("upZipFile", "2ret = " + result);
		  } else {
			  substr = entryName;
			  try {
				  substr = new String(substr.getBytes("8859_1"), "GB2312");
			  } catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
			  }
			  result = new File(result, substr);
		  }
	   return result;
	 }
	
	public void unzipFile(String fullTarPath, String outputDirectory)throws ZipException, IOException {
		 
		 // fullTarPath must contain '/'. Otherwise lastIndexOf gives -1 and substring throws
		 // StringIndexOutOfBoundsException. For "/sd/a.zip", fileName is "/a.zip" with its slash
		 // kept, and fullDir is "/sd".
		 int index = fullTarPath.lastIndexOf("/");
		 String fileName = fullTarPath.substring(index);
		 String fullDir = fullTarPath.substring(0, index);
		 // Passing through createEntryFile decodes the archive's own path the same way entry names
		 // are decoded.
		 File createEntryFile = createEntryFile(fullDir, fileName);
		 extractZip(createEntryFile, outputDirectory);
		 
	}
	 
	public void unzipWithToast(String fileName, String outPath, Context context) {
		// Both arguments are treated as paths below external storage, so they should start with a
		// separator. "/fonts/a.zip" becomes the storage root followed by /fonts/a.zip.
		String sdDir = Environment.getExternalStorageDirectory().toString();
		outPath = sdDir + outPath;
		fileName = sdDir + fileName;
		try {
			unzipFile(fileName, outPath);
			Toast.makeText(context, "解压成功", Toast.LENGTH_LONG).show();
		} catch (ZipException e) {
			Toast.makeText(context, "Zip异常", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(context, "io异常", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

}
