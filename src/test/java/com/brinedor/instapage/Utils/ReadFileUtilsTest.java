package com.brinedor.instapage.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadFileUtilsTest {

	@Test
	public void storesAndReadsBackAString() {
		File root = new File(ReadFileUtils.getRootPath());
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "instapage"), root);

		// A missing file reads back as null, not as an empty string.
		assertFalse(ReadFileUtils.fileExistByName("currentContenid"));
		assertNull(ReadFileUtils.getStringFromFile("currentContenid"));
		// The content comes first and the file name second.
		ReadFileUtils.saveStringData("[\"c1\",\"c2\"]", "currentContenid");
		assertTrue(new File(root, "currentContenid").isFile());
		assertEquals("[\"c1\",\"c2\"]", ReadFileUtils.getStringFromFile("currentContenid"));
	}
}
