/*
 * A dialog holding only an indeterminate ProgressBar, with no title bar, which a touch outside it
 * does not close.
 */
package com.cyvoria.lightning.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal loading spinner without a title.
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Context pContext) {
        super(pContext);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(pContext));
        setCanceledOnTouchOutside(false);
    }
}
