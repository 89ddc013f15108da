/*
 * Shows a menu dialog with delete, public and edit buttons for one album, labelling the public
 * button from the album's isPublic value. Any touch or button click hides the dialog and clears
 * the background of the view given to setSelectedView, so that view must be set before the dialog
 * is used.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.JSONUtils;

import com.brinedor.instapage.profile.ProfileFragment;
import com.brinedor.instapage.view.KeyBoardDialog;

import org.json.JSONObject;

public class PublicAndDeleteDialog extends Dialog 
implements android.view.View.OnClickListener{
	private ProfileFragment albumFragment;
	private Context ctx;
	private Button btn_delete,btn_public, btn_edit;
	private JSONObject albumInfo;
	/**
	 * Set from isPublic: "0" gives 1 and "1" gives 0; any other value leaves the default 0.
	 */
	private int requestPrivate;




	/**
	 * Each constructor call overwrites this, so it points at the most recently created dialog.
	 */
	public static PublicAndDeleteDialog s_instance = null; 
	public PublicAndDeleteDialog(Context context, ProfileFragment albumFragment,
			JSONObject albumInfo, int theme) {
		super(context, theme);
		setContentView(R.layout.view_public_delete_menu);

		s_instance = this;
		ctx = context;
		this.albumFragment = albumFragment;

		btn_delete = (Button)findViewById(R.id.btn_delete);
		btn_public = (Button)findViewById(R.id.btn_public);
		btn_edit = (Button)findViewById(R.id.btn_edit);
		this.layout = (LinearLayout)findViewById(R.id.dialog_layout);
		btn_delete.setOnClickListener(this);
		btn_public.setOnClickListener(this);
		btn_edit.setOnClickListener(this);

		this.albumInfo = albumInfo;
		// A missing key returns the empty default, which matches neither branch, so the button
		// keeps its layout text.
		String isPublic = JSONUtils.getString(this.albumInfo,"isPublic","");
		if (isPublic.equalsIgnoreCase("0")) { 
			btn_public.setText(R.string.mark_as_private);
			requestPrivate = 1;
		}
		else if (isPublic.equalsIgnoreCase("1")) { 
			btn_public.setText(R.string.mark_as_public);
			requestPrivate = 0;
		}

	}
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        hide();
	        selectedView.setBackgroundResource(R.color.transparent);

	        // Returning true consumes the touch so it goes no further.
	        return true;
	    }

	private KeyBoardDialog.Builder builder;
	private KeyBoardDialog dialog;
	public void setSelectedView(View selectedView) {
		this.selectedView = selectedView;
		
	}

	private View selectedView; 
	private LinearLayout layout;
	@Override
	public void onClick(View v) {
		hide();
		
		//当view被点击的时候，透明度设置为默认
		selectedView.setBackgroundResource(R.color.transparent);
		// With only a default case, every button ends after the hide and background reset above.
		switch (v.getId()) {
		
		default:
		
			break;
		}
	}
	
	
}
