package com.galvovex.colorfont;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZip helpers. Every method propagates exceptions, and streams opened here are not closed if an
 * exception is thrown partway.
 */
public abstract class FontDecompressor {
	public static final String GZIP_EXTENSION = ".gz";
	public final static int BUFFER_SIZE = 1024;

	/**
	 * Compress the content of the given byte[] and return it.
	 * 
	 * @param bytes
	 *            The byte contents being compressed
	 * @return Compressed GZip byte array
	 * @throws Exception
	 *             There was an error compressing the data.
	 */
	public static byte[] gzipBytes(byte[] bytes) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Compresses fully before toByteArray; gzipStreams closes bos through the gzip stream.
		gzipStreams(bis, bos);
		byte[] b = bos.toByteArray();

		bos.flush();
		bos.close();
		bis.close();
		return b;
	}

	/**
	 * Compress a file with GZip into a ".gz" file next to it and delete the
	 * original file.
	 * 
	 * @param file
	 *            The file to be compressed
	 * @throws Exception
	 *             There was an error compressing the file.
	 */
	public static void gzipFile(File file) throws Exception {
		gzipFile(file, true);
	}

	/**
	 * Compress a file with GZip into a ".gz" file next to it.
	 * 
	 * @param file
	 *            The file to be compressed
	 * @param delete
	 *            Delete the original file (true) or keep it (false)
	 * @throws Exception
	 *             There was an error compressing the file.
	 */
	public static void gzipFile(File file, boolean delete) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		FileOutputStream fos = new FileOutputStream(file.getPath() + GZIP_EXTENSION);
		// The ".gz" file sits next to the source and is overwritten if it already exists.
		gzipStreams(fis, fos);
		fis.close();

		fos.flush();
		fos.close();

		// The original is deleted only when compression returned without an exception.
		if (delete)
			file.delete();
	}

	/**
	 * Compress an input stream into the given output stream, which is closed
	 * afterwards.
	 */
	public static void gzipStreams(InputStream is, OutputStream os) throws Exception {
		// Create gzip output stream
		GZIPOutputStream gos = new GZIPOutputStream(os);

		// Read from input stream, compress, and write to output stream
		byte buff[] = new byte[BUFFER_SIZE];
		int read = -1;
		while ((read = is.read(buff, 0, BUFFER_SIZE)) != -1) {
			gos.write(buff, 0, read);
		}

		// finish writes the gzip trailer; without it the output cannot be decompressed.
		gos.finish();
		gos.flush();
		// Closing the gzip stream also closes the caller's output stream.
		gos.close();
	}

	/**
	 * Compress a file with GZip into a ".gz" file next to it and delete the
	 * original file.
	 * 
	 * @param sFilePath
	 *            The file to be compressed
	 * @throws Exception
	 *             There was an error compressing the file.
	 */
	public static void gzipFile(String sFilePath) throws Exception {
		gzipFile(sFilePath, true);
	}

	/**
	 * Compress a file with GZip into a ".gz" file next to it.
	 * 
	 * @param sFilePath
	 *            The file to be compressed
	 * @param delete
	 *            Delete the original file (true) or keep it (false)
	 * @throws Exception
	 *             There was an error compressing the file.
	 */
	public static void gzipFile(String sFilePath, boolean delete) throws Exception {
		File f = new File(sFilePath);
		gzipFile(f, delete);
	}

	/**
	 * Decompress the content of the given byte[] and return it.
	 * 
	 * @param bytes
	 *            The byte contents being decompressed
	 * @return Uncompressed byte array
	 * @throws Exception
	 *             There was an error decompressing the data.
	 */
	public static byte[] gunzipBytes(byte[] bytes) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		gunzipStreams(bis, bos);
		byte[] b = bos.toByteArray();

		bos.flush();
		bos.close();
		bis.close();
		return b;
	}

	/**
	 * Decompress a GZip file into a file whose path has ".gz" removed and
	 * delete the original file.
	 * 
	 * @param file
	 *            The file to be decompressed
	 * @throws Exception
	 *             There was an error decompressing the file.
	 */
	public static void gunzipFile(File file) throws Exception {
		gunzipFile(file, true);
	}

	/**
	 * Decompress a GZip file into a file whose path has ".gz" removed.
	 * 
	 * @param file
	 *            The file to be decompressed
	 * @param delete
	 *            Delete the original file (true) or keep it (false)
	 * @throws Exception
	 *             There was an error decompressing the file.
	 */
	public static void gunzipFile(File file, boolean delete) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		// replace removes every ".gz" in the path, not only the suffix. A path without ".gz" maps
		// to itself, and opening the output then truncates the input.
		FileOutputStream fos = new FileOutputStream(file.getPath().replace(GZIP_EXTENSION, ""));
		gunzipStreams(fis, fos);
		fis.close();

		fos.flush();
		fos.close();

		if (delete)
			file.delete();
	}

	/**
	 * Decompress an input stream into the given output stream; the input
	 * stream is closed afterwards.
	 */
	public static void gunzipStreams(InputStream is, OutputStream os) throws Exception {
		// Create gzip input stream
		GZIPInputStream gis = new GZIPInputStream(is);

		// Read from input stream, decompress, and write to output stream
		byte buff[] = new byte[BUFFER_SIZE];
		int read = -1;
		// The output stream is left open; callers close it themselves.
		while ((read = gis.read(buff, 0, BUFFER_SIZE)) != -1) {
			os.write(buff, 0, read);
		}

		// Closing the gzip stream also closes the caller's input stream.
		gis.close();
	}

	/**
	 * Decompress a GZip file into a file whose path has ".gz" removed and
	 * delete the original file.
	 * 
	 * @param sFilePath
	 *            The file to be decompressed
	 * @throws Exception
	 *             There was an error decompressing the file.
	 */
	public static void gunzipFile(String sFilePath) throws Exception {
		gunzipFile(sFilePath, true);
	}

	/**
	 * Decompress a GZip file into a file whose path has ".gz" removed.
	 * 
	 * @param sFilePath
	 *            The file to be decompressed
	 * @param delete
	 *            Delete the original file (true) or keep it (false)
	 * @throws Exception
	 *             There was an error decompressing the file.
	 */
	public static void gunzipFile(String sFilePath, boolean delete) throws Exception {
		File f = new File(sFilePath);
		gunzipFile(f, delete);
	}
}
