/*
 * Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a plain
 * indeterminate ProgressBar under the same name, with the constructors that layouts use.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
