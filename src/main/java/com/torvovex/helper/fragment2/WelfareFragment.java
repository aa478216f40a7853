/*
 * Shows a welfare screen that fetches the current user's red-packet code from a server and lets
 * the user copy it, share, or open a shopping app. Each onResume posts a delayed requestRedCode,
 * whose callback stores the server's values in ConfigPrefs and fields and then calls refreshView
 * to redraw the texts. refreshView reads the contact number, name and command back from
 * ConfigPrefs, so preferences and fields both carry state between requests. bindUseRuleLinks turns
 * the contact number in one rule text into a tappable span that copies it and launches the
 * messaging app.
 */
package com.torvovex.helper.fragment2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.cliplib.network.data.RedCode;
import com.common.cliplib.network.http.RedCodeParams;
import com.common.cliplib.network.http.RedCodeResponse;
import com.common.cliplib.network.http.SimpleCallback;
import com.common.cliplib.util.ClipboardUtil;
import com.common.cliplib.util.SignUtils;
import com.britevio.helper.R;
import com.torvovex.helper.fragment.BaseFragment;
import com.torvovex.helper.utils.AppLogger;
import com.torvovex.helper.utils.AppUtils;
import com.torvovex.helper.utils.ConfigPrefs;
import com.torvovex.helper.utils.ViewUtils;
import com.torvovex.helper.utils.NetTools;
import com.torvovex.helper.utils.PrefsStore;
import com.torvovex.helper.utils.ShareHelper;

import org.xutils.x;

