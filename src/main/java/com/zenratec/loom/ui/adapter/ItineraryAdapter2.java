/*
 * Shows ItineraryItem entries as RecyclerView rows with a short name, description and date range,
 * using the item_context_sharing layout. The framework callbacks delegate to the public
 * inflateViewHolder and bindItemViewHolder. The list is held by reference, so getItemCount and get
 * always read the caller's current contents.
 */
package com.zenratec.loom.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.util.List;

public class ItineraryAdapter2 extends RecyclerView.Adapter<ItineraryAdapter2.ItineraryViewHolder> {
    // region Private fields
    private static final String LOG_TAG = ItineraryAdapter.class.getSimpleName();

    private List<ItineraryItem> items;
    // endregion

    public ItineraryAdapter2(List<ItineraryItem> items) {
        this.items = items;
    }

    @Override
    public ItineraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItineraryViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ItineraryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_context_sharing, parent, false);

        return new ItineraryViewHolder(v);
    }

    /**
     * Null items are tolerated because every check begins with item != null; such a row gets empty
     * name and description text.
     */
    public void bindItemViewHolder(ItineraryViewHolder holder, int position) {
        ItineraryItem item = items.get(position);

        // Missing fields are cleared to empty text, so a recycled holder never shows the previous
        // item's name or description.
        if (item != null && item.getLocation() != null && item.getLocation().getShortName() != null) {
            holder.nameView.setText(item.getLocation().getShortName());
        } else {
            holder.nameView.setText("");
        }

        if (item != null && item.getLocation() != null && item.getLocation().getShortName() != null) {
            holder.descView.setText(item.getLocation().getFullName());
        } else {
            holder.descView.setText("");
        }

        if (item != null && item.getStartDate() != null && item.getEndDate() != null) {
            // Uses the same "dd MMM" range format as the code list, e.g. "03 May-07 May"; when
            // there is no start date the date text is cleared.
            holder.dateView.setText(AppUtils.formatDate(item.getStartDate(), "dd MMM").concat("-").concat(AppUtils.formatDate(item.getEndDate(), "dd MMM")));
        } else {
            holder.dateView.setText("");
        }

    }

    /**
     * Caches the three text views once per holder; if an id is missing from the layout,
     * findViewById returns null and setText during binding throws.
     */
    protected class ItineraryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descView;
        TextView dateView;

        protected ItineraryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_itinerary);
            descView = (TextView) itemView.findViewById(R.id.tv_desc_ititnerary);
            dateView = (TextView) itemView.findViewById(R.id.tv_date_itinerary);
        }
    }
}
