package com.torvovex.helper.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import com.britevio.helper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Passing 0 as the flags applies no filter, so every activity matching the action, category
     * and type is returned.
     */
    public static List<ResolveInfo> getShareActivities(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        return pManager.queryIntentActivities(intent, 0);
    }

    /**
     * Only the first URI is attached, so the list must not be empty; shareImage checks this before
     * calling.
     */
    private static Intent createShareIntent(List<Uri> uris) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        share.setType("image/*");
        return share;
    }

    public static void shareImage(Context context) {

        long startTime = System.currentTimeMillis();
        List<Uri> sharePicUrl = saveShareImage(context);

        AppLogger.debug("getSharePicUrl : " + (System.currentTimeMillis() - startTime));
        if (sharePicUrl.isEmpty()) {
            Toast.makeText(context.getApplicationContext(), "无法保存分享图片！", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ResolveInfo> list = getShareActivities(context);
        if (!list.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // Each target gets its own intent that names its component explicitly. The activity
            // whose package matches the hard-coded name is inserted at index 0, and every other
            // one is appended.
            for (ResolveInfo resInfo : list) {
                Intent intent = createShareIntent(sharePicUrl);
                String packageName = resInfo.activityInfo.packageName;
                String className = resInfo.activityInfo.name;
                intent.setComponent(new ComponentName(packageName, className));
                if ("com.tencent.mm".equals(packageName)) {
                    targetedShareIntents.add(0, intent);
                } else {
                    targetedShareIntents.add(intent);
                }
            }
            // The chooser needs a main intent, so the last intent is removed from the list and
            // used as that, and the rest become EXTRA_INITIAL_INTENTS. For example, [A, B, C] with
            // A matched makes C the main intent and passes A and B as extras, with A first.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "分享到");
            if (chooserIntent != null) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[]{}));
                try {
                    context.startActivity(chooserIntent);
                } catch (Exception ex) {
                    Toast.makeText(context.getApplicationContext(), "无法找到分享的应用！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Any Exception or Error, including OutOfMemoryError while compressing, is swallowed and
     * leaves the list empty, which shareImage reports as a save failure.
     */
    public static List<Uri> saveShareImage(Context context) {
        List<Uri> imgUrl = new ArrayList<>();
        try {
            File file = context.getExternalFilesDir(null);
            // When the app-specific directory is unavailable, the file goes to the root of shared
            // external storage instead.
            if (file == null || file.getAbsolutePath().equals("")) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            File savePicFile = new File(file, "share_pic.jpg");
            savePicFile.deleteOnExit();

            BitmapDrawable bitmapDrawable;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_pic);
            } else {
                bitmapDrawable = (BitmapDrawable) context.getDrawable(R.drawable.share_pic);
            }

            FileOutputStream out = new FileOutputStream(savePicFile);
            // Quality 32 on the 0 to 100 JPEG scale gives a smaller file at the cost of detail.
            bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 32, out);
            out.close();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imgUrl.add(Uri.fromFile(savePicFile));
            } else {
                imgUrl.add(Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        savePicFile.getAbsolutePath(), "share_pic.jpg", null)));
            }
        } catch (Exception | Error e) {

        }

        return imgUrl;
    }
}
