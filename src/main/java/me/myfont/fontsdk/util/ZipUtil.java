/*
 * Reads and writes zip archives, converting names and comments between GB2312 and ISO-8859-1 in
 * both directions. unzipFile extracts an archive into a folder named after it and moves the
 * bundled font up into the output directory under a timestamped name. extractMatching pulls out
 * only entries whose name contains a given substring. zipFiles and zipFilesWithComment recurse
 * through files and folders with addToZip. On extraction, createEntryFile decodes entry names and
 * creates parent folders, and checkInsideDir rejects any path that resolves outside the target.
 */
package me.myfont.fontsdk.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * Counts files copied by copyFile on this instance. Its only use is in the progress line that
	 * copyFile prints.
	 */
	private long copyCount = 0;
	/**
	 * One megabyte. It serves as the read buffer in extractMatching and addToZip and as the
	 * buffered stream size when zipping.
	 */
	private static final int bufferSize = 1024*1024;
	/**
	 * Location of the font inside an extracted package, relative to the package folder. The
	 * leading '/' supplies the separator when it is appended to outPath.
	 */
	public static final String fontPath = "/assets/fonts/pre4Q21Zxkc.ttf";
	/**
	 * 解压到 outputDirectory/包名(去掉后缀) 下，并把其中的字体文件加上时间戳移到 outputDirectory
	 */

	@SuppressWarnings("resource")
	public static int unzipFile(File zipFile, String outputDirectory)
			throws ZipException, IOException {
		 int count = 0;
		 ZipFile zipFile1 = new ZipFile(zipFile);
		 Enumeration<?> enumeration = zipFile1.entries();
		 ZipEntry zipEntry = null;
		 while(enumeration.hasMoreElements()) {
		     zipEntry = (ZipEntry) enumeration.nextElement();
		     // The folder is named after the archive without its extension, so "pack.zip" with
		     // "/out" extracts to /out/pack. A name with no '.' makes lastIndexOf return -1, and
		     // substring then throws StringIndexOutOfBoundsException.
		     String temp = zipFile.getName();
		     temp = temp.substring(0, temp.lastIndexOf("."));
		     String outPath = (outputDirectory + File.separator + temp);
		     File file = null;
		     OutputStream os = null;
		     InputStream is = null;
		     if (zipEntry.isDirectory()) {
		      // A directory entry only creates the archive's own folder. Subfolders are created by
		      // createEntryFile when a file inside them is written.
		      file = new File(outPath);
		      file.mkdir();
		     } else {
		      File entryFile = checkInsideDir(new File(outPath), createEntryFile(outPath, zipEntry.getName()));
		      os = new BufferedOutputStream(new FileOutputStream(entryFile));
		      is = new BufferedInputStream(zipFile1.getInputStream(zipEntry));
		      int readLen = 0;
		      byte[] buf = new byte[1024];
		      while ((readLen = is.read(buf, 0, 1024)) != -1) {
		       os.write(buf, 0, readLen);
		      }
		      is.close();
		      os.close();
		      // Tried after every file entry. renameTo returns false until the font has been
		      // extracted. Once the font exists it is moved out, so later attempts find nothing at
		      // the old path.
		      File oldfontFile = new File(outPath +  ZipUtil.fontPath);
		      renameWithTimestamp(oldfontFile,outputDirectory);
		     }
		     zipEntry = null;
		    }
		 zipFile1.close();
		 return count;
		 
	}

	/**
	 * Canonical paths resolve '..' and links before the comparison. The appended separator keeps a
	 * sibling such as /out/packx from passing as inside /out/pack.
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
	  * Splits a '/'-separated entry name, decodes each component, and creates the parent folders.
	  * A name with no '/' returns destDir/entryName after creating destDir. For example, "x/y.ttf"
	  * under "/d" gives /d/x/y.ttf after creating /d/x.
	  */
	 public static File createEntryFile(String destDir, String entryName) {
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
			  if (!result.exists()) {
				  result.mkdirs();
			  }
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
	
	/**
	 * Applies the opposite conversion to extraction: the comment's GB2312 bytes are read as
	 * ISO-8859-1. getComment returns null for an entry with no comment, and getBytes then throws
	 * NullPointerException.
	 */
	public static String getEntryComment(ZipEntry zipEntry) throws UnsupportedEncodingException {
		 String mString = ((ZipEntry)zipEntry).getComment();
		 String encodedString = new String(mString.getBytes("GB2312"),"8859_1");
		 return encodedString;
	}
	 
	/**
	 * Each name is converted inside getEntryName and then converted once more here. The list
	 * therefore holds the result of applying the GB2312-to-ISO-8859-1 step twice.
	 */
	public static ArrayList<String> listEntryNames(File zipFile) throws ZipException, IOException {
		ArrayList<String> fileNames = new ArrayList<String>();
		Enumeration<?> e = ZipUtil.getZipEntries(zipFile);
		ZipEntry zipentry;
		while (e.hasMoreElements()) {
			zipentry = (ZipEntry) e.nextElement();
			String mString = ZipUtil.getEntryName(zipentry);
			String encodedString = new String(mString.getBytes("GB2312"), "8859_1");
			fileNames.add(encodedString);
		}
		return fileNames;
	}
	 
	 /**
	  * Entries are chosen by a plain substring match on the raw name. The whole output path,
	  * targetDir included, is decoded from ISO-8859-1 bytes as GB2312 before checkInsideDir checks
	  * it. Existing files are overwritten. mkdir creates only the last level of targetDir, and
	  * deeper parents are created per entry.
	  */
	 public static ArrayList<File> extractMatching(File zipFile, final String targetDir, 
			 String matching) throws ZipException, IOException {
		 ArrayList<File> files = new ArrayList<File>();
		 File outFile = null;
		 String outputStr = null;
		 File directory = new File(targetDir);
		 if (!directory.exists()) {
			 directory.mkdir();
		 }
		 @SuppressWarnings("resource")
		 ZipFile zipFile1 = new ZipFile(zipFile);
		 Enumeration<?> enumeration = zipFile1.entries();
		 while(enumeration.hasMoreElements()) {
		     ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
		     if (zipEntry.getName().contains(matching)) {
		    	 InputStream in = zipFile1.getInputStream(zipEntry);
		    	 outputStr = targetDir + File.separator + zipEntry.getName();
		    	 String decodedString = new String(outputStr.getBytes("8859_1"), "GB2312");
		    	 outFile = checkInsideDir(directory, new File(decodedString));
		    	 if (!outFile.exists()) {
		    		 File parent = outFile.getParentFile();
		    		 if (!parent.exists()) {
		    			 parent.mkdirs();
		    		 }
		    		 outFile.createNewFile();
		    	 }
		    	 OutputStream out = new FileOutputStream(outFile);
		    	 byte[] buf = new byte[bufferSize];
		    	 int len = 0;
		    	 // Stops at the first read that returns 0 or -1.
		    	 while ((len = in.read(buf)) > 0) {
		    		 out.write(buf, 0, len);
		    	 }
		    	 in.close();
		    	 out.close();
		    	 files.add(outFile);
		     }
		}
		return files;
	}
	 
	/**
	 * Copies through a channel transfer whose length is in.available(), an int estimate of the
	 * bytes left in the input. It then increments copyCount and prints a progress line. Any
	 * exception is rethrown after the finally block closes both streams.
	 */
	private void copyFile(File inputFile, File outputFile)throws Exception {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);
			java.nio.channels.FileChannel inC = in.getChannel();
			java.nio.channels.FileChannel outC = out.getChannel();
			int totalSize = in.available();
			outC.transferFrom(inC, 0, totalSize);
			copyCount += 1;
			String text = String.format("\ncopy:%s size:%s to: %s complate: %s",
							inputFile, inputFile.length(), outputFile, copyCount);
			System.out.print(text);
		} catch (Exception e) {
			throw e;
		} finally {
			out.flush();
			out.close();
			in.close();
		}
	}
	
	/**
	 * Walks folders depth-first and writes one entry per regular file. A folder only adds its name
	 * to the path, so an empty folder produces no entry. With parentDirectoryName "", the first
	 * level gets no leading separator. A folder "fonts" holding "a.ttf" gives the entry
	 * fonts/a.ttf where the separator is '/'. Each name is stored as its GB2312 bytes read as
	 * ISO-8859-1.
	 */
	private static void addToZip(File inputFile, ZipOutputStream zipOutputStream, 
			String parentDirectoryName) throws FileNotFoundException, IOException {
		String entryName = new String(inputFile.getName().getBytes("GB2312"), "8859_1");
		String tempString = parentDirectoryName + (parentDirectoryName.trim().length() == 0 ? "" : File.separator) + entryName;
		if (inputFile.isDirectory()) {
			for (File file : inputFile.listFiles()) {
				addToZip(file, zipOutputStream, tempString);
			}
		} else {
			int len ;
			byte[] buf = new byte[bufferSize];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inputFile), bufferSize);
			ZipEntry zipentry = new ZipEntry(tempString);
			zipOutputStream.putNextEntry(zipentry);
			while ((len = bis.read(buf)) != -1) {
				zipOutputStream.write(buf, 0, len);
			}
			bis.close();
			zipOutputStream.flush();
			zipOutputStream.closeEntry();
		}
	}
	
	 /**
	  * Each element of the collection becomes a top-level entry or tree. Closing the stream writes
	  * the central directory and closes the output file.
	  */
	 public static void zipFiles(Collection<File> files, File outputFile)
	   throws IOException {
		 ZipOutputStream zipOutputStream = new ZipOutputStream(
			 new BufferedOutputStream(new FileOutputStream(outputFile), bufferSize));
		 for (File file : files) {
			 addToZip(file, zipOutputStream, "");
		 }
		 zipOutputStream.close();
	 }
	
	public static void zipFilesWithComment(Collection<File> files,
	   File outputFile, String comment) throws IOException {
		  ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(
				  new FileOutputStream(outputFile), bufferSize));
		  for (File file : files) {
			  addToZip(file, zipOutputStream, "");
		  }
		  // The archive comment is written with the central directory when the stream finishes, so
		  // it has to be set before close.
		  zipOutputStream.setComment(comment);
		  zipOutputStream.close();
	 }

	/**
	 * Converts the name the same way addToZip encodes names when writing: GB2312 bytes read as
	 * ISO-8859-1.
	 */
	public static String getEntryName(ZipEntry zipEntry) throws UnsupportedEncodingException {
		  String mString = ((ZipEntry)zipEntry).getName();
		  String encodedString = new String(mString.getBytes("GB2312"),"8859_1");
		  return encodedString;
	}
	
	/**
	 * Opens the archive and returns an enumeration of its entries, which listEntryNames walks.
	 */
	public static Enumeration<?> getZipEntries(File zipFile)throws ZipException, IOException {
		ZipFile zipFile1 = new ZipFile(zipFile);
		Enumeration<?> enumeration = zipFile1.entries();
		return enumeration;
	}
	/**
	 * Inserts "_" plus System.nanoTime() before the last '.', so a.ttf becomes a_123456.ttf inside
	 * outputDirectory. renameTo returns false when the file is missing or cannot be moved. A name
	 * without '.' makes insert throw StringIndexOutOfBoundsException.
	 */
	public static boolean renameWithTimestamp(File file,String outputDirectory){
		File  outDir = new File(outputDirectory);
		String time = String.valueOf(System.nanoTime());
		StringBuffer sb = new StringBuffer(file.getName());
		sb.insert(file.getName().lastIndexOf("."), "_"+time);
		File realfontFile = new File(outDir,sb.toString());
		return file.renameTo(realfontFile);
		
	}
	
}
