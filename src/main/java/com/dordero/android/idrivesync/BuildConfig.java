package com.dordero.android.idrivesync;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
