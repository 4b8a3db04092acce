/*
 * Base fragment whose helpers reach the host activity only while the fragment is attached and the
 * host is a BaseActivity; otherwise they do nothing.
 */
package com.zenratec.loom.ui.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.zenratec.loom.ui.activity.BaseActivity;

/**
 * Base class for fragments
 */
public class BaseFragment extends Fragment {

    protected void showMessage(@NonNull String message) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(message);
        }
    }

    /**
     * Unlike the String overload, this one changes sharing visibility rather than the title, so
     * the argument type decides which effect a call has.
     */
    protected void showMessage(int community) {
        if (isAdded() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setSharingVisibility(community);
        }
    }

    public void onBackPressed() {
        // do nothing
    }
}
