/*
 * Binds itinerary rows from a cursor to list items showing a city name, a date range and a
 * full-width city image. newView inflates a row and stores its widgets in a holder kept in the
 * view tag; bindView fills it from the cursor, picks text colours from the image path and loads
 * the image with Picasso, falling back to the default_town drawable.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ItineraryCursorAdapter extends CursorAdapter {

	private final LayoutInflater mInflater;

	private final Context mContext;

	private int mWidth;
	private int cityImageHeight;

	/**
	 * The context must be an Activity, as it is cast for the screen width.
	 */
	public ItineraryCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mWidth = AppUtils.getScreenWidth((Activity) context);
		// Integer division of the stored frame size, e.g. 1000 / 3 = 333; a frame size below 3
		// gives 0, which bindView replaces with the icon_image_city_child dimension.
		cityImageHeight = AppPreferences.getInstance(context).getFrameSize() / 3;
	}

	private class ItineraryViewHolder {
		FrameLayout contentLayout;
		TextView cityName;
		TextView dateText;
		ImageView cityImage;
		ImageView editButton;
		ProgressBar cityProgress;
		ProgressBar loadProgress;
		int position;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = mInflater.inflate(R.layout.item_itinarery_list, viewGroup, false);

		ItineraryViewHolder holder = new ItineraryViewHolder();
		holder.contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
		holder.cityImage = (ImageView) view.findViewById(R.id.iv_city);
		holder.editButton = (ImageView) view.findViewById(R.id.iv_edit);
		holder.cityName = (TextView) view.findViewById(R.id.tv_city);
		holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		holder.cityProgress = (ProgressBar) view.findViewById(R.id.pb_city_load);
		holder.loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);
		// Records the cursor row at inflation; bindView does not update it, so after recycling it
		// can differ from the row shown.
		holder.position = cursor.getPosition();

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ItineraryViewHolder holder = (ItineraryViewHolder) view.getTag();

		holder.cityName.setText(cursor.getString(cursor.getColumnIndex("TL_SHOT_NAME")));

		Long dateStart = cursor.getLong(cursor.getColumnIndex("TL_START_DATE"));
		Long dateEnd = cursor.getLong(cursor.getColumnIndex("TL_END_DATE"));
		// A zero timestamp marks an unset date; both must be set, otherwise the date text is
		// cleared so a recycled row does not keep an old range.
		if (dateStart != 0 && dateEnd != 0) {
			holder.dateText.setText(AppUtils.formatMillis(dateStart, "dd MMM yyyy")
				.concat("-").concat(AppUtils.formatMillis(dateEnd, "dd MMM yyyy")));
		} else {
			holder.dateText.setText("");
		}

		final String bigImage = cursor.getString(cursor.getColumnIndex("TL_BIG_IMAGE"));
		// The row-level progress bar is hidden on every bind; only cityProgress follows the image
		// load.
		holder.loadProgress.setVisibility(ProgressBar.GONE);

		if (cityImageHeight != 0) {
			holder.cityImage.getLayoutParams().height = cityImageHeight;
		} else cityImageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);

		if (bigImage != null) {
			// Paths under the default location prefix get black text and others get light text; a
			// failed load switches back to black because the default_town fallback is then shown.
			if (bigImage.startsWith("/static/location/default/")) {
				holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
				holder.dateText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			} else {
				holder.cityName.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
				holder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.text_select_match));
			}

			Picasso
				.with(mContext)
				.load(Uri.parse(bigImage))
				.resize(mWidth, cityImageHeight)
				.into(holder.cityImage, new Callback() {
					@Override
					public void onSuccess() {
						holder.cityProgress.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onError() {
						holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
						holder.dateText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

						Picasso
							.with(mContext)
							.load(R.drawable.default_town)
							.resize(mWidth, cityImageHeight)
							.into(holder.cityImage);
						holder.cityProgress.setVisibility(ProgressBar.GONE);
					}
				});
		} else {
			// Without an image path the default town is loaded at once with black text, so no
			// callback is needed and the progress is hidden right away.
			holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			holder.dateText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			Picasso
				.with(mContext)
				.load(R.drawable.default_town)
				.resize(mWidth, cityImageHeight)
				.into(holder.cityImage);
			holder.cityProgress.setVisibility(ProgressBar.GONE);
		}
	}
}
