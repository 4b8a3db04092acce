/*
 * Shows city search results as list rows and fetches further pages as the list nears its end.
 * getView reuses rows through a view holder and binds each city's image and names, and the row
 * four from the end starts a LoomService sync for the current query. SearchResultCallbackCopy adds
 * the reply to the shared list, sets searchQuery to the next-page value and refreshes the list.
 * While paging is on, the last row is a loading footer, and ResetErrorRunnableCopy turns its
 * spinner into error text after 2000 ms.
 */
package com.zenratec.loom.ui.adapter2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.util.entity.CollectionSearchCity;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.transform.ImageTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CitySearchAdapterCopy extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;

    /**
     * The search callback adds to this list in place, so the caller's list also gains the new
     * cities.
     */
    private List<LocationItineraryItem> cities;
    /**
     * Query for the next page; null switches off both the prefetch and the loading footer.
     */
    private String searchQuery;

    /**
     * Query for which the footer spinner was already shown; a later footer for the same query
     * shows the error text instead.
     */
    private String lastLoadingQuery;
    /**
     * Row that last started a request, or -1; it keeps that row from requesting again until a
     * reply resets it.
     */
    private int lastLoadPosition = -1;

    private final int width;
    private final int height;
    private final ImageTransform imageTransform;

    /**
     * The context must be an AppCompatActivity, as getView casts it to obtain its inflater.
     */
    public CitySearchAdapterCopy(@NonNull Context context, List<LocationItineraryItem> cities) {
        this.mContext = context;
        this.cities = cities;
        this.width = context.getResources().getDimensionPixelSize(R.dimen.ic_select_city_width);
        this.height = context.getResources().getDimensionPixelSize(R.dimen.ic_select_city_height);
        this.imageTransform = new ImageTransform(mContext, context.getResources()
                .getDimensionPixelSize(R.dimen.half_size), 0);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public LocationItineraryItem getCity(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolderCopy holder;

        if (view == null) {
            holder = new ViewHolderCopy();
            view = ((AppCompatActivity)mContext).getLayoutInflater()
                    .inflate(R.layout.item_select_city, viewGroup, false);

            //find item views
            holder.cityImage = (ImageView) view.findViewById(R.id.iv_city);
            holder.dateText =(TextView) view.findViewById(R.id.tv_date);
            holder.countryText = (TextView) view.findViewById(R.id.tv_country);
            holder.loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);
            holder.connectionError = (TextView) view.findViewById(R.id.tv_check_connection);
            holder.contextProgress = (ProgressBar) view.findViewById(R.id.pb_load_context);
            holder.containerView = (LinearLayout) view.findViewById(R.id.ll_container);

            view.setTag(holder);
        } else {
            //recycle view holder
            holder = (ViewHolderCopy) view.getTag();
        }

        //request the next page shortly before the end of the list
        if (searchQuery != null && position == getCount() - 4 && lastLoadPosition != position) {
            // For example, with 20 cities row 16 starts a single request; drawing row 16 again
            // before the list changes starts nothing more.
            lastLoadPosition = position;
            // The callback keeps this query so its reply is discarded if setSearchQuery changes
            // the query meanwhile.
            LoomService.startSimpleSync(mContext, new SearchResultCallbackCopy(searchQuery), searchQuery, 13);
        }

        // While paging is on and this row did not start the request itself, the last row is drawn
        // as a footer instead of its city.
        if (searchQuery != null && position == getCount() - 1 && lastLoadPosition != position) {
            holder.loadProgress.setVisibility(View.VISIBLE);
            if (lastLoadingQuery != null && lastLoadingQuery.equals(searchQuery)){
                holder.connectionError.setVisibility(View.VISIBLE);
                holder.contextProgress.setVisibility(View.INVISIBLE);
            } else {
                lastLoadingQuery = searchQuery;
                holder.connectionError.setVisibility(View.GONE);
                holder.contextProgress.setVisibility(View.VISIBLE);
                //hide progress if can't load
                if (mHandler == null) mHandler = new Handler();
                // After 2000 ms the runnable shows the error text only if this holder's spinner is
                // still visible; a row rebound meanwhile has it GONE.
                mHandler.postDelayed(ResetErrorRunnableCopy.create(holder), 2000);
            }
            holder.containerView.setVisibility(View.GONE);
            // Leaving before bindView means the footer row never gets the last city's image and
            // names.
            return view;
        } else {
            // A recycled view may have been a footer, so its container and indicators are restored
            // before binding.
            holder.containerView.setVisibility(View.VISIBLE);
            holder.contextProgress.setVisibility(View.GONE);
            holder.connectionError.setVisibility(View.GONE);
        }

        bindView(holder, position);
        return view;
    }

   private void bindView(final ViewHolderCopy holder, int position) {

       holder.loadProgress.setVisibility(View.VISIBLE);

        if (getCity(position).getImages() != null
                && getCity(position).getImages().getSmallImage() != null) {
            Picasso.with(mContext)
                    .load(Uri.parse(getCity(position).getImages().getSmallImage()))
                    .resize(width, height)
                    .transform(imageTransform)
                    .into(holder.cityImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.loadProgress.setVisibility(View.GONE);
                            holder.connectionError.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            // A failed download falls back to the bundled default_town drawable.
                            Picasso.with(mContext)
                                    .load(R.drawable.default_town)
                                    .resize(width, height)
                                    .transform(imageTransform)
                                    .into(holder.cityImage);
                            holder.loadProgress.setVisibility(View.GONE);
                            holder.connectionError.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.default_town)
                    .resize(width, height)
                    .transform(imageTransform)
                    .into(holder.cityImage);
           holder.loadProgress.setVisibility(View.GONE);
            holder.connectionError.setVisibility(View.GONE);
        }

        // A null name leaves the TextView untouched, so a recycled row keeps the previous city's
        // text.
        if (getCity(position).getShortName() != null)
            holder.dateText.setText(getCity(position).getShortName());

        if (getCity(position).getFullName() != null)
            holder.countryText.setText(getCity(position).getFullName());
    }

    public void setSearchQuery(String request){
        searchQuery = request;
    }

    private class SearchResultCallbackCopy implements Handler.Callback {

        private final String requestQuery;

        private SearchResultCallbackCopy(String requestQuery) {
            this.requestQuery = requestQuery;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 111: {
                    Bundle data = msg.getData();

                    if (data != null) {
                        CollectionSearchCity result = data.getParcelable("CITY_SEARCH");
                        // Replies for a query that is no longer current are discarded.
                        if (result != null && requestQuery.equals(searchQuery)){
                            // The next value becomes the query for the following page; null ends
                            // paging.
                            searchQuery = result.getNext();
                            if (result.getResults() != null) {
                                cities.addAll(result.getResults());
                                notifyDataSetChanged();
                            }
                        }
                    }
                } break;
                case 204: {
                    ErrorNotifier.getInstance().showError(mContext);
                } break;
                // Any other code clears lastLoadPosition so the prefetch row can request again.
                default: { lastLoadPosition = -1; } break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    }

    /**
     * Holds a row's child views, which are found once per inflated item and saved as its tag.
     */
    class ViewHolderCopy {
        ImageView cityImage;
        TextView dateText;
        TextView countryText;
        ProgressBar loadProgress;
        ProgressBar contextProgress;
        TextView connectionError;
        LinearLayout containerView;

        private ViewHolderCopy() {}
    }
}
