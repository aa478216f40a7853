// Stand-in for the Alibaba login SDK: activity results would finish its login flow; the stand-in
// starts none, so there is nothing to do.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
