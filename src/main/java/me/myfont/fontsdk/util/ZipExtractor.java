/*
 * Extracts every entry of a zip archive into a destination folder and returns false instead of
 * throwing when anything fails. Each entry's output path goes through checkInsideDir before any
 * folder or file is created. A path that resolves outside the destination therefore ends the whole
 * extraction.
 */
package me.myfont.fontsdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor {

	private static void releaseSource(File source) {
	}

	/**
	 * Compares canonical paths, so '..' and links are resolved first. The separator is appended so
	 * that a sibling such as /data/fontsx does not count as inside /data/fonts. For example, base
	 * /d with target /d/../e resolves to /e and throws.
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
	 * Entry paths are built by plain concatenation, so fileDes needs a trailing separator. "/d/"
	 * with "a.ttf" gives /d/a.ttf, while "/d" gives /da.ttf, which checkInsideDir rejects, and the
	 * call returns false.
	 */
	public static boolean unzipTo(String fileSrc, String fileDes) {
		FontLog.debug("","unzip  filesrc="+fileSrc+"  fileDes="+fileDes);
		File fileDir = new File(fileDes);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		boolean bExtract = false;
		try {
			ZipFile zipFile = new ZipFile(fileSrc);
			Enumeration<?> emu = zipFile.entries();
			while (emu.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) emu.nextElement();
				// 会把目录作为一个file读出一次，所以只建立目录就可以，之下的文件还会被迭代到。
				if (zipEntry.isDirectory()) {
					checkInsideDir(fileDir, new File(fileDes + zipEntry.getName())).mkdirs();
					continue;
				}
				InputStream is = zipFile.getInputStream(zipEntry);
				BufferedInputStream bis = new BufferedInputStream(is);
				File file = checkInsideDir(fileDir, new File(fileDes + zipEntry.getName()));
				if (file.exists()) {
					file.delete();
				}
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				byte[] buffer = new byte[2048];
				while (true) {
					int len = bis.read(buffer, 0, 2048);
					if (len == -1)
						break;
					bos.write(buffer, 0, len);
				}
				bos.flush();
				bos.close();
				bis.close();
			}
			zipFile.close();
			// Set only after every entry has been written. Any exception above leaves it false,
			// but entries already written stay on disk.
			bExtract = true;

			releaseSource(new File(fileSrc));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bExtract;
	}
}
