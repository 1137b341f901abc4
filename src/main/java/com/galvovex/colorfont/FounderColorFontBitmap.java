package com.galvovex.colorfont;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.Date;

/**
 * An object for caching a Bitmap and it's original insert date into the Bitmap hashMaps
 */
public class FounderColorFontBitmap implements Serializable {
	/**
	 * Fixed serial version so cached instances written earlier still deserialize after edits to
	 * this class.
	 */
	private static final long serialVersionUID = -6298516694275121291L;
	Date inserted;
	/**
	 * Transient because Bitmap is not serializable; writeObject and readObject carry it as PNG
	 * bytes instead.
	 */
	transient Bitmap bitmap;

	public FounderColorFontBitmap() {
	}

	public FounderColorFontBitmap(Bitmap bitmap, Date inserted) {
		this.bitmap = bitmap;
		this.inserted = inserted;
	}

	/**
	 * The byte array is written only when a bitmap exists and compresses, so the stream may end
	 * after the default fields.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
   
	    if(this.bitmap != null){
            ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();

            if ( bitmap.compress(Bitmap.CompressFormat.PNG, 100, bmpStream))
            {
                byte[] imgByteArray = bmpStream.toByteArray();
                out.writeObject(imgByteArray);
            }
	    }
	}

	/**
	 * Reads the PNG array if writeObject wrote one; a missing, null or empty array leaves bitmap
	 * null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		byte[] imgByteArray;
		try {
			imgByteArray = (byte[]) in.readObject();
		} catch (OptionalDataException e) {
			if (!e.eof) {
				throw e;
			}
			imgByteArray = null;
		}
		if (imgByteArray != null && imgByteArray.length > 0) {
			this.bitmap = BitmapFactory.decodeByteArray(imgByteArray, 0, imgByteArray.length);
		}
	}
}
