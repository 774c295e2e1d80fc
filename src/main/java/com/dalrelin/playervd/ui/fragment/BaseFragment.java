/*
 * Empty abstract base type over the support-library Fragment, adding no members.
 */
package com.dalrelin.playervd.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
