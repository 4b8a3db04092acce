/*
 * Shows the splash layout and nothing else: it follows the bind, listen and set-up pattern of the
 * other fragments, but those hooks and onClick all have empty bodies.
 */
package com.zenratec.loom.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenratec.loom.R;

public class SplashFragment extends BaseFragment implements View.OnClickListener {

    public static SplashFragment newInstance() {

        return new SplashFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        // The three hooks are empty, so the returned view is the inflated layout unchanged.
        bindViews(view);
        setListeners();
        setupViews();

        return view;
    }

    @Override
    public void onClick(View view) {
    }

    private void setListeners() {
    }

    private void bindViews(View rootView) {
    }

    public void setupViews() {
    }
}
