package com.tormedex;

/**
 * Base of the loading screens with a see-through window.
 */
public abstract class AbsTransparencyLoadActivity extends AbsLoadActivity {
}
