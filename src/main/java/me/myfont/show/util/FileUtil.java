/*
 * Static file helpers: making the parent directories for a path, writing a Bitmap as a JPEG named
 * after the current time into the picture directory, copying, moving a file with a
 * nanosecond-stamped name, creating and deleting directory trees, and storing or loading one
 * Serializable object in the app's private files. Several report failure through a false or null
 * return.
 */
package me.myfont.show.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import me.myfont.show.ShowApplication;
import me.myfont.show.config.StoragePaths;

public class FileUtil {

	private static final String TAG = "FileUtil";

	private static final String CAMERA_TAG = "PlayCamera";
	
	private static final File SD_CARD_DIR = Environment
			.getExternalStorageDirectory();

	/**
	 * Empty means the path is not yet resolved; getCacheDir fills it on the first call and keeps
	 * it afterwards.
	 */
	private static String cachePath = "";

	/**
	 * Prepares a <code>File</code> for use.<br>
	 * 1. Creates non-existing parent's directories for given path<br>
	 * 
	 * @param path The path to prepare.
	 * @return The prepared <code>File</code>, or null when the path is empty.
	 */
	public static File prepareFile(String path) {
		// immediately leaves method when path is empty
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		// extract parent path or recognize that is the parent
		int last = path.lastIndexOf(File.separator);
		// For example, "/a/b/c.jpg" yields "/a/b", which mkdirs creates if missing. "c.jpg" has no
		// separator and "/c.jpg" gives an empty parent, so in those cases nothing is created. The
		// file itself is never created here.
		if (last != -1) {
			String strPath = path.substring(0, last);
			if (!TextUtils.isEmpty(strPath)) {
				// creates non-existing parents directories
				File parent = new File(strPath);
				if (!parent.exists() && !parent.isDirectory()) {
					parent.mkdirs();
				}
			}
		}
		return new File(path);
	}

	/**
	 * 存放帧照图片的路径
	 */
	private static String getCacheDir() {
		// mkdir creates only the last level; saveBitmap's prepareFile call then creates any
		// missing parents with mkdirs.
		if (cachePath.equals("")) {
			cachePath = StoragePaths.pictureCreateDir;
			File tempdir = new File(cachePath);
			if (!tempdir.exists()) {
				tempdir.mkdir();
			}

		}
		return cachePath;
	}

	/**
	 * 把Bitmap以jpeg格式存入缓存目录，命名方式以时间为标志
	 * 
	 * @return 保存的路径，失败时为null
	 */
	public static String saveBitmap(Bitmap b) {
		// A timestamp of 1234 gives the path dir/1234.jpg. The method returns that path, or null
		// after an IOException.
		long dataTake = System.currentTimeMillis();
		String path = getCacheDir() + "/" + dataTake + ".jpg";
		prepareFile(path);
		Logger.info(TAG, "saveBitmap:jpegName = " + path);

		FileOutputStream fout = null;
		BufferedOutputStream bos = null;

		try {
			fout = new FileOutputStream(path);
			bos = new BufferedOutputStream(fout);
			b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
			Logger.info(TAG, "saveBitmap成功");
		} catch (IOException e) {
			Logger.info(TAG, "saveBitmap:失败");
			e.printStackTrace();
			path = null;
		}
		return path;
	}

	// copy文件
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			File oldFile = new File(oldPath);
			if (oldFile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				// Copies in 1024-byte chunks and prints the running byte count. It returns true
				// only when the source exists and no exception occurs.
				byte[] buffer = new byte[1024];
				int length;
				int bytesum = 0;
				while ((length = inStream.read(buffer)) != -1) {
					bytesum += length; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
				return true;
			}
		} catch (Exception e) {
			Logger.error(FileUtil.class.getSimpleName(),
					"copy file error :" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * 文件重命名并移动文件
	 * @param file 
	 * @param destPath 目标文件夹
	 * @return 
	 */
	public static boolean renameWithTimestamp(File file,
			String destPath) {
		File destDir = new File(destPath);
		// Inserts "_" plus nanoTime before the last dot, so "a.ttf" with stamp 42 becomes
		// "a_42.ttf". A name with no dot makes insert throw at index -1. The destination directory
		// is not created.
		StringBuffer destFileName = new StringBuffer(file.getName())
				.insert(file.getName().lastIndexOf("."),
						"_" + System.nanoTime());
		File destFile = new File(destDir,destFileName.toString());
		boolean flag = file.renameTo(destFile);
		return flag;
	}
	/**
	 * 创建出指定的文件目录
	 * @param destDirName
	 */
	public static void makeDirs(String destDirName){
		try {
			File desFileFile = new File(destDirName);
			if (!desFileFile.exists()) { 
			    desFileFile.mkdirs(); 
			}
		}catch(Exception e){
			Logger.error("error:", e+"");
		}
	}
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean flag = false;  
        // Children are deleted first so that each directory is empty when delete runs; the first
        // child that cannot be deleted stops the walk with false.
        if (fileOrDirectory.isDirectory()) {  
            String[] children = fileOrDirectory.list();  
            for (int i = 0; i < children.length; i++) {  
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));  
                if (!success) {  
                    return flag;  
                }  
            }  
        }  
        // 目录此时为空，可以删除  
        flag = fileOrDirectory.delete();  
        return flag; 
	}
	
	// 指定目录下所有文件进行删除
	public static void clearDirectory(String myPath) {
		File myFile = new File(myPath);
		if (myFile.exists() && myFile.isDirectory()) {
			// Only direct children are deleted, and File.delete refuses non-empty subdirectories,
			// so those stay.
			File[] allFiles = myFile.listFiles();
			if (allFiles != null && allFiles.length > 0) {
				for (File file : allFiles) {
					file.delete();
				}
			}
		}
	}

	public static boolean saveObject(Serializable ser, String file) {
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of this name. The method returns true only
			// after writeObject and flush succeed, and both streams close in finally.
			fos = ShowApplication.getInstance().openFileOutput(file,
					Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (Exception e) {
				Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
			}
		}
		return isSuccess;
	}

	/**
	 * 反序列化
	 * 
	 * @param paramString
	 *            文件名
	 * @return 返回序列化对象
	 */
	public static Serializable loadObject(String paramString) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			// Returns null when the file is missing or reading fails; finally still closes both
			// streams after a successful return.
			fis = ShowApplication.getInstance().openFileInput(paramString);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
			Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (Exception e) {
				Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
			}
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
				Logger.error(FileUtil.class.getSimpleName(), e.getMessage());
			}
		}
		return null;
	}

}
