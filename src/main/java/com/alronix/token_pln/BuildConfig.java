package com.alronix.token_pln;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
