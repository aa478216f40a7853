// Stand-in for the UMeng share SDK: a picture from the app's resources, sent as an
// android.resource Uri. The thumb is taken and not used: the receiving app makes its own.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {

    private final Uri uri;

    public UMImage(Context context, int resId) {
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public void setThumb(UMImage thumb) {
    }

    public Uri asUri() {
        return uri;
    }
}
