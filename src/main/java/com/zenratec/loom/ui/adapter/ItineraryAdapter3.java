/*
 * Backs a list of itineraries that pages in more entries from the service as the user scrolls.
 * getCount reports one extra footer row while a next-page token exists; getView binds normal rows
 * through bindView and turns the footer into a loading or connection-error indicator. A page load
 * starts when the row four from the end is bound, or through sendRequest, and
 * ItineraryResponseHandler appends the returned page, replaces the token and refreshes the list.
 * The Context must be an AppCompatActivity, as the constructor and getView cast it; row clicks
 * open a detail fragment only for a BaseActivity.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.fragment.create_itinerary.ItineraryDetalsFragment;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.transform.BlurredRoundedTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter for list
 */
public class ItineraryAdapter3 extends BaseAdapter {

	private List<ItineraryItem> itineraries;
	private Context mContext;
	private int mWidth;
	private BlurredRoundedTransformation gradientTransformation;
	/**
	 * Null when no further page exists; while it is set, getCount adds the footer row.
	 */
	private String nextPageToken;
	private int iconHeight;
	private Handler mHandler;
	/**
	 * Position that last started a page load, so rebinding that same row does not send a second
	 * request; the response handler resets it to -1 on an unhandled message code.
	 */
	private int lastRequestedPosition;
	/**
	 * Token the footer last began waiting on; showing the footer again with that same token
	 * switches it to the connection error.
	 */
	private String lastRequestedToken;

	@Override
	public Object getItem(int position) {
		return getItineraryItem(position);
	}

	public ItineraryAdapter3(Context context,
							 List<ItineraryItem> itineraries, String next) {
		this.mContext = context;
		this.itineraries = itineraries;
		nextPageToken = next;
		mWidth = AppUtils.getScreenWidth((Activity) context);
		// The image height is a third of the stored frame size, truncated; for example a frame
		// size of 1000 gives 333.
		iconHeight = (int) (AppPreferences.getInstance(context).getFrameSize() / 3.0);
	}

	@Override
	public int getCount() {
		// Built lazily here because getView calls getCount before reaching bindView, so the
		// transformation exists before any image load uses it.
		if(mContext != null && gradientTransformation == null){
			gradientTransformation = new BlurredRoundedTransformation(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.rounded_corner),
					mContext.getResources().getDimensionPixelSize(R.dimen.line_gradient_height_city));
		}

