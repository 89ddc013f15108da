package com.brinedor.instapage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brinedor.instapage.discover.TDiscoverListAdapter;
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
		
	
	}

	public void doBack(View view) {
		this.onBackPressed();
	}

	
}
