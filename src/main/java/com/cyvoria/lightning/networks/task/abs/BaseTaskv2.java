/*
 * Serves as the AsyncTask base that can show a non-cancelable loading dialog before the background
 * work and dismiss it afterwards. The Context is held weakly. Subclasses that override
 * onPreExecute or onPostExecute must call super, or the dialog will either never appear or never
 * close.
 */
package com.cyvoria.lightning.networks.task.abs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.cyvoria.lightning.app.dialog.DialogLoading;

import java.lang.ref.WeakReference;

public abstract class BaseTaskv2<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    /**
     * The loading dialog.
     */
    private DialogLoading mDialog;
    /**
     * The weak reference keeps the task from holding a finished Activity in memory. get() can
     * therefore return null by the time onPreExecute builds the dialog.
     */
    protected WeakReference<Context> mContext = new WeakReference<Context>(
            null);
    private boolean isShowLoading = true;

    /**
     * Constructor.
     *
     * @param pCtx the Context
     */
    public BaseTaskv2(Context pCtx, boolean pShowLoading) {
        mContext = new WeakReference<Context>(pCtx);
        isShowLoading = pShowLoading;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // show Loading
        if (isShowLoading) {
            mDialog = new DialogLoading(mContext.get());
            mDialog.setCancelable(false);
            // Any failure to show the dialog, such as a BadTokenException when the window is gone,
            // is swallowed. The task then continues without a dialog.
            try {
                mDialog.show();
            } catch (WindowManager.BadTokenException e) {
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // The dialog is dismissed only if it is still showing. The field is then cleared, so a
        // second call does nothing.
        if (isShowLoading && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * This is a no-op hook for the no-connection case. HttpLightningTask overrides it to notify
     * its listener.
     */
    protected void networkNoConnect() {

    }

}
