/*
 * Builds alert dialogs whose window is moved to the bottom edge and stretched across the screen;
 * only create is changed, and the builder's show also goes through create.
 */
package com.alverio.ictusocial.customview;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * An alert dialog that sits at the bottom of the screen, full width.
 */
public class DialogBuilderBottom extends AlertDialog.Builder {

    public DialogBuilderBottom(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        // getWindow can return null, and then the dialog keeps its default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
