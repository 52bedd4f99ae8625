/*
 * Keeps the Application instance in a static field at startup so getApContext can supply a Context
 * anywhere; it returns null before onCreate runs.
 */
package com.cyvoria.lightning.helper;

import android.app.Application;
import android.content.Context;

public class LightlingApplication extends Application {
	private static final String LOG_TAG = LightlingApplication.class.getSimpleName();

    private static LightlingApplication me;

    @Override
    public void onCreate() {
        me = this;
        super.onCreate();
    }

    public static Context getApContext(){
        return me;
    }
}
