package com.lanratix.android;

import android.content.Context;
import android.content.ContextWrapper;

/** The base context MainActivityV2 runs on: the one it is given, wrapped. */
public class StringFixContextWrapper extends ContextWrapper {

    /**
     * Adds nothing: every call goes to the base context.
     */
    public StringFixContextWrapper(Context base) {
        super(base);
    }
}
