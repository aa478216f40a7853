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

    @NonNull
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new SimpleDialog(getActivity(), builder, this);
        builder.onBuildDone(dialog);
        return dialog;
    }
}
