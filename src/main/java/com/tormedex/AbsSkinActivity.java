package com.tormedex;

/**
 * Base of the screens that follow the app's skin.
 */
public abstract class AbsSkinActivity extends AbsLoadActivity {
}
