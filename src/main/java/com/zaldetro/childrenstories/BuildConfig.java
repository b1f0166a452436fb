package com.zaldetro.childrenstories;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
