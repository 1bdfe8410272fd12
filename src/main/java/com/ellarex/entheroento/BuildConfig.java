package com.ellarex.entheroento;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
