package com.brinedor.instapage.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.PickersTestMedia;
import com.brinedor.instapage.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatePickerTest {

    @Before
    public void setUp() throws Exception {
        // Album "4" has two categories: two 2-photo pages (21, 22) and one 3-photo page (31). The
        // row and column indexes in the tests below follow this layout.
        NetTestServer.get().setPages("4", "[{\"categoryid\":1,\"category\":\"Two photos\",\"pages\":["
                + "{\"id\":21,\"icon\":\"\",\"imgNum\":2},{\"id\":22,\"icon\":\"\",\"imgNum\":2}]},"
                + "{\"categoryid\":2,\"category\":\"Three photos\",\"pages\":[{\"id\":31,\"icon\":\"\",\"imgNum\":3}]}]");
        // the editor's script knows each page's filters: page 22 blurs its second photo
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "JS/picStory");
        // The script must be in place under the files dir before any activity starts. Its result
        // echoes rid and albumType, so a returned page can be matched by rid.
        root.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "main.js"));
        out.write(("function g_funcGetPageInfoFromJS(arg) {\n"
                + "  return {rid: arg.rid, albumType: arg.albumType,\n"
                + "          filter: arg.rid == 22 ? [{index: 2, filterType: 'Gaussian', blur: 3}] : []};\n"
                + "}\n").getBytes("UTF-8"));
        out.close();
    }

    /**
     * photoInfo is only put on the intent when given. Returns once the progress bar is GONE, which
     * is when the pages have loaded.
     */
    private TemplateListActivity start(String selectType, int imageCount, String photoInfo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateListActivity.class)
                .putExtra("albumId", "4").putExtra("selectType", selectType).putExtra("imageCount", imageCount);
        if (photoInfo != null) intent.putExtra("photoInfo", photoInfo);
        final TemplateListActivity activity = Robolectric.buildActivity(TemplateListActivity.class, intent).setup().get();
        PickersTestMedia.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    /** Taps the page shown at column of row. */
    private static void tapPage(TemplateListActivity activity, int row, int column) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // A null convertView makes a fresh row. The column picks one of the row's three image
        // views, so it must be 0 to 2.
        View cell = list.getAdapter().getView(row, null, list);
        cell.findViewById(new int[] {R.id.imgview, R.id.imgview2, R.id.imgview3}[column]).performClick();
        // Every tap in these tests ends the picker, so this wait doubles as the check that it
        // closed.
        PickersTestMedia.waitFor(() -> activity.isFinishing());
    }

    @Test
    public void listTemplatesAndAddAPage() throws Exception {
        TemplateListActivity activity = start("allTemplate", -1, null);
        assertEquals("Add page", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
        assertEquals(2, rows.getCount()); // one row of two pages, one row of one page
        ListView list = (ListView) activity.findViewById(R.id.listview);
        View second = rows.getView(1, null, list);
        assertEquals("Three photos", ((TextView) second.findViewById(R.id.title)).getText().toString());
        // The "Three photos" row holds one page, so its second slot is hidden rather than removed.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.imgview2).getVisibility());

        // Row 0, column 1 is page 22.
        tapPage(activity, 0, 1);
        assertEquals(2931, shadowOf(activity).getResultCode());
        JSONObject page = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("templateModel"));
        assertEquals(22, page.getInt("id"));
        assertEquals("4", page.getString("albumid"));
        assertEquals(1, page.getInt("themeType"));
    }

    @Test
    public void onlyPagesForTheImageCountAreListed() throws Exception {
        // An imageCount of 3 keeps only the 3-photo category: one row, page 31.
        TemplateListActivity activity = start("allTemplate", 3, null);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        tapPage(activity, 0, 0);
        assertEquals(31, new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("templateModel")).getInt("id"));
    }

    @Test
    public void switchAPagesTemplateReturnsTheFilteredPhotos() throws Exception {
        String a = PickersTestMedia.addImage("Camera", 120, 80).getPath();
        String b = PickersTestMedia.addImage("Camera", 60, 90).getPath();
        TemplateListActivity activity = start("switchTemplate", 2, new JSONArray().put(a).put(b).toString());
        assertEquals("Replace page", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Page 22 has a filter, so the picker returns the photos with result code 2930 instead of
        // the page model.
        tapPage(activity, 0, 1);
        assertEquals(2930, shadowOf(activity).getResultCode());
        JSONArray result = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("switchTemplatePathArray"));
        // One entry per photo in input order, then the page info object. An unfiltered photo holds
        // just its path. A filtered one also holds a new file of the same width (60).
        assertEquals(3, result.length());
        assertEquals(1, result.getJSONArray(0).length());
        assertEquals(a, result.getJSONArray(0).getString(0));
        assertEquals(b, result.getJSONArray(1).getString(0));
        assertTrue(new File(result.getJSONArray(1).getString(1)).isFile());
        assertEquals(60, BitmapFactory.decodeFile(result.getJSONArray(1).getString(1)).getWidth());
        assertEquals(22, result.getJSONObject(2).getInt("rid"));

        // a page without filters is returned as it is
        activity = start("switchTemplate", 2, new JSONArray().put(a).put(b).toString());
        // Page 21 has no filter and gets the same result code as adding a page.
        tapPage(activity, 0, 0);
        assertEquals(2931, shadowOf(activity).getResultCode());
    }
}
