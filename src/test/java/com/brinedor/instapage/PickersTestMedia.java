package com.brinedor.instapage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's MediaStore for the pickers' tests: image and audio rows whose files the test writes. */
public class PickersTestMedia extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself. Tests add rows only through
     * the static methods.
     */
    private static final List<ContentValues> images = new ArrayList<ContentValues>();
    private static final List<ContentValues> audios = new ArrayList<ContentValues>();

    public static void install() {
        // Cleared on install, or the static lists would carry rows over from an earlier test.
        images.clear();
        audios.clear();
        Robolectric.setupContentProvider(PickersTestMedia.class, MediaStore.AUTHORITY);
    }

    /** A real w x h JPEG in folder bucket, newest last added. */
    public static File addImage(String bucket, int w, int h) throws IOException {
        // Ids count from 1 in the order added. For example, the third image gets id 3 and
        // DATE_TAKEN 3,000,000.
        long id = images.size() + 1;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + bucket + "/img" + id + ".jpg");
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A gradient with red growing along x, green along y and blue fixed at 0x40. The JPEG is
        // not flat; pixel (w/2, 0) has red of about 127.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 0x40);
        ImageIO.write(image, "jpg", file);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media._ID, id);
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        // The bucket id is the name's hashCode, so images with the same folder name share a
        // bucket.
        v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        v.put(MediaStore.Images.Media.DATE_TAKEN, 1000000L * id);
        v.put(MediaStore.Images.Media.ORIENTATION, 0);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Added at the front, so the newest image is the first row.
        images.add(0, v);
        final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        final File f = file;
        // Lets the app open the image through its content URI as well as through the DATA path.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(f); } catch (IOException e) { throw new RuntimeException(e); }
        });
        return file;
    }

    public static File addAudio(long id, String title, String artist, int bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Music/" + title + ".mp3");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file holds only zero bytes, and its length is bytes.
        out.write(new byte[bytes]);
        out.close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, id);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ALBUM, "Album " + title);
        // The album id is 100 + id, so audio 1 has album 101.
        v.put(MediaStore.Audio.Media.ALBUM_ID, 100 + id);
        v.put(MediaStore.Audio.Media.DATA, file.getPath());
        audios.add(v);
        return file;
    }

    /** Idles the main looper until done (background work posts back to it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Unlike NetTestServer.await, this returns quietly after about ten seconds, so the caller
        // must check the result itself.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Any URI other than images or audio media gets null, not an empty cursor.
        List<ContentValues> rows = uri.getPath().contains("/images/") ? images : uri.getPath().contains("/audio/media") ? audios : null;
        if (rows == null) return null;
        // Columns follow the caller's projection. A column the row lacks comes back as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : rows) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) row[i] = v.get(projection[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
