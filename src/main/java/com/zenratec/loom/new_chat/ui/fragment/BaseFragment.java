/*
 * Empty subclass of the support-library Fragment, which RoomsFragment extends.
 */
package com.zenratec.loom.new_chat.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
