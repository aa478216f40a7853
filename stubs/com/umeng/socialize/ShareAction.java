// Stand-in for the UMeng share SDK. open() shows a plain list of the display platforms and hands
// the chosen one to the board listener; share() sends the picture to the platform's app with
// ACTION_SEND and answers onResult when that app is installed, onError when it is not.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private Activity activity;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;
    private AlertDialog board;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].getShowName();
        }
        // A plain dialog list here, unlike the share board panel that UMeng shows.
        board = new AlertDialog.Builder(activity).setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boardListener.onclick(new SnsPlatform(), displayList[which]);
                    }
                }).show();
    }

    public void close() {
        if (board != null) board.dismiss();
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /**
     * Unlike UMeng, which reports onResult or onCancel once the platform answers, this stub calls
     * onResult as soon as the platform's app starts and never calls onCancel.
     */
    public void share() {
        callback.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, media.asUri())
                .setPackage(platform.getPackageName());
        try {
            activity.getPackageManager().getPackageInfo(platform.getPackageName(), 0);
            activity.startActivity(intent);
            callback.onResult(platform);
        } catch (Exception e) {
            callback.onError(platform, e);
        }
    }
}
