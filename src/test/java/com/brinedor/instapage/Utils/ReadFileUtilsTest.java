package com.brinedor.instapage.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadFileUtilsTest {

	@Test
	public void storesAndReadsBackAStringAnObjectAndABitmap() {
		File root = new File(ReadFileUtils.getRootPath());
		assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "instapage"), root);

		assertFalse(ReadFileUtils.fileExistByName("currentContenid"));
		assertNull(ReadFileUtils.getStringFromFile("currentContenid"));
		ReadFileUtils.saveStringData("[\"c1\",\"c2\"]", "currentContenid");
		assertTrue(new File(root, "currentContenid").isFile());
		assertEquals("[\"c1\",\"c2\"]", ReadFileUtils.getStringFromFile("currentContenid"));

		ArrayList<String> ids = new ArrayList<String>(Arrays.asList("a", "b"));
		ReadFileUtils.saveSerializableDataToFile(ids, "ids");
		assertEquals(ids, ReadFileUtils.readSerializableDataFromFile("ids"));
		assertNull(ReadFileUtils.readSerializableDataFromFile("none"));

		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.setPixel(2, 3, Color.BLUE);
		ReadFileUtils files = new ReadFileUtils();
		files.saveBitmap("shot.png", bitmap);
		files.saveBitmap("shot.jpg", bitmap);
		Bitmap png = files.getBitmap("shot.png");
		assertEquals(8, png.getWidth());
		assertEquals(6, png.getHeight());
		assertEquals(Color.BLUE, png.getPixel(2, 3));
		assertEquals(Color.RED, png.getPixel(7, 0));
		Bitmap jpg = files.getBitmap("shot.jpg");
		assertEquals(8, jpg.getWidth());
		assertTrue(Color.red(jpg.getPixel(7, 0)) > 200 && Color.blue(jpg.getPixel(7, 0)) < 60);
		assertNull(files.getBitmap("none.png"));
	}
}
