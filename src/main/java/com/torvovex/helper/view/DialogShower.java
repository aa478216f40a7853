package com.torvovex.helper.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Shows the dialog a SimpleDialog.Builder describes and sends its buttons to the builder.
 */
public class DialogShower extends DialogFragment {
    private SimpleDialog.Builder builder;

    public static DialogShower newInstance(SimpleDialog.Builder builder) {
        DialogShower shower = new DialogShower();
        shower.builder = builder;
        return shower;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the builder is not kept when the activity is re-created, so a restored shower goes away
        if (builder == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new SimpleDialog(getActivity(), builder, this);
        builder.onBuildDone(dialog);
        return dialog;
    }
}
