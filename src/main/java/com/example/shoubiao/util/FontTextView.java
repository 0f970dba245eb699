/*
 * A TextView that applies the shared typeface from SetFontUtil in each of its three constructors,
 * so the font is set whether the view is built in code or inflated from layout XML.
 */
package com.example.shoubiao.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        SetFontUtil.setfont(context, this);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SetFontUtil.setfont(context, this);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SetFontUtil.setfont(context, this);
    }

}
