package com.zenratec.loom.util.sticky_grid;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into groups under a header: rows with the same header id share one
 * header, made by getHeaderView.
 */
public interface StickyHeaderSource {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
