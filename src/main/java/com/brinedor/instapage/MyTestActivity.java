package com.brinedor.instapage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import com.brinedor.instapage.discover.DiscoverAblumInfo;
import com.brinedor.instapage.discover.TDiscoverListAdapter;
import com.brinedor.instapage.discover.TDiscoverManager;
import com.brinedor.instapage.view.NoScrollBarListView;

public class MyTestActivity extends Activity {

	private NoScrollBarListView listView1;
	private NoScrollBarListView listView2;
	private TDiscoverListAdapter adapter1;
	private TDiscoverListAdapter adapter2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
		
		listView1 =(NoScrollBarListView)findViewById(R.id.listview1);
		listView2 =(NoScrollBarListView)findViewById(R.id.listview2);
		
		requesetOnlineData();
	}

	private void requesetOnlineData() {
		TDiscoverManager.instance().requestOnlineData(false, new TDiscoverManager.requestOnlineDataCallback() {

			@Override
			public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoArray) {
				adapter1 = new TDiscoverListAdapter(MyTestActivity.this, ablumInfoArray, null);
				listView1.setAdapter(adapter1);
			}
		});
		TDiscoverManager.instance().requestOnlineData(true, new TDiscoverManager.requestOnlineDataCallback() {

			@Override
			public void requestCompleted(ArrayList<DiscoverAblumInfo> ablumInfoArray) {
				adapter2 = new TDiscoverListAdapter(MyTestActivity.this, ablumInfoArray, null);
				adapter2.isFollow(true);
				listView2.setAdapter(adapter2);
			}
		});
	}

	public void doBack(View view) {
		this.onBackPressed();
	}

	
}
