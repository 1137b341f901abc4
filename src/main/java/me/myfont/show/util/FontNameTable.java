/*
 * Reads a TrueType font file and collects the strings of its naming table, keyed by name ID.
 * loadFile clears earlier results, opens the file, and hands it to parseTable. parseTable walks
 * the table directory to the "name" table and then reads every name record. getFontName prefers
 * the entry for primaryKey and falls back to fallbackKey, so loadFile must run first.
 */
package me.myfont.show.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameTable {

	/**
	 * One string per name ID; records from different platforms and languages overwrite each other,
	 * and the last one read wins, apart from the primaryKey rule below.
	 */
	private Map<Integer,String> names = new HashMap<Integer,String>();
	
	public String getFontName() {
		if (names.containsKey(primaryKey))
			return names.get(primaryKey);
		if (names.containsKey(fallbackKey))
			return names.get(fallbackKey);
		return null;
	}
	
	public String getName(int key) {
		if (names.containsKey(key))
			return names.get(key);
		return null;
	}
	
	public Map<Integer, String> getNames() {
		return names;
	}

	/**
	 * Any earlier names are discarded before parsing; the file is closed in every case, and a
	 * failure while closing is ignored.
	 */
	public void loadFile(String ttfFile) throws IOException {
		names.clear();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(ttfFile, "r");
			parseTable(raf);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void parseTable(RandomAccessFile raf) throws IOException {
		// The sfnt version is read as two shorts, so only fonts whose version is 1.0 are parsed;
		// other files leave the map empty.
		short majorVersion = raf.readShort();
		short minorVersion = raf.readShort();
		short numOfTables = raf.readShort();

		if (majorVersion != 1 || minorVersion != 0)
			return;

		// Skips the remaining offset-table fields to reach the first 16-byte table record at byte
		// 12.
		raf.seek(12);
		// parse table records
		byte[] bytes = new byte[4];
		NameRecord record = new NameRecord();
		boolean bFoundName = false;
		// Reuses one record object; after the loop it holds the "name" table's offset when
		// bFoundName is set.
		for (int i = 0; i < numOfTables; i++) {
			raf.read(bytes);
			record.tag = new String(bytes);
			record.checksum = raf.readInt();
			record.offset = raf.readInt();
			record.length = raf.readInt();
			if ("name".equalsIgnoreCase(record.tag)) {
				bFoundName = true;
				break;
			} else {
				// An empty tag stops the search early without finding a name table.
				if (record.tag == null || record.tag.length() == 0) {
					break;
				}
			}
		}

		// parse font names
		if (bFoundName) {
			raf.seek(record.offset);
			TableHeader tableHeader = new TableHeader();
			tableHeader.format = raf.readShort();
			tableHeader.count = raf.readShort();
			tableHeader.stringOffset = raf.readShort();
			TableEntry entry = new TableEntry();
			// Each name record is six 16-bit fields, 12 bytes. The values are signed shorts, so
			// any field above 32767 comes out negative.
			for (int i = 0; i < tableHeader.count; i++) {
				entry.platformId = raf.readShort();
				entry.encodingId = raf.readShort();
				entry.languageId = raf.readShort();
				entry.nameId = raf.readShort();
				entry.length = raf.readShort();
				entry.offset = raf.readShort();
				// Saves the position after this record, so the seek below can jump to the string
				// data and then come back.
				long filePos = raf.getFilePointer();
				byte[] by = new byte[entry.length];
				// String bytes sit at table start + storage offset + record offset. For example,
				// table at 1000, storage at 30 and record offset 8 gives 1038.
				raf.seek(record.offset + entry.offset + tableHeader.stringOffset);
				raf.read(by);
				// Java's "utf-16" decoder reads big-endian when there is no byte order mark;
				// records of every platform are decoded the same way.
				String tempString = new String(by, Charset.forName("utf-16"));
				//纠正字体名称4对应为xx体,而不是xx
				if (entry.nameId == primaryKey && !TextUtils.isEmpty(tempString) && names.containsKey(entry.nameId) && names.get(entry.nameId).contains("体")) {
					Logger.info(FontNameTable.class.getSimpleName(), "不覆盖key为4的 xxxx体");
				} else {
					names.put(entry.nameId, tempString);
				}
				// Returns to the next record header, because the read above left the file pointer
				// inside the string storage.
				raf.seek(filePos);
			}
		}
	}

	@Override
	public String toString() {
		return names.toString();
	}

	// table header
	private static class TableHeader {
		// format selector.
		int format;
		// Number of name records.
		int count;
		// Offset to start of string storage (from start of table)
		int stringOffset;
	}

	// table entry
	private static class TableEntry {
		// Platform ID.
		int platformId;
		// Platform-specific encoding ID.
		int encodingId;
		// Language ID.
		int languageId;
		// Name ID.
		int nameId;
		// String length (in bytes)
		int length;
		// String offset from start of storage area (in bytes).
		int offset;
	}

	// table record
	private static class NameRecord {
		/**
		 * Four tag bytes are decoded with the default charset and compared to "name" ignoring
		 * case.
		 */
		String tag;
		int checksum;
		int offset;
		int length;
	}

	// name id used when the primary one is missing
	public static int fallbackKey = 1;
	// name id preferred for the font name
	public static int primaryKey = 4;

}
