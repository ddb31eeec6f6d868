package com.obverio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
