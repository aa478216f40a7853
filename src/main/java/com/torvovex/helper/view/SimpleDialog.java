/*
 * Inflates dialog_simple, fills title, message and both buttons from a Builder, and routes the
 * button clicks back to that Builder together with the DialogShower that hosts the dialog. The
 * Builder's default click handlers only dismiss the shower; subclasses override them, and
 * onBuildDone, which DialogShower calls right after construction, to change behaviour or the built
 * views.
 */
package com.torvovex.helper.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.britevio.helper.R;

/**
 * Title, message and two buttons; what the buttons do is the Builder's.
 */
public class SimpleDialog extends Dialog {
    /**
     * Kept so code holding the dialog, such as onBuildDone, can change the message after it is
     * built.
     */
    private TextView messageView;

    public SimpleDialog(Context context, final Builder builder, final DialogShower shower) {
        // The Builder's style resource picks the dialog theme.
        super(context, builder.styleRes);
        setContentView(R.layout.dialog_simple);
        messageView = findViewById(R.id.simple_dialog_message);
        bindText((TextView) findViewById(R.id.simple_dialog_title), builder.title);
        bindText(messageView, builder.message);
        TextView positive = findViewById(R.id.simple_dialog_positive);
        TextView negative = findViewById(R.id.simple_dialog_negative);
        bindText(positive, builder.positiveAction);
        bindText(negative, builder.negativeAction);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.onPositiveActionClicked(shower);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.onNegativeActionClicked(shower);
            }
        });
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * A null text hides the view with GONE so the layout closes the gap; an empty string still
     * shows it.
     */
    private static void bindText(TextView view, CharSequence text) {
        if (text == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /**
     * Setters return this for chaining; the builder lives on after the dialog is built, since the
     * button listeners call back into it.
     */
    public static class Builder {
        private int styleRes;
        private String title;
        private CharSequence message;
        private String positiveAction;
        private String negativeAction;

        public Builder(int styleRes) {
            this.styleRes = styleRes;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder positiveAction(String positiveAction) {
            this.positiveAction = positiveAction;
            return this;
        }

        public Builder negativeAction(String negativeAction) {
            this.negativeAction = negativeAction;
            return this;
        }

        /**
         * Empty hook that runs once the dialog exists, before it is shown.
         */
        protected void onBuildDone(Dialog dialog) {
        }

        /**
         * Dismissing the hosting fragment also closes its dialog.
         */
        public void onPositiveActionClicked(DialogShower dialogShower) {
            dialogShower.dismiss();
        }

        public void onNegativeActionClicked(DialogShower dialogShower) {
            dialogShower.dismiss();
        }
    }
}
