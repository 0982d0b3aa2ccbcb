/*
 * Confirm-button listener for ConfirmDialog: it dismisses the dialog first, then runs the dialog's
 * positive callback, which is read at click time.
 */
package com.torsatra.liveness.view;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
    private final ConfirmDialog dialog;

    PositiveClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        dialog.positiveCallback.onClick();
    }
}
