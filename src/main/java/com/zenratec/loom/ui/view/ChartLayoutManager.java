package com.zenratec.loom.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout for the chat room list.
 */
public class ChartLayoutManager extends LinearLayoutManager {

    public ChartLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
