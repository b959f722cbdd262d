// Stand-in for the AVLoadingIndicatorView library view, which no registry here serves. The login
// and sign-up layouts hold one; the app never calls it, so it is a plain View.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
