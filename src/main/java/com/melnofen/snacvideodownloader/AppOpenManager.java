package com.melnofen.snacvideodownloader;

/**
 * Stand-in for the app-open ad manager of the ad system, which is not rebuilt here: it keeps only
 * the flag the home screen sets.
 */
public class AppOpenManager {
    /**
     * Only written from outside; nothing in this class reads it.
     */
    public static boolean isAppopenShow = false;
}
