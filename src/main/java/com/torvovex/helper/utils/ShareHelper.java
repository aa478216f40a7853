/*
 * Builds a Umeng social share board limited to the platforms whose app keys are present in string
 * resources, then shares a bundled image to whichever platform the user picks. The constructor
 * does all of the setup, so openShareBoard and closeShareBoard only act if at least one platform
 * was configured. Each share carries a ShareCallback that holds the activity weakly and shows a
 * toast for the outcome. On success it also posts device details to a server through xUtils to
 * request a code, and the reply is only logged.
 */
package com.torvovex.helper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.common.cliplib.network.data.RedCode;
import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.network.http.RedCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.SignUtils;
import com.britevio.helper.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.xutils.x;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * This strong reference to the activity lives as long as this helper does.
     */
    private Activity activity;
    /**
     * Stays null when no platform keys are configured, and the null checks in openShareBoard and
     * closeShareBoard rely on that.
     */
    private ShareAction shareAction;
    private ShareHelper shareHelper;

    public ShareHelper(Activity activity){
        this.activity = activity;
        setupShareAction();
    }

    public void openShareBoard(){
        if (shareAction != null) shareAction.open();
    }

    public void closeShareBoard(){
        if (shareAction != null) shareAction.close();
    }

    /**
     * Platforms are added in pairs. The two WEIXIN entries need both the ID and the secret to be
     * non-empty, and QQ and QZONE need both the ID and the key. For example, if only the QQ
     * strings are set, the board shows QQ and QZONE.
     */
    private void setupShareAction(){
        List<SHARE_MEDIA> platforms = new ArrayList<>();
        String WECHAT_ID = activity.getString(R.string.WECHAT_ID);
        String WECHAT_SECRET = activity.getString(R.string.WECHAT_SECRET);
        String QQ_ID = activity.getString(R.string.QQ_ID);
        String QQ_KEY = activity.getString(R.string.QQ_KEY);

        if (!TextUtils.isEmpty(WECHAT_ID) && !TextUtils.isEmpty(WECHAT_SECRET)){
            platforms.add(SHARE_MEDIA.WEIXIN);
            platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE);
        }

        if (!TextUtils.isEmpty(QQ_ID) && !TextUtils.isEmpty(QQ_KEY)){
            platforms.add(SHARE_MEDIA.QQ);
            platforms.add(SHARE_MEDIA.QZONE);
        }

        if (platforms.size() == 0) {
            AppLogger.warn("share key is empty");
            return;
        }

        // The board lists platforms in the order they were added above.
        SHARE_MEDIA[] items = platforms.toArray(new SHARE_MEDIA[platforms.size()]);
        shareAction = new ShareAction(activity).setDisplayList(items)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Each click builds a fresh ShareAction, separate from the board's own,
                        // and uses the same drawable for both the image and its thumbnail.
                        UMImage image = new UMImage(activity, R.drawable.share_pic);
                        image.setThumb(new UMImage(activity, R.drawable.share_pic));
                        new ShareAction(activity)
                                .withMedia(image)
                                .setPlatform(share_media)
                                .setCallback(new ShareCallback(activity))
                                .share();
                    }
                });
    }

    /**
     * Declared static so it holds no hidden reference to ShareHelper. It keeps the activity only
     * through a WeakReference, so a pending share does not keep a finished activity in memory.
     */
    private static class ShareCallback implements UMShareListener {

        private WeakReference<Activity> activityRef;

        private ShareCallback(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The activity may be gone by the time the other app returns; it is read once, so it
            // can't go between the check and its use.
            Activity activity = activityRef.get();
            if (activity == null) return;
            Toast.makeText(activity.getApplicationContext(), getPlatformName(platform) + "分享成功", Toast.LENGTH_SHORT).show();
            // Only a successful share sends the code request; errors and cancellations do not.
            fetchRedCode(activity);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same single read of the weak reference as onResult.
            Activity activity = activityRef.get();
            if (activity == null) return;
            Toast.makeText(activity.getApplicationContext(), getPlatformName(platform) + "分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                AppLogger.log("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Activity activity = activityRef.get();
            if (activity == null) return;
            Toast.makeText(activity.getApplicationContext(), "取消 " + getPlatformName(platform) + " 分享", Toast.LENGTH_SHORT).show();
        }

        /**
         * Any platform other than the four on the board maps to an empty name, so its toast shows
         * only the fixed suffix.
         */
        private String getPlatformName(SHARE_MEDIA platform) {
            String platformName = "";
            switch (platform) {
                case WEIXIN:
                    platformName = "微信好友";
                    break;
                case WEIXIN_CIRCLE:
                    platformName = "朋友圈";
                    break;
                case QQ:
                    platformName = "QQ";
                    break;
                case QZONE:
                    platformName = "QQ空间";
                    break;
                default:
                    break;
            }
            return platformName;
        }

        private void fetchRedCode(Activity activity) {
            // Sets a millisecond timestamp, the IMEI when NetTools returns one, the stored number
            // from ConfigPrefs when non-empty, codetype 2, the MAC and the app version.
            // SignUtils.fillCommonParams is called after all of these are set.
            RedCodeParams params = new RedCodeParams("https://api.example/api.php/red/getcode");
            params.setTimestamp(System.currentTimeMillis());
            String imei = NetTools.getImei(activity);
            if (imei != null)
                params.setImei(imei);
            String weixinnumber = ConfigPrefs.getString(ConfigPrefs.WECHAT_NUM_KEY, null);
            if (!TextUtils.isEmpty(weixinnumber)) {
                params.setWeixinnumber(weixinnumber);
            }
            params.setCodetype(2);
            params.setMac(NetTools.getMacAddress(activity));
            params.setVersion(NetTools.getVersion(activity));
            SignUtils.fillCommonParams(params, 0);
            // The post is asynchronous, so the callbacks run after this method has returned.
            x.http().post(params, new SimpleCallback<RedCodeResponse>() {
                @Override
                public void onSuccess(RedCodeResponse response) {
                    handleRedCodeResponse(response);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    AppLogger.log("redCode", "share get code error");
                }

                public void handleRedCodeResponse(RedCodeResponse response) {
                    // A null response is skipped, and null data is logged as an empty string.
                    // Nothing from the reply is saved or shown to the user.
                    if (response != null) {
                        RedCode redCode = response.getData();
                        String redCodeStr = "";
                        if (redCode != null) {
                            redCodeStr = redCode.toString();
                        }
                        AppLogger.log("redCode", "share get code :" + response.isState() + "," + response.getMsg() + " , " + redCodeStr);

                    }
                }
            });
        }

    }
}