		// For example 20 items with a token give 21 rows, the footer being position 20.
		return nextPageToken != null ? itineraries.size() + 1 : itineraries.size();
	}

	public ItineraryItem getItineraryItem(int pos) {
		return itineraries.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ItineraryViewHolder holder;
		if (convertView == null) {
			holder = new ItineraryViewHolder();
			convertView = ((AppCompatActivity)mContext).getLayoutInflater().inflate(R.layout.item_itinarery_list,
					parent, false);
			holder.contentLayout = (FrameLayout) convertView.findViewById(R.id.fl_content);
			holder.cityImageView = (ImageView) convertView.findViewById(R.id.iv_city);
			holder.editImageView = (ImageView) convertView.findViewById(R.id.iv_edit);
			holder.blurImageView = (ImageView) convertView.findViewById(R.id.iv_blur);
			holder.cityNameView = (TextView) convertView.findViewById(R.id.tv_city);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.connectionErrorView = (TextView) convertView.findViewById(R.id.tv_check_connection);
			holder.cityLoadingView = (ProgressBar) convertView.findViewById(R.id.pb_city_load);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_load);
			convertView.setTag(holder);
		} else {
			holder = (ItineraryViewHolder) convertView.getTag();
		}

		// A new listener is set on every bind so it captures the current position; a recycled view
		// would otherwise open the item it was first bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size check keeps clicks on the footer row from reaching getItineraryItem
				// past the end of the list.
				if(mContext instanceof BaseActivity && position < itineraries.size() && getItineraryItem(position).getLocation() != null){

					FragmentNavigator.with((BaseActivity) mContext).showFragment(ItineraryDetalsFragment.newInstance(getItineraryItem(position).getLocation(),getItineraryItem(position)), true);
					((BaseActivity) mContext).setTitle("Itinerary");
				}
			}
		});

		// подгрузка следующей страницы с сервера
		// при скроллинге до четырех элементом к концу списка
		if (nextPageToken != null && (position == getCount() - 4)
				&& (lastRequestedPosition != position)) {
			// With 20 items plus the footer, getCount is 21 and the load starts at position 17,
			// well before the user reaches the end.
			lastRequestedPosition = position;
			LoomService.startSimpleSync(mContext,
					new ItineraryResponseHandler(), nextPageToken, 12);
		}

		final int pad = mContext.getResources().getDimensionPixelSize(R.dimen.half_size);
		// Only the last row gets bottom padding, so spacing stays even between rows and below the
		// final one.
		if(getCount() - 1 == position){
			convertView.setPadding(pad, pad, pad, pad);
		} else {
			convertView.setPadding(pad, pad, pad, 0);
		}


		// подгрузка следующей страницы с сервера
		// при скроллинге до последнего элемента в списке
		// добавление ProgressBar view в список в конец
		if (nextPageToken != null && (position == getCount() - 1)) {
			// This is the footer row at position itineraries.size(); no item exists there, so its
			// content is hidden and bindView is skipped.
			holder.progressBar.setVisibility(View.VISIBLE);
			// добавляем View имитацию последнего элемента списка с
			// ProgressBar. Состояние ProgeressBar зависит от того,
			// имеется ли связь или нет
			if(lastRequestedToken != null && lastRequestedToken.equals(nextPageToken)){

				// The footer is showing again for a token it already waited on, so the earlier
				// load is treated as failed and the error text replaces the spinner.
				holder.connectionErrorView.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} else {
				// Remembering the token makes the next showing of the footer with it go to the
				// error branch above.
				lastRequestedToken = nextPageToken;
				holder.connectionErrorView.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// One Handler is created on first use and reused for every later timeout.
				if(mHandler == null){
					mHandler = new Handler();
				}
				final ItineraryViewHolder holderCopy = holder;
				// After 2000 ms, if the spinner is still visible, the row gives up waiting and
				// shows the connection error instead.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(holderCopy.progressBar.getVisibility() == View.VISIBLE){
							holderCopy.connectionErrorView.setVisibility(View.VISIBLE);
							holderCopy.progressBar.setVisibility(View.INVISIBLE);
						}

					}
				}, 2000);
			}

			holder.contentLayout.setVisibility(View.GONE);
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			// A recycled footer view may still show its spinner or error text, so both are cleared
			// before an item is bound.
			holder.progressBar.setVisibility(View.GONE);
			holder.connectionErrorView.setVisibility(View.GONE);

			bindView(holder, position);
		}


		return convertView;
	}

	/**
	 * Fills a normal row with name and date text, picks text colors by image source, and loads the
	 * city image with Picasso at screen width by iconHeight, falling back to the default town
	 * drawable when the item has no big image or the load fails.
	 */
	private void bindView(final ItineraryViewHolder holder, final int position) {
		if (getItineraryItem(position).getLocation() != null && getItineraryItem(position).getLocation().getShortName() != null){
			holder.cityNameView.setText(getItineraryItem(position).getLocation().getShortName());
		} else {
			holder.cityNameView.setText("");
		}

		if (getItineraryItem(position).getStartDate() != null && getItineraryItem(position).getEndDate() != null){
			// Both dates use the dd MMM yyyy pattern and are joined by a hyphen with no spaces
			// around it.
			holder.dateView.setText(AppUtils
					.formatDate(getItineraryItem(position).getStartDate(),"dd MMM yyyy")
					.concat("-")
					.concat(AppUtils
							.formatDate(
									getItineraryItem(position).getEndDate(),
									"dd MMM yyyy")));
		} else {
			holder.dateView.setText("");
		}


		// The city spinner stays visible until a Picasso callback or the fallback branch hides it.
		holder.cityLoadingView.setVisibility(View.VISIBLE);
		// A zero height is replaced from the dimension resource, which then takes effect on the
		// image layout from the next bind on.
		if(iconHeight != 0){
			holder.cityImageView.getLayoutParams().height = iconHeight;
		} else {
			iconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);
		}

		if (getItineraryItem(position).getLocation() != null && getItineraryItem(position).getLocation().getImages() != null && getItineraryItem(position).getLocation().getImages().getBigImage() != null) {
			// default location images get dark text
			if(getItineraryItem(position).getLocation().getImages().getBigImage().startsWith("/static/location/default/")){
				holder.cityNameView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
				holder.dateView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			} else {
				holder.cityNameView.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
				holder.dateView.setTextColor(ContextCompat.getColor(mContext, R.color.text_select_match));
			}

			Picasso.with(mContext)
					.load(Uri.parse(getItineraryItem(position).getLocation().getImages().getBigImage()))
					.resize(mWidth, iconHeight)
					.centerInside()
					.transform(gradientTransformation)
					.into(holder.cityImageView, new Callback() {
						@Override
						public void onSuccess() {
							holder.cityLoadingView.setVisibility(View.GONE);
							holder.connectionErrorView.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							// The fallback uses the default town drawable, so the text switches to
							// black as it does for default location images.
							holder.cityNameView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
							holder.dateView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
							Picasso.with(mContext).load(R.drawable.default_town).resize(mWidth, iconHeight).centerInside().transform(gradientTransformation)
									.into(holder.cityImageView);
							holder.cityLoadingView.setVisibility(View.GONE);
							holder.connectionErrorView.setVisibility(View.GONE);
						}
					});
		} else {
			holder.cityNameView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			holder.dateView.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			Picasso.with(mContext).load(R.drawable.default_town).resize(mWidth, iconHeight).centerInside().transform(gradientTransformation)
					.into(holder.cityImageView);
			holder.cityLoadingView.setVisibility(View.GONE);
			holder.connectionErrorView.setVisibility(View.GONE);
		}
	}

	private class ItineraryViewHolder {
		FrameLayout contentLayout;
		ImageView cityImageView;
		ImageView editImageView;
		ImageView blurImageView;
		TextView cityNameView;
		TextView dateView;
		TextView connectionErrorView;
		ProgressBar cityLoadingView;
		ProgressBar progressBar;
	}

	private class ItineraryResponseHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {

			// Code 110 carries the next page in a bundle under YOUR_ITINERARY; 204 shows a server
			// error; any other code shows a generic error and clears lastRequestedPosition so the
			// prefetch row can request again.
			switch (msg.what) {
				case 110:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						ItineraryCollection collection = bundle
								.getParcelable("YOUR_ITINERARY");
						if (collection != null) {
							// The token is replaced even when the results are absent; a null next
							// drops the footer row from getCount.
							nextPageToken = collection.getNext();
							if (collection.getResults() != null) {
								itineraries.addAll(collection.getResults());
								notifyDataSetChanged();
							}
						}
					}
					break;
				case 204:
					ErrorNotifier.getInstance().showServerError(mContext);
					break;
				default:
					lastRequestedPosition = -1;
					ErrorNotifier.getInstance().showError(mContext,5);
					break;
			}
			return false;
		}
	};

	/**
	 * Lets the owner request the next page directly; it does nothing without a token or network,
	 * and unlike the scroll trigger it does not check lastRequestedPosition.
	 */
	public void sendRequest(){
		if(nextPageToken != null){
			if(AppUtils.isNetworkAvailable(mContext))
				LoomService.startSimpleSync(mContext,
					new ItineraryResponseHandler(), nextPageToken, 12);
		}
	}

}
