package com.dalreren;

/**
 * Build constants of the recharge library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
