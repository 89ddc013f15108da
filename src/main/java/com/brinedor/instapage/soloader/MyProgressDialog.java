/*
 * Shows download progress either as a horizontal bar with size and percent texts or as a spinner,
 * chosen by the style set before the dialog is created. Sizes arrive in bytes. setDMax picks K or
 * M and scales the total, and setDProgress scales each update by that unit and posts to a handler
 * made in onCreate. That handler redraws only when the whole percent changes. So setDMax must come
 * before setDProgress, and setDProgress needs onCreate to have run.
 */
package com.brinedor.instapage.soloader;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinedor.instapage.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MyProgressDialog extends AlertDialog {

    private View mSpinnerContentView;
    private View mProgressContentView;
    private TextView mSpinnerTip; // 进度弹出框包含文字时
    private ProgressBar mSpinner;

    private ProgressBar mProgress; // 水平条形进度
    private TextView mProgressNumber; // 已下数据文件大小
    private TextView mProgressPercent; // 已下载百分比
    /**
     * Shared by every dialog; the percent formatter prints a ratio such as 0.5 as 50% in the
     * default locale.
     */
    private static final NumberFormat nf = NumberFormat.getPercentInstance();
    private static final DecimalFormat df = new DecimalFormat("###.##");
    private double dProgress; // 当前进度
    private double dMax; // 总长度
    public static final int K = 1024;
    public static final int M = 1048576;

    private int unit = K;

    /**
     * Last whole percent drawn; the handler compares against it to skip redraws while the percent
     * is unchanged.
     */
    private int prev=0;

    private MyProgressStyle mStyle;

    public void setMyProgressStyle(MyProgressStyle messageContentStyle){
        mStyle = messageContentStyle;
    }

    public MyProgressDialog(Context context) {
        super(context);
    }

    private Handler mViewUpdateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Both values are in the same unit, so the ratio has none. With the initial zeros
                // the ratio is NaN, which casts to 0 and matches prev, so the first call from
                // onCreate draws nothing.
                double precent = dProgress/dMax;
                if(prev!=(int) (precent * 100)){
                    // Only STYLE_MYSPINNER feeds the spinner; any other style, including an unset
                    // one, updates the bar and both texts.
                    if(mStyle==MyProgressStyle.STYLE_MYSPINNER){
                        mSpinner.setProgress((int) (precent * 100));
                    }else{
                        mProgress.setProgress((int) (precent * 100));
                        mProgressNumber.setText(df.format(dProgress) + "/" + df.format(dMax) + (unit == K ? "K" : "M"));
                        mProgressPercent.setText(nf.format(precent));
                    }
                    prev = (int) (precent * 100);
                }
            }
        };

        View view = inflater.inflate(R.layout.my_progress_dialog_view, null);
        mProgressContentView = view.findViewById(R.id.style_progress);
        mSpinnerContentView = view.findViewById(R.id.style_spinner);
        mSpinner = (ProgressBar) view.findViewById(R.id.spinner);
        mSpinnerTip = (TextView)view.findViewById(R.id.spinner_tip);

        mProgress = (ProgressBar) view.findViewById(R.id.progress_h);
        mProgress.setMax(100);
        mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
        mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
        mProgressNumber.setText(df.format(0) + "/" + df.format(0) + (unit == K ? "K" : "M"));
        mProgressPercent.setText(nf.format(0));

        // Only STYLE_MYPROGRESS shows the bar panel; any other value, including null, shows the
        // spinner panel.
        if(mStyle==MyProgressStyle.STYLE_MYPROGRESS){
            mProgressContentView.setVisibility(View.VISIBLE);
            mSpinnerContentView.setVisibility(View.INVISIBLE);
        }else{
            mProgressContentView.setVisibility(View.INVISIBLE);
            mSpinnerContentView.setVisibility(View.VISIBLE);

        }
        setView(view);
        onProgressChanged();
        super.onCreate(savedInstanceState);
    }

    private void onProgressChanged(){
        mViewUpdateHandler.sendEmptyMessage(0);
    }

    public double getDMax() {
        return dMax;
    }

    public void setDMax(double max) {
        // Totals above 1 MiB switch to megabytes: 5,242,880 bytes gives unit M and dMax 5.0, while
        // 524,288 gives unit K and dMax 512.
        if(max > M){
            unit = M;
        }else{
            unit = K;
        }
        dMax = max / unit;
    }

    public double getDProgress() {
        return dProgress;
    }

    public void setDProgress(double dProgress) {
        // Continuing the example, 2,621,440 bytes becomes 2.5, a ratio of 0.5, so the bar goes to
        // 50 and the text reads 2.5/5M.
        this.dProgress = dProgress / unit;
        onProgressChanged();
    }

    public enum MyProgressStyle{
        STYLE_MYPROGRESS,
        STYLE_MYSPINNER,
    }
}
