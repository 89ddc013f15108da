/*
 * Builds a themed progress dialog from a layout holding an optional caption, a translucent
 * background and a round progress bar. Builder.create inflates the layout and applies the caption
 * set beforehand. It also keeps the progress bar so setProgress can drive it afterwards.
 */
package com.brinedor.instapage.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.instapage.R;

public class CircleStyleDialog extends Dialog {

    public CircleStyleDialog(Context context) {
        super(context);
    }

    public CircleStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String texString;
        private View contentView;

        private RoundProgressBar progressBar;
        private RelativeLayout bg;

        public Builder(Context context) {

            this.context = context;
        }

        /**
         * Only create reads this, so it must be called before create to take effect.
         */
        public void setText(String text) {

            texString = text;

        }

        public CircleStyleDialog.Builder setContentView(View view) {

            this.contentView = view;
            return this;
        }

        public CircleStyleDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CircleStyleDialog pd = new CircleStyleDialog(context, R.style.CircleDialog);
            View layout = inflater.inflate(R.layout.dialog_circle_style_layout, null);
            pd.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Null and empty captions both become "", and the caption view is then made invisible,
            // which keeps its space in the layout.
            String str = TextUtils.isEmpty(texString) ? "" : texString;
            if (str.equals("")) {
                layout.findViewById(R.id.upload).setVisibility(View.INVISIBLE);
            } else
                layout.findViewById(R.id.upload).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.upload)).setText(str);
            // The background is drawn at 80% opacity.
            bg = (RelativeLayout) layout.findViewById(R.id.background_layout);
            bg.setAlpha(0.8f);

            // Stored so setProgress can reach it. Before create it is null and setProgress does
            // nothing.
            progressBar = (RoundProgressBar) layout.findViewById(R.id.progress_bar);
            pd.setContentView(layout);
            return pd;
        }

        public void setProgress(int progress) {

            if (progressBar != null)
                progressBar.setProgress(progress);
        }
    }
}
