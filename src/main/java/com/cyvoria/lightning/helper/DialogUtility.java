/*
 * Builds and shows AlertDialogs through the one private show method that every overload reaches.
 * Resource ids are first resolved to text with the context. Overloads differ only in which title,
 * message and listeners they pass, and the alert forms always label their single button with the
 * platform OK string. The dialog is shown at once and not returned, so callers cannot dismiss it
 * themselves.
 */
package com.cyvoria.lightning.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Shows alert dialogs. A dialog with a listener cannot be cancelled with Back, so one of its
 * buttons always runs.
 */
public final class DialogUtility {

    private DialogUtility() {
    }

    public static void alert(Context pContext, String pMessage) {
        // A null title leaves the dialog without a title area.
        show(pContext, null, pMessage, pContext.getText(android.R.string.ok), null, null, null);
    }

    public static void alert(Context pContext, int pMessage) {
        // getString takes the String overload, so any styling in the message resource is dropped.
        alert(pContext, pContext.getString(pMessage));
    }

    public static void alert(Context pContext, int pTitle, String pMessage) {
        show(pContext, pContext.getText(pTitle), pMessage, pContext.getText(android.R.string.ok), null, null, null);
    }

    public static void alert(Context pContext, int pTitle, int pMessage) {
        alert(pContext, pTitle, pContext.getString(pMessage));
    }

    public static void alert(Context pContext, int pTitle, int pMessage, OnClickListener pOk) {
        alert(pContext, pTitle, pContext.getString(pMessage), pOk);
    }

    public static void alert(Context pContext, int pTitle, String pMessage, OnClickListener pOk) {
        show(pContext, pContext.getText(pTitle), pMessage, pContext.getText(android.R.string.ok), pOk, null, null);
    }

    public static void alert(Context pContext, String pMessage, OnClickListener pOk) {
        show(pContext, null, pMessage, pContext.getText(android.R.string.ok), pOk, null, null);
    }

    public static void showYesNoDialog(Context pContext, int pTitle, int pMessage, int pYes, int pNo,
            OnClickListener pYesListener, OnClickListener pNoListener) {
        // Here the message stays a CharSequence from getText, so styled resource text keeps its
        // spans, unlike in the alert overloads.
        show(pContext, pContext.getText(pTitle), pContext.getText(pMessage), pContext.getText(pYes), pYesListener,
                pContext.getText(pNo), pNoListener);
    }

    /**
     * The "no" button only closes the dialog.
     */
    public static void showYesNoDialog(Context pContext, int pTitle, int pMessage, int pYes, int pNo,
            OnClickListener pYesListener) {
        // A null listener still adds the no button; clicking it only dismisses the dialog.
        showYesNoDialog(pContext, pTitle, pMessage, pYes, pNo, pYesListener, null);
    }

    private static void show(Context pContext, CharSequence pTitle, CharSequence pMessage, CharSequence pYes,
            OnClickListener pYesListener, CharSequence pNo, OnClickListener pNoListener) {
        // Cancelable only without a yes listener: alert(ctx, msg) closes on Back, but alert(ctx,
        // msg, ok) does not. A yes-no dialog with a yes listener is locked even when its no button
        // has no listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext).setTitle(pTitle).setMessage(pMessage)
                .setPositiveButton(pYes, pYesListener).setCancelable(pYesListener == null);
        // The alert overloads pass no label here, so they show a single button.
        if (pNo != null) {
            builder.setNegativeButton(pNo, pNoListener);
        }
        // Needs the UI thread and an activity context, since a dialog needs an activity's window
        // token.
        builder.show();
    }
}
