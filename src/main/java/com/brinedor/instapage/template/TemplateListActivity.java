/*
 * Lists the templates of one album, fetched through TemplateManager, in a pinned-header list and
 * returns the user's pick to the calling screen. The intent sets the album, the photo count and
 * selectType. allTemplate returns the tapped template's JSON with result code 2931, while
 * switchTemplate first asks the JavaScript side for the page's info. When that page has filters,
 * the choice goes to FilterTool together with this activity; otherwise it returns 2931 like the
 * add case. switchTemplateCallback ends the screen with code 2930 and a photo path array.
 */
package com.brinedor.instapage.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.filter.FilterTool;
import com.brinedor.instapage.view.PinnedHeaderListView;
import com.calmedex.imagerender.ImageGLSurfaceView;

import java.util.ArrayList;

import org.cocos2dx.javascript.JSUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListActivity extends FragmentActivity {
    public static final String SELECTED_TEMPLATEID = "SELECTED_TEMPLATEID";
    public static final String IMAGECOUNT = "IMAGECOUNT";

    private static final String TAG = "MusicListActivity";
    /**
     * Set in onCreate; used as the inflation context in the request callback and handed to
     * FilterTool.
     */
    public TemplateListActivity activity;

    private TemplateListAdapter listAdapter;

    private PinnedHeaderListView listView;

    private ProgressBar progressBar;

    /**
     * Stays -1 when the intent gives no imageCount, and is passed as-is to the template request.
     */
    private int imageCount = -1;

    private ArrayList<JSONObject> items;

    /**
     * Default album used when the intent has no albumId extra.
     */
    private String albumId = "4";
    public String selectType = null;

    public String photoInfo;

    private FilterTool filterTool;

    private ImageGLSurfaceView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_list);
        activity = this;

        // A 4x4 ImageGLSurfaceView is added at the bottom on top of the layout and FilterTool is
        // built on it, so filtering has a view in this window while the list fills the screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(4, 4);
        lp.gravity = Gravity.BOTTOM;
        filterView = new ImageGLSurfaceView(this);
        addContentView(filterView, lp);
        filterTool = new FilterTool(filterView);


        Button btnBack = (Button)findViewById(R.id.btn_cancel);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });


        if(getIntent() != null && getIntent().hasExtra("albumId"))
        {
            albumId = (String)getIntent().getSerializableExtra("albumId");
        }

        if(getIntent()!=null && getIntent().hasExtra("selectType"))//判断是进行替换模板操作，还是添加页
        {
            selectType = (String)getIntent().getSerializableExtra("selectType");
        }

        if(getIntent()!=null && getIntent().hasExtra("photoInfo"))
        {
            photoInfo = (String)getIntent().getSerializableExtra("photoInfo");
        }

        if(getIntent()!=null && getIntent().hasExtra("imageCount"))
        {
            imageCount = getIntent().getIntExtra("imageCount",-1);
        }

        TextView title = (TextView)findViewById(R.id.txt_title);
        // The title is set only for these two values, compared ignoring case; otherwise the
        // layout's own text stays.
        if("allTemplate".equalsIgnoreCase(selectType))
        {
            title.setText(this.getResources().getString(R.string.add_page));
        }else if("switchTemplate".equalsIgnoreCase(selectType))
        {
            title.setText(this.getResources().getString(R.string.replace_page));
        }


        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        listView = (PinnedHeaderListView)findViewById(R.id.listview);

        requestOnline();
    }

    private void requestOnline() {

        progressBar.setVisibility(View.VISIBLE);
        // The fetch runs only while no adapter exists. On completion the bar is hidden even when
        // items is null, which leaves the list empty.
        if(listAdapter == null) {
            TemplateManager.getInstance().requestOnlineTemplates(this.albumId, imageCount,new TemplateManager.requestTemplateCallback() {
                @Override
                public void requestCompleted(ArrayList<TAbluminfoList> items) {
                    progressBar.setVisibility(View.GONE);
                    if(items != null){
                        listAdapter = new TemplateListAdapter(TemplateListActivity.this,items,initLisener());
                        listView.setAdapter(listAdapter);
                        listView.setOnScrollListener(listAdapter);
                        // Inflated with listView as parent only to resolve layout params;
                        // attachToRoot false leaves the attaching to setPinnedHeaderView.
                        View head = LayoutInflater.from(activity).inflate(R.layout.view_ablumstyle_head, listView, false);
                        listView.setPinnedHeaderView(head);
                    }
                }
            });
        }
    }

    private TemplateListAdapter.TemplateListAdapterLisener initLisener(){
        return new TemplateListAdapter.TemplateListAdapterLisener(){

            @Override
            public void onTemplateInfoClicked(JSONObject jsonObject) {

                // Taps with null data, or with a selectType other than the two below, are ignored.
                if(jsonObject !=null)
                {
                    if("allTemplate".equals(selectType))
                    {
                        Intent addIntent = new Intent();
                        addIntent.putExtra("templateModel", jsonObject.toString());
                        setResult(2931,addIntent);
                        finish();
                    }else if("switchTemplate".equals(selectType))
                    {

                        Intent replaceIntent = new Intent();
                        JSONObject templateInfo = new JSONObject();
                        try {
                            // The page query takes the clicked item's id and albumid as rid and
                            // albumType. A missing or non-integer value throws JSONException,
                            // which is only printed, so the screen stays open.
                            templateInfo.put("rid",jsonObject.getInt("id"));
                            templateInfo.put("albumType",jsonObject.getInt("albumid"));

                            String pageInfo = JSUtility.callJSGlobalFuncReturnString("g_funcGetPageInfoFromJS", templateInfo.toString());
                            JSONObject pageInfoObject = new JSONObject(pageInfo);
                            // getJSONArray throws if the JS result lacks a filter array, landing
                            // in the same catch.
                            JSONArray filterArray = pageInfoObject.getJSONArray("filter");
                            if(filterArray.length()!=0)
                            {
                                filterTool.switchTemplateFilter(pageInfo,photoInfo,activity);
                            }else
                            {
                                replaceIntent.putExtra("templateModel", jsonObject.toString());
                                setResult(2931,replaceIntent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
    }

    /**
     * Returns the photo path array under switchTemplatePathArray with code 2930, distinct from the
     * 2931 used for a template pick.
     */
    public void switchTemplateCallback(String photoArray)
    {
        Intent replaceIntent = new Intent();
        replaceIntent.putExtra("switchTemplatePathArray", photoArray);
        setResult(2930,replaceIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide-out animation is set right after finishing, which is when
        // overridePendingTransition takes effect.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
