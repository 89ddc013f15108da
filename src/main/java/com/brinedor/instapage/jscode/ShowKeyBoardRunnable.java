/*
 * Builds and shows a bottom-anchored text-entry dialog on the shared JSEnvActivity, then opens the
 * soft keyboard for its edit text. The builder, the dialog, the label id and the page id are all
 * stored on the activity, so the activity's own listener and fields hold them after run returns.
 */
package com.brinedor.instapage.jscode;

import android.os.Handler;
import android.view.Gravity;

import com.brinedor.instapage.view.KeyBoardDialog;

class ShowKeyBoardRunnable implements Runnable
{
    private final String initStr;
    /**
     * Passed to the builder's setCharNum as the character limit for the entry.
     */
    private final int limitedCharNum;
    private final int labelId;
    private final int pageId;

    ShowKeyBoardRunnable(String initStr, int limitedCharNum, int labelId, int pageId) {
        this.initStr = initStr;
        this.limitedCharNum = limitedCharNum;
        this.labelId = labelId;
        this.pageId = pageId;
    }

    @Override
    public void run()
    {
        JSEnvActivity.s_instance.builder = new KeyBoardDialog.Builder(JSEnvActivity.s_instance);
        JSEnvActivity.s_instance.builder.setText(initStr);
        JSEnvActivity.s_instance.builder.setEditorListener(JSEnvActivity.s_instance.listener);
        JSEnvActivity.s_instance.builder.setCharNum(limitedCharNum);
        JSEnvActivity.s_instance.labelId = labelId;
        JSEnvActivity.s_instance.pageId = pageId;
        JSEnvActivity.s_instance.dialog = JSEnvActivity.s_instance.builder.create();
        JSEnvActivity.s_instance.dialog.getWindow().setGravity(Gravity.BOTTOM);
        JSEnvActivity.s_instance.dialog.setCanceledOnTouchOutside(false);
        JSEnvActivity.s_instance.dialog.show();
        // The keyboard is requested 100 ms after show, through a Handler on the current thread's
        // looper, so the edit text is already on screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSEnvActivity.showKeyBoard(JSEnvActivity.s_instance.builder.getEditText());
            }
        }, 100);
    }
}
