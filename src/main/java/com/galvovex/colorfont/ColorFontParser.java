/*
 * Reads a colour glyph file. An int stored eight bytes before the end of the file gives the offset
 * of a header block. From that header it writes the embedded PNG images into folders beside the
 * file, then loads a gzip-compressed glyph table into memory and also saves it to disk. load must
 * run first, because it sets origin, ttfData and the two offset maps that loadGlyph uses to find a
 * glyph record by code point or component index. Header fields are read through a MappedFileReader
 * by readColorInfo. Per-glyph records are decoded straight from the byte array by readOutline,
 * readColors and readColorEntry, each of which moves a byte position forward field by field. Most
 * exceptions are printed and swallowed rather than passed to the caller.
 */
package com.galvovex.colorfont;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An instance holds parse state between calls; a second load replaces colorInfo and ttfData but
 * adds to componentOffsets and charOffsets without clearing them.
 */
public class ColorFontParser {

	public HashMap<Integer, Bitmap> frameBitmaps = new HashMap<Integer, Bitmap>();
	public HashMap<Integer, Bitmap> smallPicBitmaps = new HashMap<Integer, Bitmap>();
	public HashMap<Integer, Bitmap> shadeBitmaps = new HashMap<Integer, Bitmap>();
	public String filePath;
	public ModelFounderColorFontInfoColor colorInfo = new ModelFounderColorFontInfoColor(); // 全局色彩信息
	/**
	 * Keyed by the entry's position in the glyph index table, counting character entries too; the
	 * value is the byte offset of that component's record inside ttfData.
	 */
	public HashMap<Integer, Integer> componentOffsets = new HashMap<Integer, Integer>(); // 部件位移
	/**
	 * Keyed by code point; the value is the byte offset of that character's record inside ttfData.
	 */
	public HashMap<Integer, Integer> charOffsets = new HashMap<Integer, Integer>(); // 字偏移
	/**
	 * The gunzipped glyph table; the index table starts at offset 0 and the record offsets stored
	 * in the two maps point into this array.
	 */
	public byte[] ttfData; // 解压后的ttf数据
	public String fontName;
	public String fontVersion;
	public String fontOwner;
	/**
	 * Added to every x and y coordinate read afterwards; it is set only inside readFontData, so
	 * readOutline and readColorEntry need a prior load.
	 */
	private Point origin; // 起始点坐标
	public String frameDir;
	public String smallPicDir;
	public String shadeDir;
	/**
	 * Static, so every instance shares the path written by the most recent load.
	 */
	public static String unzippedPath;

