// Stand-in for the sign-in SDK UI's circular progress bar: an indeterminate ProgressBar drawn by
// CircularProgressDrawable.
package com.netease.urs.android.support.widget.spb;

import android.content.Context;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, new CircularProgressDrawable.Builder(context).build());
    }

    public CircularProgressBar(Context context, CircularProgressDrawable drawable) {
        super(context);
        setIndeterminateDrawable(drawable);
        setIndeterminate(true);
    }
}
