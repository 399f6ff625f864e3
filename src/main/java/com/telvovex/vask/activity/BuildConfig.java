package com.telvovex.vask.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
