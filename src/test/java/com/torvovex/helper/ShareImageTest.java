package com.torvovex.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.torvovex.helper.utils.ShareUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareImageTest.Gallery.class)
public class ShareImageTest {
    /** Robolectric's media store cannot decode the saved file without native graphics. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * This value is shared by every call to insertImage; the test sets it to null for the
         * failure case and then puts the URI back so that the later calls succeed.
         */
        static String answer = "content://media/external/images/media/1";

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // The arguments are ignored, so the URI the test expects does not depend on the saved
            // file.
            return answer;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private void addTarget(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), info);
    }

    @Test
    public void shareImageOffersTheImageWithWeChatFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.shareImage(activity);
        // With no share target registered, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (String pkg : new String[]{"com.a", "com.tencent.mm", "com.b"}) {
            addTarget(pkg);
        }
        ShareUtils.shareImage(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The targets resolve in the order com.a, com.tencent.mm, com.b; the chooser's main intent
        // is com.b, and the other two become initial intents.
        assertEquals("com.b", target.getComponent().getPackageName());
        assertEquals(Uri.parse("content://media/external/images/media/1"), target.getParcelableExtra(Intent.EXTRA_STREAM));
        // The image must really be written, with a nonzero length, before it is offered.
        assertTrue(new File(activity.getExternalFilesDir(null), "share_pic.jpg").length() > 0);
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("com.tencent.mm", ((Intent) initial[0]).getComponent().getPackageName());
        // com.tencent.mm comes before com.a even though com.a was registered first.
        assertEquals("com.a", ((Intent) initial[1]).getComponent().getPackageName());

        // the gallery keeps nothing: no share is offered without the image
        Gallery.answer = null;
        // A null answer from insertImage stops the share at the toast, before any chooser is
        // started.
        ShareUtils.shareImage(activity);
        assertEquals("无法保存分享图片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Gallery.answer = "content://media/external/images/media/1";

        // With activity checks on, starting an intent that no registered activity resolves fails,
        // and the chooser intent resolves to none here; shareImage turns that failure into the "no
        // app" toast.
        shadowOf(app).checkActivities(true);
        ShareUtils.shareImage(activity);
        assertEquals("无法找到分享的应用！", ShadowToast.getTextOfLatestToast());
    }
}
