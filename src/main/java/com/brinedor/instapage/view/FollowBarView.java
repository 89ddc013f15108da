/*
 * One row of a follow list: avatar, gender mark, nickname, and either a followed marker or a
 * follow button. The caller fills the row through the setters. A tap on the follow button passes
 * the stored uid and this row to the IFollowable given at construction, which can then flip the
 * row with setOperateTip.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.instapage.Utils.ReadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Desc: 关注条目控件
 */
public class FollowBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the row itself so the handler can update it after following.
     */
    public interface IFollowable {

        void follow(String uid, FollowBarView followBarView);
    }

    /// 上下文对象
    private Context mContext = null;
    /// 布局加载器
    private LayoutInflater mInflater = null;
    /// 头像
    private CircleImageView mAvatar = null;
    /// 性别标志
    private ImageView mSexIcon = null;
    /// 昵称
    private TextView mNickName = null;
    /// 已关注提示
    private ImageButton mOperateTip = null;
    /// 关注按钮
    private Button mToFollow = null;
    /// 用户id
    private String mUid = null;
    /// 关注状态监听
    private IFollowable mFollower = null;


    public FollowBarView(Context context, IFollowable follower) {
        super(context);
        init(context, follower);
    }

    @Override
    public void onClick(View v) {
        // Only the follow button is routed here, and clicks are dropped when there is no follower.
        if (v.getId() == R.id.to_follow && mFollower != null) {
            mFollower.follow(mUid, this);
        }
    }

    /**
     * 设置关注接口
     *
     * @param follower
     */
    public void setFollowLisener(IFollowable follower) {
        // Only fills an empty slot: a follower given to the constructor or to an earlier call is
        // never replaced.
        if (mFollower == null) {
            mFollower = follower;
        }
    }

    /**
     * 设置头像
     *
     * @param avatar
     */
    public void setAvatar(String avatar) {
        // Loaded through ImageLoader with the list options built around the default profile
        // drawable.
        ImageLoader.getInstance().displayImage(avatar, mAvatar, ReadOptions.getListOptions(R.drawable.gr_default_profile), null);
    }

    /**
     * 设置性别标志
     *
     * @param isMale
     */
    public void setSexIcon(boolean isMale) {
        if (isMale) {
            mSexIcon.setBackgroundResource(R.drawable.gr_male);
        } else {
            mSexIcon.setBackgroundResource(R.drawable.gr_female);
        }
    }

    /**
     * 昵称
     *
     * @param nickName
     */
    public void setNickName(String nickName) {
        mNickName.setText(nickName);
    }

    /**
     * 关注状态提示
     *
     * @param isFollow 是否已关注
     */
    public void setOperateTip(boolean isFollow) {
        // The marker and the follow button are shown one at a time. Example: setOperateTip(true)
        // shows the marker and hides the button, so the button can't be tapped again.
        if (isFollow) {
            mOperateTip.setVisibility(VISIBLE);
            mToFollow.setVisibility(GONE);
        } else {
            mOperateTip.setVisibility(GONE);
            mToFollow.setVisibility(VISIBLE);
        }
    }

    /**
     * 用户id
     *
     * @param uid
     */
    public void setUID(String uid) {
        // Should be set before the row can be tapped; otherwise follow receives a null uid.
        mUid = uid;
    }

    /**
     * 初始化
     *
     * @param context
     * @param follower
     */
    private void init(Context context, IFollowable follower) {
        // The follower is stored before the layout is inflated and the click listener attached.
        mContext = context;
        mFollower = follower;
        mInflater = LayoutInflater.from(mContext);
        initView();
    }

    private void initView() {
        View rootView = mInflater.inflate(R.layout.follow_bar_view, this, true);
        mAvatar = (CircleImageView) rootView.findViewById(R.id.avatar);
        mSexIcon = (ImageView) rootView.findViewById(R.id.sex_icon);
        mNickName = (TextView) rootView.findViewById(R.id.nick_name);
        mOperateTip = (ImageButton) rootView.findViewById(R.id.operate_tip);
        mToFollow = (Button) rootView.findViewById(R.id.to_follow);
        mToFollow.setOnClickListener(this);
    }

}
