/*
 * Gates Android logcat output per level: three static switches, all on at class load, decide
 * whether d, i and e forward to the matching DebugFlag constant, which calls the platform Log
 * method. setup replaces all three switches at once, so it must run before the calls whose output
 * it should govern. A suppressed call returns -1 instead of the byte count Log reports.
 */
package com.cyvoria.lightning.helper;

import android.util.Log;

public class DebugLog {

	private static final String LOG_TAG = DebugLog.class.getSimpleName();
	
	private static boolean mDebugFlag;
	private static boolean mInfoFlag;
    private static boolean mErrorFlag;

	static {
		mDebugFlag = true;
		mInfoFlag = true;
        mErrorFlag = true;
	}

	public static enum DebugFlag {

		DEBUG {
			@Override
			public int print(String pLOG_TAG, String pMessage) {
				// String.valueOf turns a null message into the text "null", so Log never receives
				// a null message.
				return Log.d(pLOG_TAG, String.valueOf(pMessage));
			}
		},
		INFO {
			@Override
			public int print(String pLOG_TAG, String pMessage) {
				return Log.i(pLOG_TAG, String.valueOf(pMessage));
			}
		},
        ERROR {
            @Override
            public int print(String pLOG_TAG, String pMessage) {
                return Log.e(pLOG_TAG, String.valueOf(pMessage));
            }
        };

		public abstract int print(String pLOG_TAG, String pMessage);
	};

	public static int d(String pLOG_TAG, String pMessage) {
		// -1 is returned when the level is switched off, telling callers nothing was written.
		int result = -1;
		if (mDebugFlag) {
			result = DebugFlag.DEBUG.print(pLOG_TAG, pMessage);
		}
		return result;
	}

	public static int i(String pLOG_TAG, String pMessage) {
		int result = -1;
		if (mInfoFlag) {
			result = DebugFlag.INFO.print(pLOG_TAG, pMessage);
		}
		return result;
	}
    public static int e(String pLOG_TAG, String pMessage) {
        int result = -1;
        if (mErrorFlag) {
            result = DebugFlag.ERROR.print(pLOG_TAG, pMessage);
        }
        return result;
    }

	public static void setup(boolean pDebugFlag, boolean pInfoFlag,boolean pErrorFlag) {
		mDebugFlag = pDebugFlag;
		mInfoFlag = pInfoFlag;
        mErrorFlag = pErrorFlag;
	}

    private DebugLog(){}
}
