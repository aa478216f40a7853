/*
 * Declares no members; BrowserActivity and FloatExplainActivity extend it over PermissionActivity.
 */
package com.torvovex.helper.activity;

public class BaseActivity extends PermissionActivity {
}
