/*
 * Every Builder setter acts at once on the one dialog made in the Builder's constructor, so create
 * only hands that dialog back. The Builder keeps the inflated content view so setOnClickListener
 * can find views in it.
 */
package com.example.repair.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.example.repair.R;

/**
 * A dialog built from a layout, with click listeners set on views of that layout.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context) {
        // The light dialog theme without an action bar leaves the dialog's look to the inflated
        // layout.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private final AlertDialog dialog;
        private View contentView;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder addDefaultAnimation() {
            // Dialog creates its window in its constructor, so animation and size can be set in
            // any order relative to the content.
            dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
            return this;
        }

        public Builder setContentView(int layoutId) {
            // Inflated with no parent, so the root's layout params are dropped; setWidthAndHeight
            // is the way to size the window.
            contentView = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
            dialog.setContentView(contentView);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            dialog.getWindow().setLayout(width, height);
            return this;
        }

        /**
         * Call setContentView first: the view is looked up in that layout.
         */
        public Builder setOnClickListener(int viewId, View.OnClickListener listener) {
            contentView.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public AlertDialog create() {
            // Returns the same dialog on every call; calling a setter afterwards still changes it.
            return dialog;
        }
    }
}
