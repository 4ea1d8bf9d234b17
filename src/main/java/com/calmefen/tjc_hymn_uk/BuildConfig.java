package com.calmefen.tjc_hymn_uk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
