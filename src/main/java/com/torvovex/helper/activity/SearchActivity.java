/*
 * Search screen with an input field and clear and cancel controls. Submitting a non-empty query
 * replaces the container with a CouponListFragment for that query. The keyboard opens on entry and
 * is hidden on search, on cancel, on destroy, and 100 ms after each resume that follows a pause.
 * The inputMethodManager obtained in onCreate is shared by all these steps.
 */
package com.torvovex.helper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britevio.helper.R;
import com.torvovex.helper.fragment2.CouponListFragment;
import com.torvovex.helper.utils.StatusBarUtils;
import com.torvovex.helper.utils.ViewUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEditText;
    private ImageView deleteButton;
    private TextView cancelView;
    /**
     * Stays false until the first onPause. This makes onResume skip the hide on the first start
     * and hide the keyboard on every later resume.
     */
    private boolean wasPaused;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarUtils.addStatusBarView(this, (ViewGroup) getWindow().getDecorView(), true, R.color.colorPrimary);
        searchEditText = findViewById(R.id.search_et);
        deleteButton = findViewById(R.id.search_delete_iv);
        cancelView = findViewById(R.id.search_cancel);
        deleteButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This soft input mode opens the keyboard when the window first takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); //进入页面时显示软键盘
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Handles both the soft keyboard search action and a hardware Enter; event can be
                // null, so it is checked before use. Enter searches on key down only.
                if (actionId == EditorInfo.IME_ACTION_SEARCH //软键盘搜索键
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { //硬件enter键
                    // A hardware Enter runs the search once, on key down. Its key up still returns
                    // handled, so it triggers nothing else.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        ViewUtils.hideKeyboard(v);
                        performSearch(v);
                    }
                    handled = true;
                }
                // Returning false for other actions leaves them to the field's default handling.
                return handled;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            // 变化前调用
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 变化中调用
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //变化后调用
            @Override
            public void afterTextChanged(Editable edt) {
                // The delete icon is visible only while the field has text.
                if (searchEditText.getText().toString() != null && !searchEditText.getText().toString().equals("")) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });
        wasPaused = false;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_delete_iv:
                clearSearchText();
                break;
            case R.id.search_cancel:
                closeSearch();
                break;
            default:
                break;
        }
    }

    private void closeSearch() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                0);
        finish();
    }

    private void clearSearchText() {
        // Setting the text to empty fires afterTextChanged, which hides the delete icon. The
        // keyboard is then reopened so typing can continue.
        searchEditText.setText("");
        inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void performSearch(View view) {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                0);
        String searchString = searchEditText.getText().toString();
        // An empty query only shows a toast, and the current results stay in place.
        if (TextUtils.isEmpty(searchString)) {
            Toast.makeText(getApplicationContext(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each search builds a new fragment and replaces the previous one, so only the latest
        // result list stays in the container.
        CouponListFragment couponListFragment = CouponListFragment.newInstance(searchString, -1);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, couponListFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            // The hide is posted 100 ms later, after onResume has returned, so it runs once the
            // window is back in front.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
                        }
                    },
                    100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onDestroy() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                0);
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        super.onDestroy();
    }
}
