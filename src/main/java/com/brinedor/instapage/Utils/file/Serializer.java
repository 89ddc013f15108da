package com.brinedor.instapage.Utils.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * How FileCache turns a value into the bytes of its file and back.
 */
public interface Serializer {

	void serialize(Object value, OutputStream out) throws IOException;

	Object deserialize(InputStream in) throws IOException;
}
