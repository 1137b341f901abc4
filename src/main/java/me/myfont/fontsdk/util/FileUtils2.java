/*
 * Helpers for files on external storage: hashing, copying, extension handling, recursive deletion,
 * parent-directory creation and a search that gathers .ttf paths. Every member is static except
 * collectTtfFiles, which fills the instance list ttfFiles, so a fresh result needs a fresh
 * instance.
 */
package me.myfont.fontsdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class FileUtils2 {

	private static final String TAG = "FileUtils";
	public final static String MODE_SUFFIX = "/m" ;
	/**
	 * Changed only by setCacheDirName; getCacheDir reads it on each call.
	 */
	private static String cacheDirName = "fontpicture_cache";
	public List<String> ttfFiles  = new ArrayList<String>();

	/**
	 * Builds the path only; the directory is not created here.
	 */
	public final static File getCacheDir(Context context) {
		File cacheDir = new File(Environment.getExternalStorageDirectory()
				.getPath(), cacheDirName);
		return cacheDir;
	}
	
	public static String getFileMd5(File file) {  
        if (!file.isFile()){  
            return null;  
        }  
        MessageDigest digest = null;  
        FileInputStream in = null;  
        byte buffer[] = new byte[1024];  
        int len;  
        try {  
            digest = MessageDigest.getInstance("MD5");  
            in = new FileInputStream(file);  
            while ((len = in.read(buffer, 0, 1024)) != -1) {  
                digest.update(buffer, 0, len);  
            }  
            in.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
            return null;  
        }  
        // BigInteger drops leading zero bytes, so %032x pads back to 32 hex digits; a digest
        // starting with byte 0x00 would otherwise print only 30.
        BigInteger bigInt = new BigInteger(1, digest.digest());  
        return String.format("%032x", bigInt);
    }

	public static void setCacheDirName(String pName) {
		cacheDirName = pName;
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean copyFile(File sourceFile, File targetFile,
			boolean overwrite) {
		boolean ret = false;
		try {
			// Directories, a missing source, or an existing target without overwrite all return
			// false; any I/O error is printed and also yields false.
			if (sourceFile.isDirectory() || targetFile.isDirectory()
					|| sourceFile.exists() == false) {
				return ret;
			}

			File parentFile = targetFile.getParentFile();
			if (parentFile.exists() == false) {
				parentFile.mkdirs();
			}

			if (targetFile.exists()) {
				if (overwrite == false) {
					return ret;
				}
				targetFile.delete();
			}

			FileInputStream fis = new FileInputStream(sourceFile);
			FileOutputStream fos = new FileOutputStream(targetFile);

			byte[] buffer = new byte[1024 * 4];
			int readcount = 0;

			while ((readcount = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, readcount);
			}
			fos.flush();
			fos.close();
			fis.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static final String removeExtension(String filename) {
		// A name without a dot makes lastIndexOf return -1, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		return filename.substring(0, filename.lastIndexOf("."));
	}

	/**
	 * get the extension of a filename.
	 * 
	 * @param filename
	 * @return
	 */
	public static final String getExtension(String filename) {
		// Without a dot the index becomes 0 and the whole name comes back; for "a.b.ttf" the
		// result is "ttf".
		return filename.substring(filename.lastIndexOf(".") + 1);
	}

	/**
	 * recursively delete file or directory
	 * 
	 * @param fileOrDirectory
	 * @return
	 */
	public static boolean deleteRecursively(String fileOrDirectory) {
		boolean bSucceedDelete = false;
		File fileOrDirectoryToDelete = new File(fileOrDirectory);
		long lNowTime = System.currentTimeMillis();
		// The target is first renamed to its own path with the current milliseconds appended, then
		// that renamed entry is deleted depth-first.
		String strNewName = fileOrDirectoryToDelete.getAbsolutePath() + lNowTime;
		File newFile = new File(strNewName);
		fileOrDirectoryToDelete.renameTo(newFile);
		// When nothing exists at the new path, as when the source was absent, the call reports
		// success without deleting anything.
		if (!newFile.exists()) {
			bSucceedDelete = true;
		} else {
			if (newFile.isDirectory()) {
				for (String child : newFile.list()) {
					String strChild = newFile.getAbsolutePath() + "/" + child;
					if (!deleteRecursively(strChild)) {
						// The first child that cannot be deleted stops the walk and returns false,
						// leaving the remaining entries in place.
						return false;
					}
				}
			}
			bSucceedDelete = newFile.delete();
		}
		return bSucceedDelete;
	}

	public static File createFile(String forestPath) {
		File file = null;
		if (!TextUtils.isEmpty(forestPath)) {
			// Everything before the last separator is created as a directory chain; the file
			// itself is not created, only its File object, and an empty path returns null.
			int index = forestPath.lastIndexOf(File.separator);
			if (index != -1) {
				String filePath = forestPath.substring(0, index);
				if (!TextUtils.isEmpty(filePath)) {
					File fileDir = new File(filePath);
					if (!fileDir.exists() && !fileDir.isDirectory()) {
						fileDir.mkdirs();
					}
				}
			}
			file = new File(forestPath);
		}
		return file;
	}
	
	/**
	 * 递归遍历ttf文件
	 * @param strPath
	 * @return
	 */
	public  List<String> collectTtfFiles(String strPath) {
        File dir = new File(strPath);
        FontLog.info(TAG, "getTTFFiles|dir.exists()|"+dir.exists()+"|strPath|"+strPath);
        // Results accumulate in ttfFiles across calls and recursion levels and nothing clears it,
        // so a second call on one instance repeats entries.
        if (!dir.exists()) return ttfFiles;   
        File[] files = dir.listFiles(); 
        if(files!=null){
        	for(int i=0;i<files.length;i++){
        		String strFileName = files[i].getName();
        		if (files[i].isDirectory()){  
	            	
	            	collectTtfFiles(files[i].getAbsolutePath()); 
	            }else{
					// The suffix test accepts only all-lower or all-upper case, so "a.Ttf" is
					// skipped, and it needs no dot, so "xttf" matches.
					if (strFileName.endsWith("ttf") || strFileName.endsWith("TTF")) {
	                    FontLog.info(TAG, "getTTFFiles|strFileName|"+files[i].getAbsolutePath());
	                    ttfFiles.add(files[i].getAbsolutePath());
					}
	            }
        	}
        }
        FontLog.info(TAG, "getTTFFiles|filelist|"+ttfFiles.toString());
        return ttfFiles;
    } 
	
}
