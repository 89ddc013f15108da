/*
 * Header bar with a back button, a clickable title area and a next button, inflated from one
 * layout into this FrameLayout. Each of the three click handlers forwards to the single
 * HeadCallListener when one is set. setShowBtn reveals the parts picked by the LEFT, CENTER and
 * RIGHT codes, and the text setters change each part's label.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;

public class CommendHeadView extends FrameLayout {

    private static final String TAG = CommendHeadView.class.getSimpleName();

    private Context mContext = null;
    private SAutoBgButton backButton;
    /// 下一步按钮
    private FrameLayout nextBtn;
    private TextView nextText, title;
    private FrameLayout titleLayout;

    private LayoutInflater layoutInflater = null;

    /**
     * Position codes for setShowBtn; each one is honoured only in its own argument slot.
     */
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    private HeadCallListener callListener = null;

    public CommendHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        initView();
    }

    public CommendHeadView(Context context) {
        super(context);
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        initView();
    }

    public interface HeadCallListener {
        void backCallListener();

        void nextCallListener();

        void centerCallListener();
    }

    private void initView() {

        // attachToRoot is true, which puts the layout inside this view so the lookups below find
        // its children.
        View rootView = layoutInflater.inflate(R.layout.commend_head_view,
                this, true);

        backButton = (SAutoBgButton) rootView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks before setListener, or after it is given null, are ignored.
                if (callListener != null) {
                    callListener.backCallListener();
                }

            }
        });

        titleLayout = (FrameLayout) rootView.findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callListener != null) {
                    callListener.centerCallListener();
                }

            }
        });

        nextBtn = (FrameLayout) rootView.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callListener != null) {
                    callListener.nextCallListener();
                }
            }
        });

        title = (TextView) rootView.findViewById(R.id.title);
        nextText = (TextView) rootView.findViewById(R.id.next_tvt);

    }

    public void setListener(HeadCallListener listener) {

        callListener = listener;
    }


    /**
     * Shorthand that fills the missing slots with 0. That equals LEFT, so it matches neither
     * CENTER nor RIGHT and those parts are left as they are.
     */
    public void setShowBtn(int left) {
        setShowBtn(left, 0);
    }

    public void setShowBtn(int left, int center) {
        setShowBtn(left, center, 0);
    }

    /// 设置显示button
    public void setShowBtn(int left, int center, int right) {

        // Only ever sets VISIBLE and never hides, so a part not named keeps the visibility from
        // the layout or from an earlier call. Example: setShowBtn(LEFT, CENTER) shows back and
        // title and leaves the next button untouched.
        if (left == LEFT) {
            backButton.setVisibility(View.VISIBLE);
        }

        if (center == CENTER) {
            titleLayout.setVisibility(View.VISIBLE);
        }

        if (right == RIGHT) {
            nextBtn.setVisibility(View.VISIBLE);
        }

    }

    /// 设置head左侧显示文字
    public void setHeadLeftText(String text) {
        backButton.setText(text);
    }

    /// 设置head中间显示文字
    public void setHeadCenterText(String text) {
        title.setText(text);
    }

    /// 设置head右侧显示文字
    public void setHeadRightText(String text) {
        nextText.setText(text);
    }


}
