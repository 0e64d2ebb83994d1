/*
 * Plain view whose type lets StatusBarUtils recognize the status bar view it added.
 */
package com.velvabex.app.fitness.util;

import android.content.Context;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }
}
