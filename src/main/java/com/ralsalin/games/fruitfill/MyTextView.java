/*
 * A TextView that records each background resource id it is given, so callers can read back the id
 * later through getBackgroundResource.
 */
package com.ralsalin.games.fruitfill;

import android.content.Context;
import android.widget.TextView;

public class MyTextView extends TextView {
    // Last resource id passed to setBackgroundResource
    int myColor;

    public MyTextView(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        this.myColor = resid;
    }

    /**
     * Returns 0 until setBackgroundResource is first called, because the int field starts at zero.
     */
    public int getBackgroundResource() {
        return myColor;
    }
}
