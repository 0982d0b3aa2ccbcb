/*
 * A two-button confirmation dialog whose title, message and button texts are stored by setters and
 * applied to a custom layout in onCreate. The click listeners are built in onCreate around this
 * dialog, next to the stored callbacks.
 */
package com.torsatra.liveness.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsatra.liveness.R;

public final class ConfirmDialog extends Dialog {
    private Button positiveButton;
    private Button negativeButton;
    private TextView titleView;
    private TextView messageView;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View divider;
    /**
     * Package-level fields that stay null until setPositiveButton or setNegativeButton runs.
     */
    PositiveCallback positiveCallback;
    NegativeCallback negativeCallback;

    public interface PositiveCallback {
        void onClick();
    }

    public interface NegativeCallback {
        void onClick();
    }

    public ConfirmDialog(Context context, int themeId) {
        super(context, themeId);
    }

    public final void setNegativeButton(String text, NegativeCallback callback) {
        negativeText = text;
        negativeCallback = callback;
    }

    public final void setPositiveButton(String text, PositiveCallback callback) {
        positiveText = text;
        positiveCallback = callback;
    }

    /**
     * Dialog runs onCreate once, before it is first shown, so values passed to the setters
     * afterwards never reach the views. A null value leaves the layout's own text in place.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        setCanceledOnTouchOutside(false);

        positiveButton = (Button) findViewById(R.id.yes);
        negativeButton = (Button) findViewById(R.id.no);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        divider = findViewById(R.id.v_dlimter);
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        }
        if (positiveText != null ) {
            positiveButton.setText(positiveText);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
        }
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton.setOnClickListener(new NegativeClickListener(this));
    }

    /**
     * Overloads rather than overrides Dialog's setTitle(CharSequence): a String argument picks
     * this method, which only stores text for the custom title view.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
