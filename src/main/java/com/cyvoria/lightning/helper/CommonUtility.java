package com.cyvoria.lightning.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class will contains some helper or entry point for each function that
 * will be normally in used. Like : getLayout , show message , show error
 * message .... and so on
 * 
 */
public class CommonUtility {

    private static final String LOG_TAG = "CommonUtility";

    /**
     * One shared toast, so each new message replaces the one on screen.
     */
    private static Toast messShow = null;
    private static final String CONTACT_ADDRESS = "feedback@support.example";
    private static final String MAIL_SUBJECT = "Lightning@SG";

    private static DeviceSize deviceSize = null;

    /**
     * THis function will get you the layout inflater to inflate the inner
     * layout to fill the layout , for example : the spiner layout . so you need
     * to get the layoutinflater
     * 
     * @param pContext
     *            , activity of the app
     * @return
     */
    public static LayoutInflater getLayoutInflater(Context pContext) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }

    /**
     * Returns an empty string when the asset cannot be opened or read. Bytes are decoded with the
     * platform default charset.
     */
    public static String getStringFromAsset(Context ctx, String assetFile) {
        String s = "";
        try {
            InputStream is = ctx.getAssets().open(assetFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            s = new String(buffer);
        } catch (IOException e) {
        }
        return s;
    }

    /**
     * This function will make the common purpose toast to show the message on
     * it.
     * 
     * @param pContext
     * @param pResourceId
     */
    public static void showToastMessager(Context pContext, int pResourceId) {
        // A null context only logs, so callers need no null check.
        if (pContext == null) {
            Log.e(LOG_TAG, "Context is null , can't show message!");
        } else {
            String pMessage = pContext.getString(pResourceId);
            CommonUtility.showToastMessager(pContext, pMessage);
        }
    }

    /**
     * 
     * @param pContext
     *            , the activity on which will show the message
     * @param pMessage
     *            , message to show
     */
    public static void showToastMessager(Context pContext, String pMessage) {
        // just make this toast out , if there is any context to show on
        if (pContext == null) {
            Log.d(LOG_TAG, "Context is null , can't show message!");
        } else {
            // Honeycomb and newer cancel the old toast and build a new one. Older versions reuse
            // the same toast and change its text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // cancel the previous toast so only one is shown
                if (messShow != null) {
                    messShow.cancel();
                }
                messShow = Toast.makeText(pContext, pMessage, Toast.LENGTH_LONG);
            } else {
                // reuse the existing toast so only one is shown
                if (messShow == null) {
                    messShow = Toast.makeText(pContext, pMessage, Toast.LENGTH_LONG);
                } else {
                    messShow.setText(pMessage);
                    messShow.setDuration(Toast.LENGTH_LONG);
                }
            }

            // Every message is centred on screen.
            messShow.setGravity(Gravity.CENTER, 0, 0);
            messShow.show();
        }
    }

    /**
     * Format Time
     * 
     * @param hour
     *            (hour)
     * @param minute
     *            (minute)
     * @return String time. Example : 09:00
     */
    public static String formatTime(int hour, int minute) {
        // Values below 10 get a leading zero: (9, 5) gives "09:05", (14, 30) gives "14:30".
        String time = "";
        if (hour < 10) {
            time += "0" + hour;
        } else {
            time += hour;
        }

        if (minute < 10) {
            time += ":0" + minute;
        } else {
            time += ":" + minute;
        }

        return time;
    }

    /**
     * Format Time String
     * 
     * @param hour
     *            time (hour)
     * @param minute
     *            time (minute)
     * @return (example: 0900)
     */
    public static String castTime(int hour, int minute) {
        // Same padding as formatTime but without the colon: (9, 0) gives "0900".
        String time = "";
        if (hour < 10) {
            time += "0" + hour;
        } else {
            time += hour;
        }

        if (minute < 10) {
            time += "0" + minute;
        } else {
            time += minute;
        }

        return time;
    }

    /**
     * Launch mail applications to send feedback
     * 
     * @param pContext
     */
    public static void sendFeadback(Context pContext) {

        // Only the recipient and subject are filled; the body is left to the user.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { CONTACT_ADDRESS });
        i.putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT);

        // start new activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(Intent.createChooser(i, "Send email using: "));
    }

    /**
     * Get Device size.
     * 
     * @param pActivity
     * @return
     */
    public static DeviceSize getDeviceSize(Activity pActivity) {

        // The size is measured once and cached for both overloads. Later calls, even after
        // rotation, return the first result.
        if (deviceSize == null) {
            int w, h;
            Display display = pActivity.getWindowManager().getDefaultDisplay();

            // Point(w, h) keeps the width in x, so DeviceSize gets width first.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                w = display.getWidth();
                h = display.getHeight();
                @SuppressWarnings("deprecation")
                Point size = new Point(w, h);
                deviceSize = new DeviceSize(size.x, size.y);
            } else {

                // Newer versions read the pixel size from DisplayMetrics instead of the deprecated
                // getters.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                deviceSize = new DeviceSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
            }
        }

        DebugLog.i(LOG_TAG, "Device width = " + deviceSize.getDeviceWidth() + " && height = "
                + deviceSize.getDeviceHeight());
        return deviceSize;
    }

    /**
     * Get device size
     * 
     * @param pContext
     * @return
     */
    public static DeviceSize getDeviceSize(Context pContext) {
        // Same measurement as the Activity overload, taken through WINDOW_SERVICE. It fills the
        // same shared cache.
        if (deviceSize == null) {
            int w, h;
            WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                w = display.getWidth();
                h = display.getHeight();
                @SuppressWarnings("deprecation")
                Point size = new Point(w, h);
                deviceSize = new DeviceSize(size.x, size.y);
            } else {

                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                deviceSize = new DeviceSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
            }
        }

        DebugLog.i(LOG_TAG, "Device width = " + deviceSize.getDeviceWidth() + " && height = "
                + deviceSize.getDeviceHeight());
        return deviceSize;
    }
}
