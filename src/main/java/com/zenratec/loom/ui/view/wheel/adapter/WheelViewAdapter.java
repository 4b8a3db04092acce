/*
 * Contract for supplying views by index, reusing a previous view when one is given, plus an
 * empty-state view and registration of data-change observers.
 */
package com.zenratec.loom.ui.view.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemCount();

    View getItemView(int index, View convertView, ViewGroup parent);

    View getEmptyView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
