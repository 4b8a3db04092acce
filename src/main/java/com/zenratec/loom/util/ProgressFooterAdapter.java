/*
 * Base RecyclerView adapter that appends a progress row after the content while the footer is
 * enabled. Its final overrides handle the footer and pass everything else to the abstract content
 * methods, so subclasses only describe their content items.
 */
package com.zenratec.loom.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenratec.loom.R;

public abstract class ProgressFooterAdapter extends RecyclerView.Adapter {

    private boolean footerEnabled = true;

    public void setFooterEnabled(boolean footerEnabled) {
        // The item count changes with this flag but nothing is notified here, so the caller has to
        // notify the adapter.
        this.footerEnabled = footerEnabled;
    }

    @Override
    public final int getItemViewType(int position) {
        // 1000 is the view type of the progress footer
        if (footerEnabled && position == getItemCount() - 1) {
            return 1000;
        } else {
            return getContentViewType(position);
        }
    }

    @Override
    public final int getItemCount() {
        return footerEnabled ? getContentCount() + 1 : getContentCount();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Content view types must not use 1000, or their rows would get a progress holder.
            case 1000:
                View progressView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_progress_bar, parent, false);
                holder = new ProgressViewHolder(progressView);
                break;
            default:
                holder = onCreateContentViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content positions match adapter positions because the footer is always the last row.
        if (!(holder instanceof ProgressViewHolder)) onBindContentViewHolder(holder, position);
    }

    public abstract int getContentViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentCount();

    private class ProgressViewHolder extends RecyclerView.ViewHolder {

        private ProgressViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {

        }
    }
}
