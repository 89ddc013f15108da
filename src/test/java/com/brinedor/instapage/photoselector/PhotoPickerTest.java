package com.brinedor.instapage.photoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brinedor.instapage.InstaPageApplication;
import com.brinedor.instapage.PickersTestMedia;
import com.brinedor.instapage.R;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.photoselector.uicomp.AbstractFileOperation;
import com.brinedor.photoselector.utility.fileUtility;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps decode and save at their real sizes, which the crop checks
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerTest {

    @Before
    public void setUp() throws Exception {
        InstaPageApplication.isLowMemoryDevice = false; // a device with enough memory
        PickersTestMedia.install();
        // Three Camera photos and one Download photo give two folders. Collection 0 is Download
        // with its 100x100 photo, and collection 1 is Camera, newest first: 640x960, 300x200,
        // 800x600.
        PickersTestMedia.addImage("Camera", 800, 600);
        PickersTestMedia.addImage("Camera", 300, 200);
        PickersTestMedia.addImage("Camera", 640, 960);
        PickersTestMedia.addImage("Download", 100, 100);
        // the editor's script pairs the chosen photos with the album's first page template and its filter
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "JS/picStory");
        root.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "main.js"));
        // The script takes the album id from the end of the path list, so album "4" gives rid 40.
        // Its filter at index 1 gives only the first chosen photo a filtered copy.
        out.write(("function g_funcGetFilterInfosFromJS(paths) {\n"
                + "  var albumId = paths.pop();\n"
                + "  return {pageInfo: [{rid: Number(albumId) * 10, photo: paths}],\n"
                + "          templateInfo: [{filter: [{index: 1, filterType: 'Gaussian', blur: 2}]}]};\n"
                + "}\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * Idling the main looper lets the folder and photo loading posted during setup finish before
     * the test taps.
     */
    private <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * count is how many photos the page needs, and the album id is always "4".
     */
    private NativePhotoSelectorActivity startNative(int count, boolean createMode, String pageInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativePhotoSelectorActivity.class)
                .putExtra(NativePhotoSelectorActivity.SelectedComposeInfoImageCount, count)
                .putExtra("albumId", "4").putExtra("createMode", createMode).putExtra("pageInfo", pageInfo);
        return start(NativePhotoSelectorActivity.class, intent);
    }

    /**
     * Each picker fragment's root view is a GridView, and the click is sent with no row view.
     */
    private static void tap(FragmentActivity activity, String tag, int position) {
        GridView grid = (GridView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.select_photo_title)).getText().toString();
    }

    private static void finishChoosing(final Activity activity) throws Exception {
        activity.findViewById(R.id.next_btn).performClick();
        PickersTestMedia.waitFor(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
    }

    /**
     * Decodes the saved file to check the size it was cropped to.
     */
    private static void assertCropped(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void createModeReturnsCroppedSavedAndFilterPairedPaths() throws Exception {
        NativePhotoSelectorActivity activity = startNative(2, true, null);
        GridView folders = (GridView) activity.getSupportFragmentManager().findFragmentByTag("collection").getView();
        // Two folders: Download and Camera.
        assertEquals(2, folders.getAdapter().getCount());
        tap(activity, "collection", 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("collection").isHidden());
        tap(activity, "files", 0);
        tap(activity, "files", 2);
        assertTrue(title(activity).endsWith("(2)"));

        finishChoosing(activity);
        assertEquals(2945, shadowOf(activity).getResultCode());
        JSONArray pages = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("allPathArray"));
        assertEquals(40, pages.getJSONObject(0).getInt("rid"));
        JSONArray photos = pages.getJSONObject(0).getJSONArray("photo");
        assertEquals(2, photos.length());
        // newest first: the 640x960 photo, then the 800x600 one, both at most 640 pixels
        assertCropped(photos.getJSONArray(0).getString(0), 426, 640);
        // The longest side is scaled to 640: 640x960 becomes 640*640/960 = 426.67, truncated to
        // 426x640, and 800x600 becomes 640x480.
        assertCropped(photos.getJSONArray(1).getString(0), 640, 480);
        // Only the first photo has a filtered copy beside it, at the same 426x640 size.
        assertEquals(2, photos.getJSONArray(0).length());
        assertCropped(photos.getJSONArray(0).getString(1), 426, 640);
        assertEquals(1, photos.getJSONArray(1).length());
    }

    @Test
    public void addPhotosToAPageFiltersThemByThePageInfo() throws Exception {
        NativePhotoSelectorActivity activity = startNative(2, false,
                "{\"filter\":[{\"index\":2,\"filterType\":\"Gaussian\"}]}");
        // The number in parentheses is how many photos are chosen so far.
        assertEquals("Select 2 photos for the page(0)", title(activity));
        tap(activity, "collection", 0);
        tap(activity, "files", 0);
        activity.findViewById(R.id.back_btn).performClick();
        tap(activity, "collection", 1);
        tap(activity, "files", 0);
        finishChoosing(activity);
        // Adding to an existing page returns code 2934 under "multyPathArray". The filter comes
        // from the page info, not the script.
        assertEquals(2934, shadowOf(activity).getResultCode());
        JSONArray photos = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("multyPathArray"));
        assertEquals(2, photos.length());
        assertEquals(1, photos.getJSONArray(0).length());
        // 100x100 is under the 640 limit and is kept at that size. The page filter is at index 2,
        // so this first photo has no copy.
        assertCropped(photos.getJSONArray(0).getString(0), 100, 100);
        assertEquals(2, photos.getJSONArray(1).length());
        // The second photo's filtered copy keeps its crop size of 426x640.
        assertCropped(photos.getJSONArray(1).getString(1), 426, 640);
    }

    @Test
    public void tooFewOrTooManyAreRefusedWithTheAppsMessage() throws Exception {
        NativePhotoSelectorActivity activity = startNative(2, true, null);
        // One photo chosen out of the two needed is refused with a toast, and the picker stays
        // open.
        assertEquals("Select at least 2 photos(0)", title(activity));
        tap(activity, "collection", 1);
        tap(activity, "files", 1);
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals("Select at least 2 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        tap(activity, "files", 0);
        tap(activity, "files", 2);
        assertEquals("Select at most 2 photos", ShadowToast.getTextOfLatestToast());
        // A third choice beyond the limit is refused, and the selection stays at two.
        assertEquals(2, activity.getSelectedIdArrayList().size());
        assertTrue(title(activity).endsWith("(2)"));

        // tapping a chosen photo again, or its thumbnail below, takes it out and renumbers the rest
        tap(activity, "files", 1);
        // Photo 1 was chosen first, so removing it leaves photo 0 as number 1.
        assertEquals(1, activity.getSelectedIdArrayList().size());
        tap(activity, "files", 2);
        GridView files = (GridView) activity.getSupportFragmentManager().findFragmentByTag("files").getView();
        // Photo 2 becomes the second choice.
        assertEquals(2, ((AbstractFileOperation) files.getAdapter().getItem(2)).getItemStatusNumberMaskNumber());
        ((ViewGroup) activity.findViewById(R.id.selected_photos)).getChildAt(0).performClick();
        // The first thumbnail is photo 0. Removing it renumbers photo 2 to 1 and clears photo 0's
        // mark.
        assertEquals(1, activity.getSelectedIdArrayList().size());
        assertEquals(1, ((AbstractFileOperation) files.getAdapter().getItem(2)).getItemStatusNumberMaskNumber());
        assertFalse(((AbstractFileOperation) files.getAdapter().getItem(0)).getItemStatusNumberMaskValue());
        assertTrue(title(activity).endsWith("(1)"));
    }

    @Test
    public void backInCreateModeReturnsExit() {
        // The first back goes from the photo grid to the folder list. Only the second back leaves,
        // with code 2027 and "exit" set to true.
        NativePhotoSelectorActivity activity = startNative(2, true, null);
        tap(activity, "collection", 1);
        activity.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("collection").isHidden());

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2027, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("exit", false));
    }

    @Test
    public void singlePickerReturnsThePhotoAndItsFilteredCopy() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePhotoSelectorActivity.class)
                .putExtra("filterInfo", "{\"filterType\":\"Gaussian\",\"blur\":3}");
        SinglePhotoSelectorActivity activity = start(SinglePhotoSelectorActivity.class, intent);
        tap(activity, "collection", 0);
        // Three taps on the same photo still return a single photo.
        tap(activity, "files", 0);
        tap(activity, "files", 0);
        tap(activity, "files", 0);
        finishChoosing(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray paths = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("singlePathArray"));
        // The single picker returns the photo and a filtered copy under a different path, with the
        // copy kept at 100x100.
        assertEquals(2, paths.length());
        assertNotEquals(paths.getString(0), paths.getString(1));
        assertCropped(paths.getString(1), 100, 100);
    }

    @Test
    public void aFilterWaitCutShortSavesNoEarlierPhotosImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The filter tool gets a 4x4 GL view attached to a live activity.
        ImageGLSurfaceView view = new ImageGLSurfaceView(activity);
        activity.addContentView(view, new ViewGroup.LayoutParams(4, 4));
        final FilterTool tool = new FilterTool(view);
        final String pageInfo = "{\"filter\":[{\"index\":1,\"filterType\":\"Invert\"}]}";
        // The 30x30 photo runs normally first. The 40x40 photo's thread interrupts itself before
        // the call, so its wait ends before any answer.
        for (final int size : new int[] {30, 40}) {
            final String photo = new JSONArray().put(PickersTestMedia.addImage("Camera", size, size).getPath()).toString();
            // An array holds the flag so the thread can set it and the lambda can read it.
            final boolean[] done = new boolean[1];
            new Thread() {
                public void run() {
                    if (size == 40) interrupt(); // the second photo's wait ends before its answer
                    tool.handleImageArray(pageInfo, photo);
                    done[0] = true;
                }
            }.start();
            PickersTestMedia.waitFor(() -> done[0]);
            assertTrue(done[0]);
        }
        // Slot 1 of the first entry stays empty rather than holding the earlier photo's image.
        assertTrue(tool.photoArray.getJSONArray(0).isNull(1));
    }

    @Test
    public void aFileWithNoExtensionIsRenamedAndItsExtensionUnknown() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        assertTrue(new File(dir, "notes").createNewFile());
        // A file with no extension reports "unknown".
        assertEquals("unknown", fileUtility.getExt(new File(dir, "notes").getPath()));
        // Both renames return 0 when they succeed.
        assertEquals(0, fileUtility.renameTargetWithoutExt(new File(dir, "notes").getPath(), "memo"));
        assertEquals(0, fileUtility.renameTarget(new File(dir, "memo").getPath(), "diary"));
        assertTrue(new File(dir, "diary").isFile());
    }
}
