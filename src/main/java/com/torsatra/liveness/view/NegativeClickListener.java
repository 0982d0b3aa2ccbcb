/*
 * Cancel-button listener for ConfirmDialog: it dismisses the dialog first, then runs the dialog's
 * negative callback, which is read at click time.
 */
package com.torsatra.liveness.view;

import android.view.View;

final class NegativeClickListener implements View.OnClickListener {
    private final ConfirmDialog dialog;

    NegativeClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        dialog.negativeCallback.onClick();
    }
}
