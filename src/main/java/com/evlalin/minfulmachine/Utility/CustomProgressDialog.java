/*
 * Wraps an Android Dialog in a title-less, transparent window that shows a progress bar and a
 * message text. The context must be an Activity: show checks isFinishing and dismiss checks
 * isDestroyed through a cast, so the window is touched only while that Activity can still host it.
 */
package com.evlalin.minfulmachine.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlalin.minfulmachine.R;

public class CustomProgressDialog {

    private ProgressBar progressBar;
    Dialog dialog;
    Context mContext;

    public CustomProgressDialog(Context context, String message) {
        dialog = new Dialog(context);
        // The no-title feature must be requested before content is set on the window; Android
        // throws if a feature is requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        mContext = context;
        dialog.getWindow().setContentView(R.layout.custom_progress_dialog);
        progressBar = dialog.findViewById(R.id.progressBar);
        TextView text = dialog.findViewById(R.id.textView);
        text.setText(message);
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        // A non-Activity context makes this cast throw; the exception is printed and no dialog
        // appears.
        try {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            if (!this.dialog.isShowing() && dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the Activity is destroyed, as its windows are gone then. The cast here is
     * outside any try block.
     */
    public void dismiss() {
        if (((Activity) mContext).isDestroyed()) {
            return;
        }
        if (this.dialog.isShowing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void setCancelable(boolean isCancelable) {
        this.dialog.setCancelable(isCancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * MULTIPLY tints the spinner's indeterminate drawable by the given ARGB color int.
     */
    public void setColor(int color) {
        this.progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }
}
