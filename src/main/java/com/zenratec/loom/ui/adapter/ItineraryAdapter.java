/*
 * Lists itineraries in a BaseAdapter, with each row showing a city image, the location's names, a
 * date range and a sharing checkbox. getView reuses rows through a tagged view holder and hands
 * each one to bindView, which loads images with Picasso and sets a click listener for that
 * position. A checkbox click goes through ItineraryCheckListener to onCheckToggled, which flips
 * the item's active flag. updateSharing then filters the active items into one list with
 * ItineraryCheckedMapper and delivers it through ItineraryListConsumer to onItemsLoaded, which
 * shows or hides the share control on the hosting SharingActivity. The list passed to the
 * constructor is held by reference, and its items are changed in place.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.SharingActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.transform.ImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItineraryAdapter extends BaseAdapter {

    /**
     * The context is cast to AppCompatActivity to inflate rows and to SharingActivity to toggle
     * the share control, so it must be an activity of both kinds or the cast throws
     * ClassCastException.
     */
    private Context mContext;
    private List<ItineraryItem> itineraries;
    /**
     * Width and height both come from the iv_sharing dimension, so every image, including the
     * fallback, is resized to the same square.
     */
    private final int width;
    private final int height;
    /**
     * A single transformation instance is shared by every Picasso request this adapter makes.
     */
    private final ImageTransform avatarTransform;

    public ItineraryAdapter(Context context, List<ItineraryItem> itineraries) {
        this.mContext = context;
        this.width = context.getResources().getDimensionPixelSize(R.dimen.iv_sharing);
        this.height = mContext.getResources().getDimensionPixelSize(R.dimen.iv_sharing);
        this.avatarTransform = new ImageTransform(mContext,
                mContext.getResources().getDimensionPixelSize(R.dimen.half_size), 0);
        this.itineraries = itineraries;
    }

    @Override
    public int getCount() {
        return itineraries.size();
    }

    public ItineraryItem getItineraryItem(int position) {
        return itineraries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getItineraryItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItineraryViewHolder holder;

        // No recycled row is available here, so a new one is inflated with attachToRoot false (the
        // list attaches it), and its child views are cached in a holder stored as the tag.
        // Recycled rows just read the holder back.
        if (convertView == null) {
            holder = new ItineraryViewHolder();
            convertView = ((AppCompatActivity) mContext)
                    .getLayoutInflater()
                    .inflate(R.layout.item_sharing_itinerary, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_itinerary_sharing);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_itinerary);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name_itinerary);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc_ititnerary);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date_itinerary);
            convertView.setTag(holder);
        } else {
            holder = (ItineraryViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    /**
     * Every view is rebound on each call, including text cleared to the empty string, because a
     * recycled row still shows the previous item's content.
     */
    private void bindView(int position, final ItineraryViewHolder holder) {
        // The city image is loaded only when the whole item/location/images/url chain is non-null;
        // otherwise the default town image is shown.
        if (getItineraryItem(position) != null
                && getItineraryItem(position).getLocation() != null
                && getItineraryItem(position).getLocation().getImages() != null
                && getItineraryItem(position).getLocation().getImages().getSmallImage() != null) {

            // If the remote load fails, onError puts in the same default town image with the same
            // size and transform.
            Picasso.with(mContext)
                    .load(Uri.parse(getItineraryItem(position).getLocation().getImages().getSmallImage()))
                    .resize(width, height)
                    .transform(avatarTransform)
                    .into(holder.imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                    .load(R.drawable.default_town)
                                    .resize(width, height)
                                    .transform(avatarTransform)
                                    .into(holder.imageView);
                        }
                    });
        } else
            Picasso.with(mContext)
                    .load(R.drawable.default_town)
                    .resize(width, height)
                    .transform(avatarTransform)
                    .into(holder.imageView);

        // The name falls back to the empty string when the item, its location or the short name is
        // null.
        if (getItineraryItem(position) != null
                && getItineraryItem(position).getLocation() != null
                && getItineraryItem(position).getLocation().getShortName() != null) {
            holder.nameView.setText(getItineraryItem(position).getLocation().getShortName());
        } else holder.nameView.setText("");

        // Shows the location's full name under the same null checks used for the name above.
        if (getItineraryItem(position) != null
                && getItineraryItem(position).getLocation() != null
                && getItineraryItem(position).getLocation().getShortName() != null) {
            holder.descView.setText(getItineraryItem(position)
                    .getLocation()
                    .getFullName());
        } else holder.descView.setText("");

        // When there is no start date, dateView is cleared.
        // Output looks like "03 May-07 May".
        if (getItineraryItem(position) != null
                && getItineraryItem(position).getStartDate() != null
                && getItineraryItem(position).getEndDate() != null) {
            // Both ends go through AppUtils.formatDate with the pattern "dd MMM" and are joined by
            // a bare hyphen. A missing end date also clears the field.
            holder.dateView.setText(AppUtils.formatDate(getItineraryItem(position).getStartDate(),
                    "dd MMM").concat("-")
                    .concat(AppUtils.formatDate(getItineraryItem(position).getEndDate(), "dd MMM")));
        } else holder.dateView.setText("");

        holder.checkBox.setChecked(getItineraryItem(position).isActive());

        // A new listener is set on every bind, so a recycled checkbox reports the position it
        // currently shows rather than the one it was inflated for.
        holder.checkBox.setOnClickListener(ItineraryCheckListener.create(this, position));
    }

    /**
     * Toggles the model flag instead of reading the checkbox's checked state, then rebuilds the
     * selection from the whole list. For example, an active item becomes inactive and drops out of
     * the list that updateSharing builds.
     */
    void onCheckToggled(int position, View clicked) {
        boolean checked = getItineraryItem(position).isActive();
        getItineraryItem(position).setActive(!checked);
        updateSharing();
    }

    // collects the checked itineraries off the main thread and reports them back on it
    private void updateSharing() {
        // toList emits one list after the source completes, so onItemsLoaded runs once per toggle.
        // The last observeOn puts that call on the Android main thread, where the visibility
        // change must happen.
        rx.Observable.from(itineraries)
                .filter(ItineraryCheckedMapper.getInstance())
                .toList()
                .observeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ItineraryListConsumer.create(this));

    }

    /**
     * Receives a raw List from the Rx consumer. A null or empty list hides the share control with
     * GONE, and any active item shows it; for example, two active items give size 2 and VISIBLE.
     */
    void onItemsLoaded(List itineraries) {
        if (itineraries != null && itineraries.size() > 0) {
            ((SharingActivity) mContext).setShareVisibility(View.VISIBLE);
        } else {
            ((SharingActivity) mContext).setShareVisibility(View.GONE);
        }
    }

    /**
     * Caches a row's child views so that a recycled row skips repeated findViewById lookups.
     */
    private class ItineraryViewHolder {
        CheckBox checkBox;
        ImageView imageView;
        TextView nameView;
        TextView descView;
        TextView dateView;
    }
}
