/*
 * Comment input bar that shows the current user's avatar next to an edit field and a send button,
 * and hands non-blank text to a SendCommendListener. initView runs from both constructors: it
 * inflates the layout, loads the avatar through the shared UserManager and ImageLoader, and wires
 * the send button. The text, hint and input-bar visibility are changed afterwards through the
 * public setters.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.activity.textview.ClearableEditText;
import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.brinedor.instapage.profile.BTUserInfo;
import com.brinedor.instapage.profile.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Desc: 评论控件
 */
public class CommendKeyBoard extends RelativeLayout {

    private static final String TAG = CommendKeyBoard.class.getSimpleName();

    private LayoutInflater mInflater = null;
    private Context context = null;

    private ImageView imageView;

    private RelativeLayout textEditorBar;
    private ClearableEditText editText;
    private SendCommendListener mListener;
    /**
     * Holds the last text given to setText; it is still null while the constructor runs initView.
     */
    private String texString;

    public CommendKeyBoard(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initView();
    }

    public CommendKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        initView();
    }

    public void initView() {

        View rootView = mInflater.inflate(R.layout.commend_view_keyboard, this, true);
        textEditorBar = (RelativeLayout) rootView.findViewById(R.id.textEditorBar);
        imageView = (ImageView) rootView.findViewById(R.id.imgview);
        getUserHeadIcon();
        // Because texString is unset during construction, the field starts empty with the cursor
        // at 0.
        String str = TextUtils.isEmpty(texString) ? "" : texString;

        editText = (ClearableEditText) rootView.findViewById(R.id.textEditor);
        editText.setText(TextUtils.isEmpty(str) ? "" : str);
        editText.setSelection(TextUtils.isEmpty(str) ? 0 : str.length());
        editText.setVisibility(View.VISIBLE);

        // Returning false leaves editor actions to the default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });

        Button textModifyButton = (Button) rootView.findViewById(R.id.textModifyButton);
        textModifyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    String commend = editText.getText().toString();

                    // Only plain spaces are stripped for the blank check, but the unstripped text
                    // is what gets sent. Example: "  " sends nothing, while " hi " sends " hi ".
                    if (commend.length() > 0) {
                        String newCommend = commend.replaceAll(" ", "");
                        if (!newCommend.equalsIgnoreCase("") && mListener != null) {
                            mListener.sendCommendListener(commend);
                        }
                    }
                }

            }
        });
    }

    /// 设置评论监听
    public void setCommendListener(SendCommendListener listener) {
        mListener = listener;
    }


    public interface SendCommendListener {

        void sendCommendListener(String commendStr);
    }

    /// 设置text
    public void setText(String txtStr) {
        // Null becomes an empty field, and the cursor moves to the end of the new text.
        texString = txtStr;
        editText.setText(TextUtils.isEmpty(texString) ? "" : texString);
        editText.setSelection(editText.getText().length());
    }

    public void setTextHint(String txtStr) {
        editText.setHint(txtStr);
    }

    /**
     * Resolves a string resource and shows it the same way as setText(String).
     */
    public void setText(int id) {
        setText(this.context.getResources().getString(id));
    }

    public EditText getEditText() {

        return editText;
    }

    /// 重置为初始状态
    public void clearText() {

        editText.setText("");
    }

    /// 重置hint文案
    public void resetHint() {

        if (context != null) {
            editText.setHint(context.getResources().getString(R.string.commend_default_hint));
        }

    }

    /// 是否显示输入框
    public void isHide(boolean yes) {

        // Hides or shows only the text editor bar; the rest of the view stays as it is.
        if (yes) {
            textEditorBar.setVisibility(View.GONE);
        } else {
            textEditorBar.setVisibility(View.VISIBLE);
        }
    }

    /// 获取用户头像
    public void getUserHeadIcon() {
        // Does nothing when there is no current user. Otherwise the icon address is loaded by
        // ImageLoader with ReadOptions list options built around the default profile drawable.
        BTUserInfo user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            String userStr = user.icon;
            ImageLoader.getInstance().displayImage(userStr,
                    imageView,
                    ReadOptions.getListOptions(R.drawable.gr_default_profile), null, null);

        }
    }
}
