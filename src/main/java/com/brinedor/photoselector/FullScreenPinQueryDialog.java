package com.brinedor.photoselector;

import android.app.Dialog;
import android.content.Context;

/**
 * 全屏pin密码界面
 */
public class FullScreenPinQueryDialog extends Dialog {

    /**
     * Call through to Dialog.
     *
     * @param context Used to resolve the proper theme to use.
     * @param theme   The resource identifier of the theme against which to inflate
     *                this dialog, or 0 to use the parent
     *                {@code context}'s default alert dialog theme.
     */
    public FullScreenPinQueryDialog(Context context, int theme) {
        // Adds no behaviour of its own; showing and dismissing are left to Dialog.
        super(context, theme);
    }


}
