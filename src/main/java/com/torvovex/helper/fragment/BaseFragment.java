/*
 * Empty base type that BrowserFragment and NavigationFragment extend; it adds nothing to Fragment.
 */
package com.torvovex.helper.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public BaseFragment() {
    }
}
