/*
 * Extracts name strings from a TrueType font file into a map keyed by name ID. load opens the file
 * read-only, clears earlier results, walks the offset table to the "name" entry and decodes each
 * name record as UTF-16; getFontName, getName and getNameMap read that map afterwards, so they
 * return empty or stale results until load succeeds.
 */
package me.myfont.fontsdk.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class TtfNameReader {

	public static int NAME_ID_FAMILY = 1;
	public static int NAME_ID_FULL = 4;

	private Map<Integer, String> nameMap = new HashMap<>();

	private void parseNameTable(RandomAccessFile file) throws IOException {

		short majorVer = file.readShort();
		short minorVer = file.readShort();
		short tableCount = file.readShort();

		boolean hasName = false;

		// The first four bytes must read as version 1.0; otherwise the map stays empty.
		if (majorVer == 1 && minorVer == 0) {
			file.seek(12);  // skip the rest of the offset table header
			// Each directory entry is 16 bytes: a four-byte tag, then checksum, offset and length
			// as ints.
			byte[] buf = new byte[4];
			TableEntry tableEntry = new TableEntry();
			for (int i = 0; i < tableCount; i++) {
				file.read(buf);
				String tag = new String(buf);
				tableEntry.tag = tag;
				tableEntry.checksum = file.readInt();
				tableEntry.offset = file.readInt();
				tableEntry.length = file.readInt();
				if ("name".equalsIgnoreCase(tag)) {
					hasName = true;
					break;
				} else {
					// no more tags
					if (tableEntry.tag == null || tableEntry.tag.length() == 0) {
						hasName = false;
						break;
					}
				}
			}

			if (hasName) {
				file.seek(tableEntry.offset);

				// The header holds format, record count and the offset of the string storage, each
				// read as a 16-bit value.
				NameTableHeader tableHeader = new NameTableHeader();
				tableHeader.format = file.readShort();
				tableHeader.count = file.readShort();
				tableHeader.stringOffset = file.readShort();

				NameRecord nameRecord = new NameRecord();
				for (int i = 0; i < tableHeader.count; i++) {
					nameRecord.platformId = file.readShort();
					nameRecord.encodingId = file.readShort();
					nameRecord.languageId = file.readShort();
					nameRecord.nameId = file.readShort();
					nameRecord.length = file.readShort();
					nameRecord.offset = file.readShort();

					// store file pointer
					long currentPtr = file.getFilePointer();

					byte[] nameBuf = new byte[nameRecord.length];
					// Strings sit at table offset plus string storage offset plus record offset:
					// with 1000, 18 and 40 the read starts at byte 1058.
					file.seek(tableEntry.offset + nameRecord.offset + tableHeader.stringOffset);
					file.read(nameBuf);
					// Without a byte-order mark, Java's UTF-16 decoder assumes big-endian order.
					String name = new String(nameBuf, Charset.forName("utf-16"));
					// Records sharing a name ID overwrite each other, so the last platform or
					// language entry in the table wins.
					nameMap.put(nameRecord.nameId, name);
					// restore file pointer
					file.seek(currentPtr);
				}
			}
		}
	}

	/**
	 * Prefers the full name, ID 4, falls back to the family name, ID 1, and otherwise returns
	 * null.
	 */
	public String getFontName() {
		String fullName = null;
		if (nameMap.containsKey(NAME_ID_FULL)) {
			fullName = nameMap.get(NAME_ID_FULL);
		} else if (nameMap.containsKey(NAME_ID_FAMILY)) {
			fullName = nameMap.get(NAME_ID_FAMILY);
		}
		return fullName;
	}

	public String getName(int nameId) {
		if (nameMap.containsKey(nameId)) {
			return nameMap.get(nameId);
		}
		return null;
	}

	public void load(String fontFile) throws IOException {
		// Clearing first means a failed load leaves only the names read before the error.
		nameMap.clear();
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(fontFile, "r");
			parseNameTable(file);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
				// ignore
			}

		}

	}

	public Map<Integer, String> getNameMap() {
		return nameMap;
	}

	public String dumpNames() {
		return nameMap.toString();
	}

	private static class TableEntry {
		String tag;
		int checksum;
		int offset;
		int length;
	}

	private static class NameTableHeader {
		int format;
		int count;
		int stringOffset;
	}

	private static class NameRecord {
		int platformId;
		int encodingId;
		int languageId;
		int nameId;
		int length;
		int offset;
	}

}
