/*
 * Serializer that stores a Bitmap as compressed image bytes in the format held by the protected
 * format field, which subclasses can replace.
 */
package com.brinedor.instapage.Utils.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Bitmap as a PNG file.
 */
public class BitmapSerializer implements Serializer {

	protected Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

	@Override
	public void serialize(Object value, OutputStream out) throws IOException {
		// A false result from compress becomes an IOException so the caller sees the write as
		// failed. Quality is fixed at 100.
		if (!((Bitmap) value).compress(format, 100, out)) {
			throw new IOException("bitmap not compressed");
		}
	}

	@Override
	public Object deserialize(InputStream in) throws IOException {
		// Returns null when the bytes cannot be decoded as an image.
		return BitmapFactory.decodeStream(in);
	}
}