	/**
	 * Returns true once the header is reached and readFontData has run; readFontData catches its
	 * own exceptions, so a failure inside it still gives true, while a missing file or a failure
	 * while mapping gives false.
	 */
	public boolean load(String path) {
		this.filePath = path;

		colorInfo = new ModelFounderColorFontInfoColor();
		File file = new File(this.filePath);
		MappedByteBuffer mapBuffer = null;
		FileChannel fc = null;
		if (file.exists()) {
			String parentFile = file.getParentFile().getAbsolutePath()
					.toString();
			// Working directory beside the file, named after the file name up to its first dot,
			// e.g. "dir/name.ext.gz" gives "dir/name/"; with no dot the whole name is used.
			String dirPath = parentFile + "/"
					+ file.getName().substring(0, file.getName().indexOf(".") < 0
							? file.getName().length() : file.getName().indexOf("."))
					+ "/";
			unzippedPath = dirPath + "/unzipttf";
			try {
				shadeDir = dirPath + "shade/";
				frameDir = dirPath + "frame/";
				smallPicDir = dirPath + "smallpic/";
				// 保存零散位图的目录
				File dirFile = new File(shadeDir);
				// writeImages opens files in these folders without creating them, so the folders
				// must exist before readFontData runs.
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				dirFile = new File(frameDir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				dirFile = new File(smallPicDir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						this.filePath, "r");// 打开文件
				fc = randomAccessFile.getChannel();
				mapBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());// 得到缓冲区
				MappedFileReader reader = new MappedFileReader(mapBuffer);// 读文件的辅助工具
				// The int at length - 8 holds the header offset; for a 1000-byte file it is read
				// at position 992, and the final four bytes are not read here.
				int startPosition = (int) (file.length() - 4 - 4);

				reader.seek(startPosition);
				int fontInfoDataPosition = reader.readInt();
				reader.seek(fontInfoDataPosition);

				readFontData(reader);
				mapBuffer.clear();
				fc.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	// 读取彩笔库数据
	private void readFontData(MappedFileReader reader) {
		try {
			// Each string is one unsigned length byte followed by that many GBK-encoded bytes, so
			// a string is at most 255 bytes long.
			int nNameSize = reader.readUnsignedByte();// 读取字库名称长度
			byte[] arrayStrName = new byte[nNameSize];// 字库名称字节数组
			reader.readBytes(arrayStrName, 0, nNameSize);

			fontName = new String(arrayStrName, "GBK");// 字库名称字符串

			int nVersionSize = reader.readUnsignedByte();
			byte[] arrayStrVersion = new byte[nVersionSize];
			reader.readBytes(arrayStrVersion, 0, nVersionSize);

			fontVersion = new String(arrayStrVersion, "GBK");

			int nOwnerSize = reader.readUnsignedByte();
			byte[] arrayStrOwner = new byte[nOwnerSize];
			reader.readBytes(arrayStrOwner, 0, nOwnerSize);
			fontOwner = new String(arrayStrOwner, "GBK");
			Logger.error("test", "mStrName=" + fontName + "  nNameSize= "
					+ nNameSize);
			Logger.error("test", "mStrVersion=" + fontVersion
					+ "  nVersionSize= " + nVersionSize);
			Logger.error("test", "mStrOwner=" + fontOwner + "  nOwnerSize= "
					+ nOwnerSize);
			// The byte count passed in and the count returned are both ignored for reading; it is
			// the reader's own position that moves past the three image groups.
			writeImages(reader, 1 + nNameSize + 1 + nVersionSize
					+ 1 + nOwnerSize);
			origin = new Point(0, 0);
			origin.x = reader.readShort();// 基点X
			origin.y = reader.readShort();// 基点Y
			Logger.error("test", "mPointBegin=" + origin.x
					+ "  mPointBegin - y= " + origin.y);
			// Width 0 skips the optional row block and background block in readColorInfo, so the
			// global entry has neither.
			readColorInfo(reader, colorInfo, 0);

			// A four-byte field that is read only to step past it before the compressed size.
			reader.readInt();

			int compressedSize = reader.readInt(); // 压缩的ttf大小
			// Validates the size before allocating, so a corrupt size raises an IOException
			// instead of a huge or negative array.
			checkDataSize(compressedSize);
			byte[] compressedTtfBytes = new byte[compressedSize];
			reader.readBytes(compressedTtfBytes, 0, compressedSize);
			ttfData = null;
			try {
				// If decompression throws, ttfData stays null and the index loop below throws into
				// the outer catch; if only the file write fails, ttfData is still usable.
				ttfData = FontDecompressor.gunzipBytes(compressedTtfBytes);
				// 将解压出来的ttf文件存在指定位置
				File unzipedTtfFile = new File(unzippedPath);
				if (!unzipedTtfFile.getParentFile().exists()) {
					unzipedTtfFile.getParentFile().mkdirs();
				}
				FileOutputStream outputStream = new FileOutputStream(
						unzipedTtfFile);
				outputStream.write(ttfData);
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Table layout: an unsigned short count at offset 0, then six-byte entries of a 2-byte
			// code point and a 4-byte record offset; with a count of 2, the entries start at 2 and
			// 8.
			int currentPosition = 2;
			int nTotalCount = MappedFileReader.readUnsignedShortAt(ttfData,
					currentPosition - 2);// ttf中记录的总字数
			for (int i = 0; i < nTotalCount; ++i) {
				int nUnicode = MappedFileReader.readUnsignedShortAt(ttfData,
						currentPosition);// 字的unicode编码 65535表示部件
				currentPosition += 2;
				// Code 65535 marks a component, stored under the loop index i rather than a code
				// point; every other entry is stored under its code point, and a duplicate code
				// point keeps the later offset.
				if (65535 == nUnicode) {
					Integer nComponentPosition = MappedFileReader
							.readIntAt(ttfData, currentPosition);
					currentPosition += 4;
					componentOffsets.put(i, nComponentPosition);
				} else {
					Integer nCharacterPosition = MappedFileReader.readIntAt(
							ttfData, currentPosition);
					currentPosition += 4;
					charOffsets.put(nUnicode, nCharacterPosition);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据字的unicode编码、整体偏移、索引值得到轮廓、颜色数据
	public boolean loadGlyph(int nUnicode, int index,
			ArrayList<ModelFounderColorFontInfoColor> colorInfoList,
			ModelFounderColorFontInfoPoints colorInfoPoints) {

		int attrOffset = -1;
		Integer nOffset;// 整体偏移
		// For example, (0x4E2D, -1) looks up charOffsets, while (0, 7) or (0x4E2D, 7) looks up
		// componentOffsets.get(7); an index of -1 with a code point of 0 or less looks up key -1,
		// which is absent.
		if (nUnicode <= 0 || -1 != index) {
			nOffset = componentOffsets.get(index);
			if (nOffset == null || nOffset == -1) {
				Logger.error("test", "读取不到部件或单字" + "  index=" + index);
				return false;
			}
			Logger.info("test", "读取到部件或单字" + "  index=" + index + "   偏移："
					+ nOffset);
			attrOffset = nOffset;
		} else {
			colorInfoPoints.nWordWidth = nUnicode;
			nOffset = charOffsets.get(nUnicode);
			if (nOffset == null || nOffset == -1) {
				Logger.error("test", "读取不到字" + nUnicode);
				return false;
			}
			Logger.info("test", "读取到字" + nUnicode + "   偏移：" + nOffset);
			attrOffset = nOffset;
		}

		try {
			// Rebuilds ttfData from the file written during load when the array is null, so
			// lookups still work after the array has been dropped.
			if (ttfData == null) {
				long tStart = System.currentTimeMillis();
				File filexxx = new File(unzippedPath);
				RandomAccessFile randomAccessFile = new RandomAccessFile(
						unzippedPath, "r"); // 读取已解压的ttf文件
				FileChannel fc = randomAccessFile.getChannel();
				MappedByteBuffer mapBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						filexxx.length());
				MappedFileReader reader = new MappedFileReader(mapBuffer);

				ttfData = new byte[(int) filexxx.length()];

				reader.readBytes(ttfData, 0,
						(int) filexxx.length());
				mapBuffer.clear();
				fc.close();
				Logger.error(".-", "读取解压后的ttf文件"
						+ (System.currentTimeMillis() - tStart));
			}
			// Code points in these two ranges carry a leading 2-byte width. The test uses nUnicode
			// even on the component path, so a component lookup with a positive code point in
			// range also reads a width.
			if ((0x21 <= nUnicode && nUnicode <= 0x33D5)
					|| (0xE78D <= nUnicode && nUnicode <= 0xFFE5)) {// 符号区间先读宽度
				int width = MappedFileReader.readUnsignedShortAt(ttfData,
						attrOffset);
				colorInfoPoints.symbolWidth = width;
				Logger.error(".-", "读取符号宽度" + colorInfoPoints.symbolWidth);
				attrOffset += 2;
			}
			// Offset of the colour data relative to the start of the record, nOffset; 0 means the
			// glyph has no colour entries. For example, with a record at 100 and a symbol, the
			// width is at 100, this field at 102 and the outline at 104, and a value of 40 puts
			// the colours at 140.
			int colorInfoOffset = MappedFileReader.readUnsignedShortAt(ttfData,
					attrOffset);
			attrOffset += 2;
			// 轮廓数据
			int contourDataPosition = attrOffset;
			// The position returned by readOutline is not used; the colour data is located only
			// through colorInfoOffset.
			readOutline(ttfData, contourDataPosition, colorInfoPoints);
			Logger.error(".-", "轮廓偏移" + contourDataPosition);
			if (0 != colorInfoOffset) {
				readColors(ttfData, nOffset + colorInfoOffset, nUnicode, colorInfoList);
				Logger.error(".-", "彩色信息偏移" + nOffset + colorInfoOffset);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 通过二分查找Unicode的索引
	private void searchIndices(int[] arrayUnicodes, String[] aryCharsNeeded,
			int[] indices) {
		int posStart = 0, posEnd;
		for (int i = 0; i < aryCharsNeeded.length; i++) {
			int unicode = Integer.parseInt(aryCharsNeeded[i], 16);
			posEnd = arrayUnicodes.length - 1;
			int index = binarySearch(arrayUnicodes, unicode, posStart, posEnd);
			indices[i] = index;
		}
	}

	/**
	 * Consumes four bytes and drops the first. Starting from -1 keeps the top bits set, so after
	 * three shifts and additions the int cast gives an opaque ARGB value: r=0x12, g=0x34, b=0x56
	 * yields 0xFF123456.
	 */
	private long readRgbColor(MappedFileReader reader) {
		int r, g, b;
		long nColor = -1; // 高位全部置1
		reader.readUnsignedByte(); // 首字节不使用
		nColor <<= 8;
		r = reader.readUnsignedByte();
		nColor += r;
		nColor <<= 8;
		g = reader.readUnsignedByte();
		nColor += g;
		nColor <<= 8;
		b = reader.readUnsignedByte();
		nColor += b;
		Logger.error("InitCStorageGlyphColorData", "彩色信息偏移 R=" + r + "   G="
				+ g + "  B=" + b);
		return nColor;
	}

	// 读一个argb颜色，忽略alpha
	private long readColorAt(byte[] buffer, int position) {
		int r, g, b, a;
		long nColor = -1; // 高位全部置1
		a = (buffer[position] >= 0) ? (buffer[position]) : (buffer[position] & 0x000000FF);
		position += 1;
		nColor <<= 8;
		r = (buffer[position] >= 0) ? (buffer[position]) : (buffer[position] & 0x000000FF);
		position += 1;
		nColor += r;
		nColor <<= 8;
		g = (buffer[position] >= 0) ? (buffer[position]) : (buffer[position] & 0x000000FF);
		position += 1;
		nColor += g;
		nColor <<= 8;
		b = (buffer[position] >= 0) ? (buffer[position]) : (buffer[position] & 0x000000FF);
		position += 1;
		nColor += b;
		return nColor;
	}

	// 写图片
	private int writeImages(MappedFileReader reader, int beginposition)
			throws Exception {
		FileOutputStream fos = null;
		int position = beginposition;
		int nPicNum = reader.readUnsignedByte();
		position += 1;
		for (int i = 0; i < nPicNum; i++) {
			int nSize = reader.readInt();
			position += 4;
			checkDataSize(nSize);
			byte[] temdata = new byte[nSize];
			reader.readBytes(temdata, 0, nSize);
			position += nSize;
			File pngfile = new File(smallPicDir + i + ".png");
			// An existing file is never overwritten, so images left by an earlier load of a file
			// with the same base name are kept. The bytes are still read so that the reader stays
			// aligned.
			if (!pngfile.exists()) {
				try {
					fos = new FileOutputStream(pngfile);
					fos.write(temdata, 0, nSize);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		nPicNum = reader.readUnsignedByte();
		position += 1;
		for (int i = 0; i < nPicNum; i++) {
			int nSize = reader.readInt();
			position += 4;
			checkDataSize(nSize);
			byte[] temdata = new byte[nSize];
			reader.readBytes(temdata, 0, nSize);
			position += nSize;
			File pngfile = new File(frameDir + i + ".png");
			if (!pngfile.exists()) {
				try {
					fos = new FileOutputStream(pngfile);
					fos.write(temdata, 0, nSize);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		nPicNum = reader.readUnsignedByte();
		position += 1;
		for (int i = 0; i < nPicNum; i++) {
			int nSize = reader.readInt();
			position += 4;
			checkDataSize(nSize);
			byte[] temdata = new byte[nSize];
			reader.readBytes(temdata, 0, nSize);
			position += nSize;
			File pngfile = new File(shadeDir + i + ".png");
			if (!pngfile.exists()) {
				try {
					fos = new FileOutputStream(pngfile);
					fos.write(temdata, 0, nSize);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return position;
	}

	// 数据块大小不能为负，也不能超过字库文件本身
	private void checkDataSize(int size) throws IOException {
		if (size < 0 || size > new File(filePath).length()) {
			throw new IOException("Invalid data size: " + size);
		}
	}

	// 二分查找
	private int binarySearch(int[] data, int key, int start, int end) {
		int middle = (start + end) / 2;
		if ((key < data[start] || key > data[end])
				|| (data[start] > data[end])) {
			return -1;
		}
		if (data[middle] < key) {
			return binarySearch(data, key, middle + 1, end);
		} else if (data[middle] > key) {
			return binarySearch(data, key, start, middle - 1);
		} else {
			return middle;
		}
	}

	// 中文字转换成Unicode编码
	public String toUnicodeEscapes(String src) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = src.length(); i < len; i++) {
			String strTmp = Integer.toHexString(src.charAt(i));
			sb.append("\\u" + strTmp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Reads a flag byte and two unsigned shorts for width and height, then either straight
	 * contours or smooth segments. It returns the position just past the outline.
	 */
	public int readOutline(byte[] buffer, int beginPosition,
			ModelFounderColorFontInfoPoints colorFontInfoPoints) {
		// Read as a signed byte; only 0 selects straight edges, and any other value, including
		// negatives, selects smooth segments.
		int nSmooth = buffer[beginPosition]; // 0表示直边字，其他表示圆滑字
		beginPosition += 1;

		int nTembegin = origin.x;
		int nTemend = origin.y;

		int data = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
		beginPosition += 2;
		colorFontInfoPoints.nWordWidth = data;

		data = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
		beginPosition += 2;
		colorFontInfoPoints.nWordHeight = data;

		if (nSmooth == 0) {
			colorFontInfoPoints.smooth = false;
			// The contour count is a signed byte, so only 0 to 127 contours are read; point counts
			// per contour are unsigned, from 0 to 255.
			byte nPointCount = 0;
			int nPointValue = 0;
			nPointCount = buffer[beginPosition];
			beginPosition += 1;
			for (int i = 0; i < nPointCount; i++) {
				nPointValue = (buffer[beginPosition] >= 0) ? (buffer[beginPosition])
						: (buffer[beginPosition] & 0x000000FF);// 按无符号读取
				beginPosition += 1;
				// Each point is 5 bytes: x and y as unsigned shorts shifted by origin, then one
				// flag byte stored as-is in PointInfo.
				for (int j = 0; j < nPointValue; j++) {
					byte pos = 0;
					int x = 0, y = 0;
					x = MappedFileReader.readUnsignedShortAt(buffer,
							beginPosition);
					beginPosition += 2;
					x += nTembegin;
					y = MappedFileReader.readUnsignedShortAt(buffer,
							beginPosition);
					beginPosition += 2;
					y += nTemend;
					pos = buffer[beginPosition];
					beginPosition += 1;
					ModelFounderColorFontInfoPoints.PointInfo info = new ModelFounderColorFontInfoPoints.PointInfo(
							pos, x, y);
					colorFontInfoPoints.points.add(info);
				}
				// Records how many points this contour has, so points can be split back
				// into contours.
				colorFontInfoPoints.pointValues.add(nPointValue);
			}
		} else {
			colorFontInfoPoints.smooth = true;
			int nSmoothcount = 0;
			nSmoothcount = buffer[beginPosition];
			beginPosition += 1;
			for (int i = 0; i < nSmoothcount; i++) {
				ModelFounderColorFontInfoPoints.Segment sets = new ModelFounderColorFontInfoPoints.Segment();
				data = MappedFileReader
						.readUnsignedShortAt(buffer, beginPosition);
				beginPosition += 2;
				sets.glyphIndex = data;

				data = MappedFileReader
						.readUnsignedShortAt(buffer, beginPosition);
				beginPosition += 2;

				// Fixed point with 14 fraction bits: 16384 gives 1.0 and 8192 gives 0.5; because
				// the value is unsigned, the largest is 65535/16384, about 3.99994.
				sets.scaleX = (float) ((float) data / 16384.0);

				data = MappedFileReader
						.readUnsignedShortAt(buffer, beginPosition);
				beginPosition += 2;

				sets.scaleY = (float) ((float) data / 16384.0);

				// The offsets are signed, unlike the other segment fields, so that glyphs can be
				// shifted left or up; each segment takes 10 bytes.
				data = MappedFileReader
						.readSignedShortAt(buffer, beginPosition);
				beginPosition += 2;
				sets.offsetX = data;

				data = MappedFileReader
						.readSignedShortAt(buffer, beginPosition);
				beginPosition += 2;
				sets.offsetY = data;

				colorFontInfoPoints.segments.add(sets);
			}
		}

		return beginPosition;
	}

	// 读取字的颜色数据
	private void readColors(byte[] buffer, int beginPosition, int nUnicode,
			ArrayList<ModelFounderColorFontInfoColor> CcolorInfoList) {

		boolean bAll = false;
		// Only the exact byte 0x01 adds an overall entry; any other value adds none, and the byte
		// is consumed either way.
		bAll = ((buffer[beginPosition] == 0x01) ? true : false);
		beginPosition += 1;
		if (bAll) {
			ModelFounderColorFontInfoColor glyph = new ModelFounderColorFontInfoColor();
			glyph.enabled = true;
			beginPosition = readColorEntry(buffer, beginPosition, glyph, true, false,
					nUnicode);
			CcolorInfoList.add(glyph);
		}
		// The shadow and outline counts are signed bytes, so a value above 127 reads as negative
		// and no entries are read.
		int nShadow = buffer[beginPosition];
		beginPosition += 1;

		for (int i = 0; i < nShadow; ++i) {
			ModelFounderColorFontInfoColor glyph = new ModelFounderColorFontInfoColor();
			// Shadow entries pass true as the fifth argument, so they carry the per-row block but
			// not the background byte; outline entries below carry neither.
			glyph.shadow = true;
			beginPosition = readColorEntry(buffer, beginPosition, glyph, false, true,
					nUnicode);
			CcolorInfoList.add(glyph);
		}
		int nLine = buffer[beginPosition];
		beginPosition += 1;
		for (int i = 0; i < nLine; ++i) {
			ModelFounderColorFontInfoColor glyph = new ModelFounderColorFontInfoColor();
			glyph.outline = true;
			beginPosition = readColorEntry(buffer, beginPosition, glyph, false, false,
					nUnicode);
			CcolorInfoList.add(glyph);
		}
	}

	// 读取整体字库信息
	private void readColorInfo(MappedFileReader buffer,
			ModelFounderColorFontInfoColor colorInfo, int width) {
		Logger.error("---", "整体字库");
		colorInfo.strokeWidth = buffer.readShort();
		int nSize = 0;

		// With width 1 a row block follows, but only a count of exactly 1 is read; any other count
		// reads no rows and leaves startOffsets null.
		if (width == 1) {
			nSize = buffer.readUnsignedByte();
			if (nSize == 1) {
				colorInfo.startOffsets = new int[1];
				colorInfo.startPositions = new float[1];
				colorInfo.endPositions = new float[1];
				colorInfo.widths = new float[1];
				colorInfo.heights = new float[1];
				colorInfo.startOffsets[0] = buffer.readUnsignedByte();
				colorInfo.startPositions[0] = (float) (buffer.readShort() + origin.x);

				colorInfo.endPositions[0] = (float) (buffer.readShort() + origin.y);
				colorInfo.widths[0] = buffer.readUnsignedByte();
				colorInfo.heights[0] = buffer.readUnsignedByte();
			} else {
				colorInfo.startOffsets = null;
			}
		}
		// First type byte: 1 is a gradient, 2 a single colour and 3 a one-byte value; any other
		// value reads nothing more and falls back to defaults.
		nSize = buffer.readUnsignedByte();// 1代表渐变，2代表纯色，3代表纹理
		switch (nSize) {// 全局彩色信息
		case 1: // 描边渐变
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.ColorChange;
			colorInfo.offsetX = (int) (buffer.readShort() + origin.x);

			colorInfo.offsetY = (int) (buffer.readShort() + origin.y);

			colorInfo.scaleX = (int) (buffer.readShort() + origin.x);

			colorInfo.scaleY = (int) (buffer.readShort() + origin.y);

			colorInfo.opacity = buffer.readUnsignedByte();
			// The gradient stop count is kept in opacity, and both the stop and colour arrays are
			// sized by it.
			colorInfo.strokeWidths = new float[colorInfo.opacity];
			for (int i = 0; i < colorInfo.opacity; ++i) {
				int scope = buffer.readUnsignedByte();
				// Stops are percentages clamped to 100 and scaled to 0..1, so 50 gives 0.5 and 150
				// gives 1.0.
				if (scope > 100) {
					scope = 100;
				}
				colorInfo.strokeWidths[i] = (float) (scope
						/ (float) 100);

				Logger.error("---", "整体字库描边渐变点~~~~~~~~~~~~~~~mColorChangingPoint="
						+ colorInfo.strokeWidths[i]);
			}
			colorInfo.strokeColors = new int[colorInfo.opacity];
			for (int i = 0; i < colorInfo.opacity; ++i) {
				// Each colour takes four bytes from the reader, the first of which is dropped.
				colorInfo.strokeColors[i] = (int) readRgbColor(buffer);
				Logger.error("---", "整体字库描边渐变色~~~~~~~~~~~~~~~mColorChanging="
						+ colorInfo.strokeColors[i]);
			}
			break;
		case 2: // 描边纯色
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.Color;
			colorInfo.outlineColor = (int) readRgbColor(buffer);
			Logger.error("---", "描边纯色~~~~~~~~~~~~~~~ =" + colorInfo.outlineColor);
			break;
		case 3: // 描边纹理
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.Bitmap;
			colorInfo.fillColor = (int) buffer.readUnsignedByte();
			Logger.error("---", "描边纹理~~~~~~~~~~~~~~~ =" + colorInfo.fillColor);
			break;
		default:
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.None;
			colorInfo.fillColor = -1;
			colorInfo.outlineColor = 0xFF000000;
			break;
		}
		// strokeScale is read whatever the type, so it must follow the first type's data.
		colorInfo.strokeScale = (float) buffer.readUnsignedByte();
		if (width == 1) {
			nSize = buffer.readUnsignedByte();
			if (nSize == 1) {
				colorInfo.backgroundColor = (int) buffer.readUnsignedByte();
			} else {
				colorInfo.backgroundColor = -1;
			}
		}
		// Second type byte, with the same codes as the first, filling the gradient, shadowColor or
		// strokeColor fields.
		nSize = buffer.readUnsignedByte();
		switch (nSize) {// 数据内部的标识
		case 1: // 渐变
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.ColorChange;
			// The four coordinates alternate origin.x and origin.y, in the same pattern as the
			// first block.
			colorInfo.gradientAngle = (int) (buffer.readShort() + origin.x);

			colorInfo.gradientX = (int) (buffer.readShort() + origin.y);
			colorInfo.gradientY = (int) (buffer.readShort() + origin.x);

			colorInfo.blurRadius = (int) (buffer.readShort() + origin.y);

			Logger.error("---", "整体字库渐变起始点坐标~~~~~~~~~~~~~~~="
					+ colorInfo.gradientAngle + "," + colorInfo.gradientX
					+ "      -  " + colorInfo.gradientY + ","
					+ colorInfo.blurRadius);
			colorInfo.alpha = buffer.readUnsignedByte();
			Logger.error("---", "整体字库渐变点个数~~~~~~~~~~~~~~~colorGlyph.mShadeSizeFont="
					+ colorInfo.alpha);
			colorInfo.colorPositions = new float[colorInfo.alpha];
			for (int i = 0; i < colorInfo.alpha; ++i) {
				int scope = buffer.readUnsignedByte();
				if (scope > 100) {
					scope = 100;
				}
				colorInfo.colorPositions[i] = (float) (scope
						/ (float) 100);
				Logger.error("---", "整体字库渐变点~~~~~~~~~~~~~~~mColorChangingPoint="
						+ colorInfo.colorPositions[i]);
			}
			colorInfo.colors = new int[colorInfo.alpha];
			for (int i = 0; i < colorInfo.alpha; ++i) {
				colorInfo.colors[i] = (int) readRgbColor(buffer);
				Logger.error("---", "整体字库渐变色~~~~~~~~~~~~~~~mColorChanging="
						+ colorInfo.colors[i]);
			}

			break;
		case 2: // 纯色
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.Color;
			colorInfo.shadowColor = (int) readRgbColor(buffer);
			break;
		case 3: // 纹理
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.Bitmap;
			colorInfo.strokeColor = (int) buffer.readUnsignedByte();
			break;
		default:
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.None;
			colorInfo.strokeColor = -1;
			colorInfo.shadowColor = 0xFF000000;
			break;
		}
	}

	// 读取一组颜色数据，返回读完后的位置
	private int readColorEntry(byte[] buffer, int beginPosition, ModelFounderColorFontInfoColor colorInfo,
			boolean bAll, boolean bLine, int nUnicode) {

		Logger.info("---", "unicode~~~~~~~~~~~~~~ =" + nUnicode + "     bujian="
				+ bLine + "    bAll=" + bAll);
		int value = 0;
		value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
		beginPosition += 2;

		colorInfo.strokeWidth = value;
		// The row block is present only for overall and shadow entries; omitting it for outline
		// entries keeps the following fields aligned.
		if (bAll || bLine) {
			// The row count is signed, so 0 or a byte above 127 reads no rows and nulls all five
			// arrays.
			int nRrow = buffer[beginPosition];
			beginPosition += 1;
			if (nRrow > 0) {
				colorInfo.startOffsets = new int[nRrow];
				colorInfo.startPositions = new float[nRrow];
				colorInfo.endPositions = new float[nRrow];
				colorInfo.widths = new float[nRrow];
				colorInfo.heights = new float[nRrow];
				// Each row is 7 bytes: an unsigned start offset byte, two unsigned shorts shifted
				// by origin.x and origin.y, then width and height bytes.
				for (int i = 0; i < nRrow; ++i) {
					value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
							: (buffer[beginPosition] & 0x000000FF));
					beginPosition += 1;
					colorInfo.startOffsets[i] = value;

					value = MappedFileReader.readUnsignedShortAt(buffer,
							beginPosition);
					beginPosition += 2;
					colorInfo.startPositions[i] = (float) (value + origin.x);

					value = MappedFileReader.readUnsignedShortAt(buffer,
							beginPosition);
					beginPosition += 2;
					colorInfo.endPositions[i] = (float) (value + origin.y);

					value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
							: (buffer[beginPosition] & 0x000000FF));
					beginPosition += 1;
					colorInfo.widths[i] = (float) value;

					value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
							: (buffer[beginPosition] & 0x000000FF));
					beginPosition += 1;

					colorInfo.heights[i] = (float) value;
				}
			} else {
				colorInfo.startOffsets = null;
				colorInfo.startPositions = null;
				colorInfo.endPositions = null;
				colorInfo.widths = null;
				colorInfo.heights = null;
			}
		}

		// First type byte, with the same codes as in readColorInfo; the default case consumes no
		// further bytes.
		value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition]) : (buffer[beginPosition] & 0x000000FF));
		beginPosition += 1;

		switch (value) {
		case 1: // 描边渐变
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.ColorChange;

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.offsetX = (int) (value + origin.x);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.offsetY = (int) (value + origin.y);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.scaleX = (int) (value + origin.x);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.scaleY = (int) (value + origin.y);

			value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition]) : (buffer[beginPosition] & 0x000000FF));
			beginPosition += 1;
			colorInfo.opacity = value;
			colorInfo.strokeWidths = new float[value];

			Logger.info("---",
					"描边渐变开始点~~~~~~~~~~~~~~ ="
							+ colorInfo.offsetX + ","
							+ colorInfo.offsetY);
			Logger.info("---",
					"描边渐变结束点~~~~~~~~~~~~~~ ="
							+ colorInfo.scaleX + ","
							+ colorInfo.scaleY);
			Logger.info("---", "描边渐变点、渐变色数组长度~~~~~~~~~~~~~~ =" + colorInfo.opacity);
			for (int i = 0; i < colorInfo.opacity; ++i) {
				value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
						: (buffer[beginPosition] & 0x000000FF));
				beginPosition += 1;
				// These stops are not clamped, so a byte of 150 gives 1.5 here, whereas
				// readColorInfo gives 1.0.
				colorInfo.strokeWidths[i] = (float) (value / (float) 100);
				Logger.error("---", "描边渐变点~~~~~~~~~~~~~~~mColorChangingPoint="
						+ colorInfo.strokeWidths[i]);
			}

			colorInfo.strokeColors = new int[colorInfo.opacity];
			for (int i = 0; i < colorInfo.opacity; ++i) {
				// readColorAt does not move the position, so each colour is stepped over by hand,
				// four bytes at a time.
				colorInfo.strokeColors[i] = (int) readColorAt(buffer, beginPosition);
				beginPosition += 4;

				Logger.error("---", "描边渐变色~~~~~~~~~~~~~~~mColorChanging="
						+ colorInfo.strokeColors[i]);
			}

			break;
		case 2: // 描边纯色
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.Color;
			colorInfo.outlineColor = (int) readColorAt(buffer, beginPosition);
			beginPosition += 4;

			Logger.error("---", "描边纯色~~~~~~~~~~~~~~~ =" + colorInfo.outlineColor);
			break;
		case 3: // 描边纹理
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.Bitmap;
			value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
					: (buffer[beginPosition] & 0x000000FF));
			beginPosition += 1;
			colorInfo.fillColor = value;

			Logger.error("---", "描边纹理~~~~~~~~~~~~~~~ =" + colorInfo.fillColor);
			break;
		default:
			colorInfo.fillType = ModelFounderColorFontInfoColor.FillType.None;
			colorInfo.fillColor = -1;
			colorInfo.outlineColor = 0xFF000000;
			break;
		}

		colorInfo.strokeScale = (float) ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
				: (buffer[beginPosition] & 0x000000FF));
		beginPosition += 1;

		Logger.error("---", "描边粗细~~~~~~" + colorInfo.strokeScale);

		// Only overall entries have a background flag; an optional unsigned byte follows it only
		// when the flag equals 0x01. All other entries get -1 without reading a byte.
		if (bAll) {
			boolean bBack = buffer[beginPosition] == 0x01;
			beginPosition += 1;

			if (bBack) {
				colorInfo.backgroundColor = (buffer[beginPosition] >= 0) ? (buffer[beginPosition])
						: (buffer[beginPosition] & 0x000000FF);
				beginPosition += 1;
			} else {
				colorInfo.backgroundColor = -1;
			}

		} else {
			colorInfo.backgroundColor = -1;
		}

		// Second type byte, decoded like the first but into the gradientAngle, gradientX,
		// gradientY, blurRadius, alpha, colorPositions and colors fields.
		value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition]) : (buffer[beginPosition] & 0x000000FF));
		beginPosition += 1;

		switch (value) {
		case 1: // 渐变
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.ColorChange;

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.gradientAngle = (int) (value + origin.x);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.gradientX = (int) (value + origin.y);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.gradientY = (int) (value + origin.x);

			value = MappedFileReader.readUnsignedShortAt(buffer, beginPosition);
			beginPosition += 2;
			colorInfo.blurRadius = (int) (value + origin.y);

			value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition]) : (buffer[beginPosition] & 0x000000FF));
			beginPosition += 1;
			colorInfo.alpha = value;

			Logger.info("---",
					"文字渐变开始点~~~~~~~~~~~~~~ =" + colorInfo.gradientAngle + ","
							+ colorInfo.gradientX);
			Logger.info("---",
					"文字渐变结束点~~~~~~~~~~~~~~ =" + colorInfo.gradientY + ","
							+ colorInfo.blurRadius);
			Logger.error("---", "文字渐变点、渐变色数组长度~~~~~~~~~~~~~~ ="
					+ colorInfo.alpha);

			colorInfo.colorPositions = new float[colorInfo.alpha];
			for (int i = 0; i < colorInfo.alpha; ++i) {
				value = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
						: (buffer[beginPosition] & 0x000000FF));
				beginPosition += 1;
				colorInfo.colorPositions[i] = (float) (value / (float) 100);
				Logger.error("---", "渐变点~~~~~~~~~~~~~~~mColorChangingPoint="
						+ colorInfo.colorPositions[i]);
			}

			colorInfo.colors = new int[colorInfo.alpha];
			for (int i = 0; i < colorInfo.alpha; ++i) {
				colorInfo.colors[i] = (int) readColorAt(buffer, beginPosition);
				beginPosition += 4;

				Logger.error("---", "渐变色~~~~~~~~~~~~~~~mColorChanging="
						+ colorInfo.colors[i]);
			}

			break;
		case 2: // 纯色
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.Color;
			colorInfo.shadowColor = (int) readColorAt(buffer, beginPosition);
			beginPosition += 4;
			break;
		case 3: // 纹理
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.Bitmap;
			colorInfo.strokeColor = ((buffer[beginPosition] >= 0) ? (buffer[beginPosition])
					: (buffer[beginPosition] & 0x000000FF));
			beginPosition += 1;
			break;
		default:
			colorInfo.strokeFillType = ModelFounderColorFontInfoColor.FillType.None;
			colorInfo.strokeColor = -1;
			colorInfo.shadowColor = 0xFF000000;
			break;
		}
		// The caller continues reading the next entry from this position, so every branch above
		// must consume exactly its own bytes.
		return beginPosition;
	}
}