/**
 * 福利页面
 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept across view recreation, so the same widgets and their listeners are
	 * reused.
	 */
	private View rootView;
	/**
	 * Stops a second onActivityCreated from building another ShareHelper.
	 */
	private boolean initialized;

	private Activity activity;
	private ProgressDialog progressDialog; // 进度条
	private String userId;
	/**
	 * Empty or null means no code; the literal end-marker string set in handleResponse is also
	 * treated as unusable by onClick.
	 */
	private String redCode; // 当前用户的红包口令
	private String redCodeCmd; // 当前用户的红包命令

	private Button taobaoButton;
	private Button exchangeButton;
	private Button shareButton;

	private TextView exchangeNumberText;
	private TextView getRule02Text;
	private TextView useRule01Text;
	private TextView useRule02Text;
	private TextView useRule03Text;
	private TextView getRule01Text;

	private ShareHelper shareHelper;
	public static final String DEFAULT_WECHAT_NUMBER = "demo_service";
	public static final String DEFAULT_WECHAT_NAME = "客服@示例";
	public static final int DEFAULT_CLICK_NUM = 50;
	private String wechatNumber = DEFAULT_WECHAT_NUMBER;
	private String wechatName = DEFAULT_WECHAT_NAME;
	/**
	 * Shown in the get_rule02 text; replaced by the server's value after a successful response.
	 */
	private int minClickNum = DEFAULT_CLICK_NUM; // 需要获取的最小点击数

	public static WelfareFragment newInstance() {
		WelfareFragment fragment = new WelfareFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run here, so refreshView can write into the widgets found by
		// initViews.
		if (!initialized) {
			initialized = true;
			shareHelper = new ShareHelper(activity);
			refreshView(false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_sub_welfare, container, false);
		}
		// A cached rootView may still be attached to the previous container, and adding a view
		// that already has a parent throws, so it is detached first.
		if (rootView.getParent() != null) {
			ViewGroup vp = (ViewGroup) rootView.getParent();
			vp.removeView(rootView);
		}

		initViews(rootView);

		return rootView;
	}

	private void initViews(View view) {
		exchangeButton = view.findViewById(R.id.welfare_exchange_btn);
		shareButton = view.findViewById(R.id.welfare_share);
		taobaoButton = view.findViewById(R.id.welfare_to_taobao);

		exchangeNumberText = view.findViewById(R.id.welfare_exchange_number);

		getRule01Text = view.findViewById(R.id.get_rule01);
		getRule02Text = view.findViewById(R.id.get_rule02);

		useRule01Text = view.findViewById(R.id.use_rule01);
		useRule02Text = view.findViewById(R.id.use_rule02);
		useRule03Text = view.findViewById(R.id.use_rule03);

		getRule01Text.setText(R.string.get_rule01);

		useRule02Text.setText(R.string.use_rule02);

		// A stored 0 means no server value yet, so the default is used: 0 gives 50, while a stored
		// 30 shows 30.
		int num = PrefsStore.getInt("server_click_num", 0);
		minClickNum = (num == 0 ? DEFAULT_CLICK_NUM : num);
		getRule02Text.setText(String.format(getString(R.string.get_rule02), minClickNum));

		bindUseRuleLinks();
		useRule03Text.setText(String.format(getString(R.string.use_rule03), wechatName));

		exchangeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		taobaoButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLogger.debug("redCode", "welfare onResume");
		// The request runs 100 ms after every resume, so returning to the screen always fetches a
		// fresh code.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestRedCode(0);
			}
		}, 100);
	}

	private void requestRedCode(int type) {
		RedCodeParams params = new RedCodeParams("https://redcode.example/api.php/red/getcode");
		// SignUtils.fillCommonParams runs after all fields are set, so the signature step sees the
		// complete parameter set.
		params.setTimestamp(System.currentTimeMillis());
		String imei = NetTools.getImei(activity);
		if (imei != null) {
			params.setImei(imei);
		}

		// A contact number saved by an earlier response is sent back to the server on later
		// requests.
		String storedWechatNumber = ConfigPrefs.getString("wechat_num", null);
		if (!TextUtils.isEmpty(storedWechatNumber)) {
			params.setWeixinnumber(storedWechatNumber);
		}
		params.setCodetype(type);
		params.setMac(NetTools.getMacAddress(activity));
		params.setVersion(NetTools.getVersion(activity));

		SignUtils.fillCommonParams(params, 0);

		this.showProgress("正在获取红包口令...");
		x.http().post(params, new SimpleCallback<RedCodeResponse>() {
			@Override
			public void onSuccess(RedCodeResponse result) {
				handleResponse(result);
			}

			// The dialog is dismissed before the null check, so it never stays open whatever the
			// response holds.
			public void handleResponse(RedCodeResponse redCodeResponse) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (redCodeResponse == null) {
					Toast.makeText(activity.getApplicationContext(), "无法获取红包口令", Toast.LENGTH_LONG).show();
				} else {
					String codeMsg = redCodeResponse.getMsg();
					RedCode red = redCodeResponse.getData();
					String redString = (red != null ? red.toString() : "");
					AppLogger.debug("redCode", "state:" + redCodeResponse.isState() + ", codeMsg : " + codeMsg + " , "
							+ redString);
					// Server data updates the click count, contact number and name even when the
					// state or message is not ok.
					if (red != null) {
						minClickNum = red.getMinclicktotal();
						ConfigPrefs.putValue("server_click_num", minClickNum);
						wechatNumber = red.getWeixinNumber();
						wechatName = red.getWeixinName();
						redCode = red.getCode();
						ConfigPrefs.putValue("wechat_num", wechatNumber);
						ConfigPrefs.putValue("wechat_name", wechatName);
					}
					// Example: state true, message "ok" and data present set code, command and
					// user id, save the command, store red_code and redraw with a toast only if
					// the code is empty.
					if (redCodeResponse.isState() && "ok".equals(codeMsg) && red != null) {
						redCode = red.getCode();
						redCodeCmd = red.getCmd();
						userId = red.getUserid();
						ConfigPrefs.putValue("code_cmd", redCodeCmd);
					} else if ("10010".equals(codeMsg)) {
						redCode = null;
					} else if ("10017".equals(codeMsg)) {
						// This branch and the next return early, so the red_code preference keeps
						// its previous value and no empty-code toast follows.
						Toast.makeText(activity.getApplicationContext(), "今天红包已领完啦，请明天再来，继续去逛淘宝天猫吧～", Toast.LENGTH_LONG)
								.show();
						redCode = null;
						refreshView(false);
						return;
					} else if ("10018".equals(codeMsg)) {
						Toast.makeText(activity.getApplicationContext(), "该版本活动已经失效，快去升级软件吧～", Toast.LENGTH_LONG).show();
						redCode = null;
						refreshView(false);
						return;
					} else if ("10012".equals(codeMsg)) {
						// A fixed marker string takes the place of a code; it is displayed as text
						// but refused by the exchange button.
						redCode = "活动截止";
					} else {
						redCode = null;
					}
					ConfigPrefs.putValue("red_code", redCode);
					refreshView(true);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network or parsing failure leaves redCode and all preferences unchanged.
				AppLogger.error(ex.toString());
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(activity.getApplicationContext(), "网络异常...", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void showProgress(String content) {
		// The message is set only when the dialog is first created; later calls reuse it with the
		// old text.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(content);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void doNothing() {
	}

	private void refreshView(boolean showToastTip) {
		wechatNumber = ConfigPrefs.getString("wechat_num", null);
		if (TextUtils.isEmpty(wechatNumber)) {
			wechatNumber = DEFAULT_WECHAT_NUMBER;
		}
		wechatName = ConfigPrefs.getString("wechat_name", null);
		if (TextUtils.isEmpty(wechatName)) {
			wechatName = DEFAULT_WECHAT_NAME;
		}

		// The current field serves as the fallback, so a missing preference keeps the value
		// already in memory.
		redCodeCmd = ConfigPrefs.getString("code_cmd", redCodeCmd);

		// The empty check applies to the in-memory code; refreshView does not read the red_code
		// preference back.
		if (TextUtils.isEmpty(redCode)) {
			exchangeNumberText.setText(getString(R.string.red_code_number_default));

			if (showToastTip) {
				Toast.makeText(activity.getApplicationContext(), "暂未获得红包口令，试试分享好友或先去逛逛淘宝天猫吧～", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			exchangeNumberText.setText(redCode);
		}

		getRule02Text.setText(String.format(getString(R.string.get_rule02), minClickNum));
		// Rebuilt here because wechatNumber and wechatName may have just changed.
		bindUseRuleLinks(); // 设置渲染
		useRule03Text.setText(String.format(getString(R.string.use_rule03), wechatName));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welfare_exchange_btn: {
			if (TextUtils.isEmpty(redCode) || "活动截止".equals(redCode)) {
				Toast.makeText(activity.getApplicationContext(), "尚未获取红包口令", Toast.LENGTH_LONG).show();
			} else {
				// Command and code are joined with no separator, e.g. command "X" and code "123"
				// copy as "X123".
				ClipboardUtil.copyText(activity, redCodeCmd + redCode);
				Toast.makeText(activity.getApplicationContext(), "成功复制红包口令，请粘贴发送给「" + wechatName + "」领取红包",
						Toast.LENGTH_LONG)
						.show();
				// 打开微信
				if (!launchPackage("com.tencent.mm")) {
					Toast.makeText(activity.getApplicationContext(), "请先安装微信", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		case R.id.welfare_share: {
			shareHelper.openShareBoard();
			break;
		}
		case R.id.welfare_to_taobao: {
			// When the app cannot be launched, a mobile web link is tried before the not-installed
			// message.
			if (!AppUtils.launchAppFromPackage(activity, "com.taobao.taobao")) {
				if (!AppUtils.openTaobaoLink(activity, "https://m.taobao.com/#index")) {
					Toast.makeText(activity.getApplicationContext(), "尚未安装手机淘宝", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
		}
	}

	private boolean launchPackage(String pkg) {
		boolean found = false;
		// Any exception while resolving or starting the launch intent leaves found false, which
		// callers report as the app not being installed.
		try {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
			startActivity(intent);
			found = true;
		} catch (Exception e) {
		}
		return found;
	}

	private Spanned formatHtml(String string) {
		return Html.fromHtml(string);
	}

	private void bindUseRuleLinks() {
		// The number is wrapped in an anchor so that Html.fromHtml turns it into a URLSpan marking
		// exactly where the number sits.
		useRule01Text.setText(formatHtml(String.format(getString(R.string.use_rule01),
				"<a href='toApp'>" + wechatNumber + "</a>", wechatName)));

		CharSequence text = useRule01Text.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) useRule01Text.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The spans are copied from sp before clearSpans, because clearing removes every span
			// from the rebuilt text, including any HTML styling.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans(); // should clear old spans
			for (URLSpan url : urls) {
				// Each URLSpan is swapped for a WechatCopySpan over the same range, so a tap
				// copies the number instead of opening the href.
				WechatCopySpan clickSpan = new WechatCopySpan(url.getURL());
				style.setSpan(clickSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			useRule01Text.setText(style);
		}
		// Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick.
		useRule01Text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Styles the linked number and, on tap, copies the fragment's current wechatNumber; the stored
	 * url is not used in the shown methods.
	 */
	private class WechatCopySpan extends ClickableSpan {

		private String url;

		WechatCopySpan(String url) {
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#ffc48f"));
			ds.setUnderlineText(false);
			// Converts 14 dp to pixels so the link text keeps the same physical size on every
			// screen density.
			ds.setTextSize(ViewUtils.dpToPx(14.0f));
		}

		@Override
		public void onClick(View widget) {
			// Reads the field at click time, so a number updated by a later response is the one
			// copied.
			ClipboardUtil.copyText(activity, wechatNumber);
			Toast.makeText(activity.getApplicationContext(), "成功复制微信号", Toast.LENGTH_LONG).show();
			if (!launchPackage("com.tencent.mm")) {
				Toast.makeText(activity.getApplicationContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
