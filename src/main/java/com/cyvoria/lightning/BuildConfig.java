package com.cyvoria.lightning;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
