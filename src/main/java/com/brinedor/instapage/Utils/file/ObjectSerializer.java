/*
 * Serializer based on standard Java object serialization, so values must be Serializable.
 */
package com.brinedor.instapage.Utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectSerializer implements Serializer {

	@Override
	public void serialize(Object value, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(value);
		// Flushing pushes buffered object data through to out, which is left open for the caller
		// to close.
		oos.flush();
	}

	@Override
	public Object deserialize(InputStream in) throws IOException {
		try {
			return new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so callers only need to handle IOException.
			throw new IOException(e);
		}
	}
}
