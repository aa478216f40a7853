/*
 * Shows long-duration Snackbars on a view, optionally with an action button. The resource-id
 * overloads resolve their strings through the view's context, and all of them delegate to the two
 * String versions. Those catch and print any exception from make or show, such as the
 * IllegalArgumentException thrown when no suitable parent view is found.
 */
package com.torvovex.helper.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * @desc 提示
 */

public class SnackbarUtils {

    public static void showSnackbar(View view, String message) {
        try {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbar(View view, int messageResId) {
        // getContext runs outside the try block, so a null view throws here before the guarded
        // call is reached.
        showSnackbar(view, view.getContext().getString(messageResId));
    }

    public static void showSnackbarAction(View view, String message, String action, final View.OnClickListener listener) {
        try {
            // The wrapper lets a null listener through. Tapping the action then only dismisses the
            // bar.
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbarAction(View view, int messageResId, String action, final View.OnClickListener listener) {
        // The resource lookup runs before the guarded call, so an unknown id throws
        // Resources.NotFoundException to the caller.
        String message = view.getContext().getString(messageResId);
        showSnackbarAction(view, message, action, listener);
    }

    public static void showSnackbarAction(View view, String message, int actionResId, final View.OnClickListener listener) {
        String action = view.getContext().getString(actionResId);
        showSnackbarAction(view, message, action, listener);
    }

    public static void showSnackbarAction(View view, int messageResId, int actionResId, final View.OnClickListener listener) {
        String message = view.getContext().getString(messageResId);
        String action = view.getContext().getString(actionResId);
        showSnackbarAction(view, message, action, listener);
    }
}
