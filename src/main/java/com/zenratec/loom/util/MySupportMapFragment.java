/*
 * Map fragment whose root view is the map wrapped in a TouchableWrapper, so touches on the map
 * also reach the hosting activity's TouchListener. getView returns the inner map view rather than
 * that wrapper. Both public fields stay null until onCreateView runs.
 */
package com.zenratec.loom.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

    public View mapView;

    public TouchableWrapper touchWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = super.onCreateView(inflater, container, savedInstanceState);

        touchWrapper = new TouchableWrapper(getActivity());
        touchWrapper.addView(mapView);

        return touchWrapper;
    }

    @Override
    public View getView() {
        return mapView;
    }
}
