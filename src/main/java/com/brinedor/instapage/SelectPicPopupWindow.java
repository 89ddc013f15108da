/*
 * Shows a small menu dialog for one message, offering view, reply, delete and cancel. The
 * constructor loads the layout, stores itself in the static s_instance, and wires the buttons
 * according to the message's action. Reply opens a bottom-anchored KeyBoardDialog whose listener
 * sends the typed text through the fragment's sendCommend and then hides the input. Callers must
 * call setSelectedView before the user can touch or click, because both paths reset that view's
 * background.
 */
package com.brinedor.instapage;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brinedor.instapage.profile.MessageFragment;
import com.brinedor.instapage.profile.MessageManager;
import com.brinedor.instapage.view.KeyBoardDialog;

public class SelectPicPopupWindow extends Dialog implements View.OnClickListener
{
	private Button btn_reply, btn_delete, btn_cancel, btn_view;
	private LinearLayout layout;
	private Context ctx;
	private View selectedView;
	private MessageManager.MessageInfo messageInfo;
	private MessageFragment messageFragment;
	
	private KeyBoardDialog.Builder builder;
	private KeyBoardDialog dialog;
	/**
	 * Each constructor call overwrites this, so the listener and the keyboard helpers always act
	 * on the most recently created menu.
	 */
	public static SelectPicPopupWindow s_instance = null;
	
	/**
	 * Callbacks from the reply editor: one closes the editor dialog, the other submits the typed
	 * text.
	 */
	KeyBoardDialog.EditorTextListener listener = new KeyBoardDialog.EditorTextListener() {
		
		@Override
		public void dismissCurrentDialog()
		{
			// A callback that arrives before showKeyBoard has built a dialog, or after the dialog
			// has closed, does nothing.
			if (SelectPicPopupWindow.s_instance.dialog != null && SelectPicPopupWindow.s_instance.dialog.isShowing())
			{
				SelectPicPopupWindow.s_instance.dialog.cancel();
				SelectPicPopupWindow.s_instance.dialog.dismiss();
			}
		}

		@Override
		public void closeKeyBoardCall() {
			// The text is read from s_instance's editor and paired with this menu's messageInfo
			// before the input is hidden.
			messageFragment.sendCommend(s_instance.builder.getEditText().getText().toString(), messageInfo);
			dissmissInputTextView();
		}
	};
	
	public SelectPicPopupWindow(
			Context context, MessageFragment fragment, MessageManager.MessageInfo messgeInfo, int style)
	{
		super(context, style);
		 this.setContentView(R.layout.view_message_menu);
		 s_instance = this;
		 this.ctx = context;
		 this.messageFragment = fragment;
		 btn_view = (Button) findViewById(R.id.btn_view);
		 btn_reply = (Button) findViewById(R.id.btn_reply);
		 btn_delete = (Button) findViewById(R.id.btn_delete);
		 btn_cancel = (Button) findViewById(R.id.btn_cancel);
		 layout = (LinearLayout) findViewById(R.id.pop_layout);
		 
		
		 btn_view.setOnClickListener(this);
		 btn_delete.setOnClickListener(this);
		 btn_cancel.setOnClickListener(this);
		 
		 this.messageInfo = messgeInfo;
		 
		 String action = messgeInfo.getAction();
		 // Reply, like, comment and fromWechat wire the reply button. Addfans hides it and
		 // relabels view to open a profile. Any other action leaves reply visible but without a
		 // listener.
		 if (action.equals("reply"))
		 {
			 btn_reply.setOnClickListener(this);
		 }
		 else if (action.equals("addfans"))
		 {
			 btn_reply.setVisibility(View.GONE);
			 btn_view.setBackgroundResource(R.drawable.menu_up);
			 btn_view.setText(R.string.view_profile);
		 }
		 else if (action.equals("like"))
		 {
			 btn_reply.setOnClickListener(this);
		 }
		 else if (action.equals("comment"))
		 {
			 btn_reply.setOnClickListener(this);
		 }
		 else  if(action.equals("fromWechat"))
		 {
			 btn_reply.setOnClickListener(this);
		 }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (this != null && this.isShowing())
		{
			this.dismiss();
		}
		hide();
		// selectedView must already be set, or this dereference fails; any touch closes the menu
		// and clears the row highlight.
		selectedView.setBackgroundResource(R.color.transparent);
		return true;
	}
	
	public void setSelectedView(View view)
	{
		this.selectedView = view;
	}
	
	
	
	@Override
    public void onClick(View v)
    {
        // The menu closes and the highlight clears before the action runs, so cancel, which falls
        // to default, only closes the menu.
        hide();
        selectedView.setBackgroundResource(R.color.transparent);
        switch (v.getId())
        {
        case R.id.btn_reply:
        {
        	showKeyBoard();
        	break;
        }
        case R.id.btn_view:
        {
        	messageFragment.viewMyPage(messageInfo);
        	break;
        }
        case R.id.btn_delete:
        {
        	messageFragment.deleteMyMessage(messageInfo);
        	break;
        }
        default:
            break;
        }
    }
	
	/**
	 * Each reply builds a fresh editor capped at 100 characters, pinned to the bottom, that an
	 * outside touch does not close.
	 */
	private void showKeyBoard()
    {

        s_instance.builder = new KeyBoardDialog.Builder(ctx);
        s_instance.builder.setEditorListener(s_instance.listener);
        s_instance.builder.setCharNum(100);
        
        s_instance.dialog = s_instance.builder.create();
        s_instance.dialog.getWindow().setGravity( Gravity.BOTTOM);
        s_instance.dialog.setCanceledOnTouchOutside(false);
        s_instance.dialog.show();
        
        s_instance.builder.getEditText().setHintTextColor(ctx.getResources().getColor(R.color.default_texthint_color));
        s_instance.builder.getEditText().setHint(R.string.commend_default_hint);

        // open the soft keyboard once the dialog is laid out
        new Handler().postDelayed(new Runnable() {
			
			 public void run() {  
				 showKeyBoard(s_instance.builder.getEditText());
		         }  
		     }, 100);  

    }
	
	/**
	 * Clears focus, tells the builder to hide, and closes the soft keyboard; does nothing if reply
	 * was never opened.
	 */
	public void dissmissInputTextView()
	{
		if (s_instance.builder != null)
		{
			s_instance.builder.getEditText().clearFocus();
			s_instance.builder.isHide(true);

			hideKeyBoard(s_instance.builder.getEditText());
		}
	}
	
	
	
	
	public void hideKeyBoard(View view)
	{
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 asks for the keyboard to be hidden with no extra conditions.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public void showKeyBoard(View view)
	{
		// The keyboard is shown only if the view actually takes focus; SHOW_IMPLICIT marks it as a
		// request the system may decline.
		if (view.requestFocus())
		{
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
