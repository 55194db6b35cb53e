package com.jl.sdk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
