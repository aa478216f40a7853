/*
 * Shows a URL from its arguments in a WebView, and swaps to a tappable retry panel when loading
 * fails. newInstance packs the url, title and touch flag into arguments. onCreateView reads them,
 * binds the views and configures the WebView, and onStart loads the URL only while the WebView has
 * none yet. Two inner clients drive the shared state: the page client tracks pageLoading and
 * loadFailed, turns phone-style links into a call intent and shows the retry panel on error, while
 * the chrome client feeds the progress bar. Downloads are handed to whatever app can view their
 * URL.
 */
package com.torvovex.helper.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britevio.helper.R;

public class BrowserFragment extends BaseFragment {
    private static final String TAG = "BrowserFragment";

    /**
     * Argument keys written by newInstance; initArguments reads back only the url and the touch
     * flag.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NEED_TOUCH = "need_touch";

    private RelativeLayout errorLayout;
    private WebView webView;
    private View contentView;

    private TextView errorText;
    private ProgressBar progressBar;

    private float touchDownX;
    private float touchUpX;
    private float touchDownY;
    private float touchUpY;

    private float touchMoveX;
    private float touchMoveY;

    private boolean created;

    /**
     * Replaced from the arguments in initArguments before onStart loads it.
     */
    private String url = "";
    private boolean needTouch;
    /**
     * pageLoading is true between onPageStarted and onPageFinished, and onDestroyView reads it to
     * stop an unfinished load; loadFailed is true while the retry panel stands for a failed load,
     * which keeps onPageFinished from hiding that panel.
     */
    private boolean pageLoading = false;
    private boolean loadFailed = false;

    /**
     * Values go into the arguments Bundle rather than fields, so they are still there when the
     * framework recreates the fragment through the no-arg constructor.
     */
    public static BrowserFragment newInstance(String url, String title, boolean needTouch) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_NEED_TOUCH, needTouch);

        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Public no-arg constructor needed for framework re-instantiation; pass values through
     * newInstance instead.
     */
    public BrowserFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null URL means this WebView has loaded nothing yet, so coming back through onStart
        // after onStop keeps the current page and its history instead of reloading.
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A load still in progress is stopped before the WebView is hidden and destroyed.
        if (pageLoading) {
            webView.stopLoading();
        }
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!created) {
            created = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations; if it is still attached to an
        // earlier parent it is detached first, because a View can have only one parent and the
        // container adding it would otherwise throw.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.browser_layout, container, false);
        }
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        // initArguments must run before onStart reads url; initWebView assigns webView, which the
        // retry click handler and setLoadingState both use.
        initArguments();

        initViews();

        initWebView();

        return contentView;
    }

    private void initArguments() {
        Bundle args = getArguments();
        // Precondition: the fragment was built through newInstance, since getArguments() is
        // dereferenced without a null check.
        url = args.getString(KEY_URL);
        needTouch = args.getBoolean(KEY_NEED_TOUCH, false);
    }

    private void initViews() {
        // wait_layout serves as the retry panel; it starts unclickable and only
        // setLoadingState(false) makes it tappable.
        errorLayout = contentView.findViewById(R.id.wait_layout);
        progressBar = contentView.findViewById(R.id.browser_pb);
        errorText = contentView.findViewById(R.id.browser_layout_textview);

        // A tap reloads the current page and returns to the loading look with the failure flag
        // cleared.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();

                setLoadingState(true);
                loadFailed = false;
            }
        });

        errorLayout.setClickable(false);
    }

    /**
     * true shows the WebView and progress bar and hides the panel; false hides the WebView, shows
     * the panel with the retry text and makes it tappable; loadFailed follows whichever view is
     * shown.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            webView.setVisibility(View.VISIBLE);

            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            errorLayout.setClickable(false);
            loadFailed = false;
        } else {
            webView.setVisibility(View.GONE);

            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            errorText.setText(getString(R.string.loaded_failed_please_retry));

            errorLayout.setClickable(true);
            loadFailed = true;
        }
    }

    private void initWebView() {
        webView = contentView.findViewById(R.id.browser_layout_webview);

        // JavaScript on, built-in zoom, no saved form data, and LOAD_NO_CACHE, so every load goes
        // to the network; the mixed-content setting exists only from API 21, hence the version
        // check.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Focusable in touch mode so inputs on the page can take keyboard focus after a tap.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new BrowserWebClient());
        webView.setWebChromeClient(new BrowserChromeClient());

        // Downloads are not handled in the app: the URL is sent as an ACTION_VIEW intent, and when
        // no activity can take it a short toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "无法找到下载的应用！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openInTaobao(String url) {
        try {
            if(!TextUtils.isEmpty(url)) {
                // 用手淘打开链接
                url += "&ky=KY_PLACEHOLDER";
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                intent.setPackage("com.taobao.taobao");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            // 未安装手淘或链接无效时忽略
        }
    }

    private class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress runs 0 to 100; at 100 the bar is set to GONE, and only
            // setLoadingState(true) makes it visible again.
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * These overrides only call super, so titles and JavaScript dialogs keep WebChromeClient's
         * default handling.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    private class BrowserWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            pageLoading = true;
        }

        /**
         * Prefixes are checked in array order with indexOf, so a match may sit anywhere in the
         * URL, and the text after the first match is returned; e.g. "tel:12345" gives "12345" and
         * "callto:555" gives "555", while a URL with no prefix gives null.
         */
        private String extractPhoneNumber(String url) {
            String result = null;
            String[] phonePrefixes = new String[3];
            phonePrefixes[0] = "wtai://wp/mc;";
            phonePrefixes[1] = "callto:";
            phonePrefixes[2] = "tel:";

            for (String prefix : phonePrefixes) {
                int index = url.indexOf(prefix);
                if (index == -1)
                    continue;
                result = url.substring(index + prefix.length());
                break;
            }

            return result;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;

            // phone number
            String phoneNumber = extractPhoneNumber(url);
            if (phoneNumber != null) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "无法拨打电话！", Toast.LENGTH_SHORT).show();
                }

                handled = true;
            } else {
                // Non-phone URLs get the default answer, which lets the WebView load them itself.
                handled = super.shouldOverrideUrlLoading(view, url);
            }

            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported error swaps the WebView for the retry panel and marks the load as
            // failed.
            super.onReceivedError(view, errorCode, description, failingUrl);

            loadFailed = true;
            setLoadingState(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed load; loadFailed keeps the panel up then,
            // and otherwise a panel left visible is hidden.
            super.onPageFinished(view, url);

            pageLoading = false;

            if (errorLayout.getVisibility() == View.VISIBLE && !loadFailed) {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true after stepping back one entry in the WebView history, and false when there is
     * no earlier entry, leaving the back press to the caller.
     */
    public boolean handleBackPressed() {
        boolean handled = false;

        if (webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }

        return handled;
    }
}
