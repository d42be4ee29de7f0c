package com.selsatra.editor.biz;

import android.content.Context;

/**
 * FontUtils creates one and discards it; the constructor does nothing.
 */
public class TTFAnalyzer {

    public TTFAnalyzer(Context context) {
    }
}
