/*
 * Shows a list of LocationCodeModel entries as RecyclerView rows, each with a location image,
 * short name, description, date range and a date colour. The constructor reads two dimension
 * resources once and builds one shared ImageTransform, so every row loads its picture at the same
 * square size through the same transform. onCreateViewHolder and onBindViewHolder only delegate to
 * the public inflateViewHolder and bindItemViewHolder, which do the work. The list passed in is held
 * by reference, so changes the caller makes to it appear only after the adapter is notified.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.LocationCodeModel;
import com.zenratec.loom.util.transform.ImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CodeListAdapter extends RecyclerView.Adapter<CodeListAdapter.LocationCodeViewHolder> {

    // region Private fields
    private Context mContext;
    private List<LocationCodeModel> locationCodes;
    /**
     * Side length in pixels for every image request; Picasso's resize uses it for both width and
     * height, so each thumbnail comes out square.
     */
    private final int imageSize;
    private ImageTransform imageTransform;
    // endregion

    public CodeListAdapter(Context context, List<LocationCodeModel> locationCodes) {
        mContext = context;
        imageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.iv_sharing);
        // A single transform instance is shared by every row and every fallback load, sized from
        // the default_size dimension.
        imageTransform = new ImageTransform(context, mContext.getResources().getDimensionPixelOffset(R.dimen.default_size), 0);
        this.locationCodes = locationCodes;
    }


    @Override
    public LocationCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LocationCodeViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return locationCodes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public LocationCodeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_code_info, parent, false);

        return new LocationCodeViewHolder(v);
    }

    public void bindItemViewHolder(final LocationCodeViewHolder holder, final int position) {
        // A null entry is allowed; the whole block is then skipped and the row keeps whatever the
        // recycled holder showed before.
        LocationCodeModel locationCode = locationCodes.get(position);

        if (locationCode != null) {
            if (locationCode.getLocation() != null && locationCode.getLocation().getImages() != null && locationCode.getLocation().getImages().getSmallImage() != null) {
                // The remote load goes through the same resize and transform as the fallback; if
                // it fails, onError loads the bundled default_town drawable instead, so a failed
                // download still ends with an image in the row.
                Picasso.with(mContext).load(Uri.parse(locationCode.getLocation().getImages().getSmallImage())).resize(imageSize, imageSize).transform(imageTransform).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // Fall back to the default town image
                        Picasso.with(mContext).load(R.drawable.default_town).resize(imageSize, imageSize).transform(imageTransform).into(holder.imageView);
                    }
                });
            } else {
                // Rows without image data go straight to the default image, which also replaces
                // any picture left over from a recycled row.
                Picasso.with(mContext).load(R.drawable.default_town).resize(imageSize, imageSize).transform(imageTransform).into(holder.imageView);
            }

            if (locationCode.getLocation() != null && locationCode.getLocation().getShortName() != null) {
                holder.nameView.setText(locationCode.getLocation().getShortName());
            } else {
                // Empty text is set explicitly because holders are reused; without it a recycled
                // row would keep the previous item's name.
                holder.nameView.setText("");
            }

            if (locationCode.getLocation() != null && locationCode.getLocation().getShortName() != null) {
                holder.descView.setText(locationCode.getLocation().getFullName());
            } else {
                holder.descView.setText("");
            }

            if (locationCode.getStartDate() != null && locationCode.getEndDate() != null) {
                // Both dates are formatted as "dd MMM" and joined with a hyphen, so a start of 3
                // May and an end of 7 May gives "03 May-07 May".
                holder.dateView.setText(AppUtils.formatDate(locationCode.getStartDate(), "dd MMM").concat("-").concat(AppUtils.formatDate(locationCode.getEndDate(), "dd MMM")));
            } else {
                holder.dateView.setText("");
            }

            // Any non-empty intersection list turns the date red; otherwise the colour is reset to
            // date_sharing, which also removes red carried over from a recycled row.
            if (locationCode.getIntersection() != null && locationCode.getIntersection().size() >= 1)
                holder.dateView.setTextColor(Color.RED);
            else
                holder.dateView.setTextColor(ContextCompat.getColor(mContext, R.color.date_sharing));
        }

    }

    /**
     * Looks up the four child views of item_code_info once per holder, so binding a recycled row
     * needs no further findViewById calls.
     */
    protected class LocationCodeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        TextView descView;
        TextView dateView;

        protected LocationCodeViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_itinerary);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_itinerary);
            descView = (TextView) itemView.findViewById(R.id.tv_desc_ititnerary);
            dateView = (TextView) itemView.findViewById(R.id.tv_date_itinerary);
        }
    }
}
