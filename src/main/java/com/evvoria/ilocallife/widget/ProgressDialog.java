/*
 * Subclass of the platform ProgressDialog with only the context constructor, adding no behaviour.
 */
package com.evvoria.ilocallife.widget;

import android.content.Context;

/**
 * The platform's progress dialog.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
