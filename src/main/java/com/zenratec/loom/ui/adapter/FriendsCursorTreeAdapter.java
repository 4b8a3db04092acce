/*
 * Feeds an expandable list from a cursor: each group row is a friend with a name and an avatar,
 * and its children are that friend's itineraries, queried from the content provider by the group's
 * email. Group and child views keep their widgets in holders stored in the view tag, and the bind
 * methods fill them, with Picasso loading avatars and city images and falling back to bundled
 * drawables on failure. Screen-based sizes and the corner transform are computed once in the
 * constructor and shared by every child bind.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.provider.LoomProvider;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.transform.BlurredRoundedTransformation;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class FriendsCursorTreeAdapter extends CursorTreeAdapter {

	private Transformation transformation = new CircleTransformation();
	private final LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Padding units for child rows: halfSize on top and between rows, defaultSize on the sides and
	 * below the last child.
	 */
	private final int defaultSize;
	private final int halfSize;

	private int mWidth;
	/**
	 * Height for child city images; when it is zero, a bind replaces it with the
	 * icon_image_city_child dimension.
	 */
	private int cityImageHeight;

	private BlurredRoundedTransformation cornerTransform;

	/**
	 * The context must be an AppCompatActivity, since it is cast to Activity for the screen width
	 * and to AppCompatActivity for the screen height.
	 */
	public FriendsCursorTreeAdapter(Cursor cursor, @NonNull Context context) {
		super(cursor, context);
		mContext = context;
		mInflater = LayoutInflater.from(context);

		mWidth = AppUtils.getScreenWidth((Activity) context);
		halfSize = context.getResources().getDimensionPixelSize(R.dimen.half_size);
		defaultSize = context.getResources().getDimensionPixelSize(R.dimen.default_size);
		// A third of the screen height plus both padding sizes, truncated; for example a 1920 px
		// screen with sizes 48 and 24 gives 640 + 48 + 24 = 712.
		cityImageHeight = (int) (AppUtils.getScreenHeight((AppCompatActivity) context) / 3.0) + defaultSize + halfSize;

		// Built once and reused for every child image, so binds do not create a new transformation
		// each time.
		cornerTransform = new BlurredRoundedTransformation(mContext,
			mContext.getResources().getDimensionPixelSize(R.dimen.rounded_corner),
			mContext.getResources().getDimensionPixelSize(R.dimen.line_gradient_height_city)
		);
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Called for each group to obtain its child cursor; the children are all itinerary rows
		// whose TL_USER_EMAIL equals this friend's email.
		String email = groupCursor.getString(groupCursor.getColumnIndex("TL_USER_EMAIL"));

		String where = "TL_USER_EMAIL=?";
		// a missing email is bound as the text "null"
		return mContext.getContentResolver().query(LoomProvider.itineraryUri, null, where,
			new String[]{String.valueOf(email)}, null);
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean b, ViewGroup viewGroup) {
		View view = mInflater.inflate(R.layout.item_friends_group, viewGroup, false);

		GroupViewHolder holder = new GroupViewHolder();
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		holder.friendName = (TextView) view.findViewById(R.id.tv_friend_name);
		holder.cityName = (TextView) view.findViewById(R.id.tv_friend_city);
		holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		holder.indicator = (ImageView) view.findViewById(R.id.iv_indicator);
		holder.avatarProgress = (ProgressBar) view.findViewById(R.id.pb_avatar);
		holder.loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);

		view.setTag(holder);
		return view;
	}

	private class GroupViewHolder {
		LinearLayout contentLayout;
		TextView friendName;
		TextView cityName;
		ImageView avatar;
		ImageView indicator;
		ProgressBar avatarProgress;
		ProgressBar loadProgress;
	}

	@Override
	protected void bindGroupView(View view, Context context, final Cursor cursor, boolean b) {
		final GroupViewHolder holder = (GroupViewHolder) view.getTag();
		holder.loadProgress.setVisibility(ProgressBar.GONE);

		final String userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
		// A null name clears the text from the previous binding of this recycled view.
		if (userName != null) {
			holder.friendName.setText(userName);
		} else {
			holder.friendName.setText("");
		}

		final int size = mContext.getResources().getDimensionPixelSize(R.dimen.friends_image);
		final String avatarName = cursor.getString(cursor.getColumnIndex("USER_AVATAR"));
		// Avatar loads skip Picasso's memory cache, so each bind reads the avatar again rather
		// than reusing the in-memory copy.
		if (avatarName != null) {
			Picasso
				.with(mContext)
				.load(Uri.parse(avatarName))
				.resize(size, size)
				.centerInside()
				.transform(transformation)
				.skipMemoryCache()
				.into(holder.avatar, new Callback() {
					@Override
					public void onSuccess() {
						holder.avatarProgress.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onError() {
						holder.friendName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
						holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

						Picasso
							.with(mContext)
							.load(R.drawable.default_avatar)
							.resize(size, size)
							.centerInside()
							.transform(transformation)
							.skipMemoryCache()
							.into(holder.avatar);
						holder.avatarProgress.setVisibility(ProgressBar.GONE);
					}
				});
		} else {
			// Without an avatar URI the row gets black text and the default avatar at once with no
			// callback, so the progress bar can be hidden right away.
			holder.friendName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
			holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

			Picasso
				.with(mContext)
				.load(R.drawable.default_avatar)
				.resize(size, size)
				.into(holder.avatar);
			holder.avatarProgress.setVisibility(ProgressBar.GONE);
		}

		// Background and indicator are reset on every bind, so recycled group views do not keep
		// earlier state.
		view.setBackgroundResource(android.R.color.white);
		holder.indicator.setVisibility(ImageView.INVISIBLE);

	}

	private class ChildViewHolder {
		FrameLayout contentLayout;
		TextView cityName;
		TextView dateText;
		ImageView cityImage;
		TextView loadMoreText;
		ImageView addButton;
		ProgressBar loadProgress;
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean b, ViewGroup viewGroup) {
		View view = mInflater.inflate(R.layout.item_friends_child, viewGroup, false);

		ChildViewHolder holder = new ChildViewHolder();
		holder.contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
		holder.cityName = (TextView) view.findViewById(R.id.tv_city);
		holder.dateText = (TextView) view.findViewById(R.id.tv_date);
		holder.cityImage = (ImageView) view.findViewById(R.id.iv_city);
		holder.loadMoreText = (TextView) view.findViewById(R.id.tv_load_more);
		holder.addButton = (ImageView) view.findViewById(R.id.iv_add_itinerary);
		holder.loadProgress = (ProgressBar) view.findViewById(R.id.pb_load);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		final ChildViewHolder holder = (ChildViewHolder) view.getTag();

		holder.cityName.setText(cursor.getString(cursor.getColumnIndex("TL_SHOT_NAME")));

		Long dateStart = cursor.getLong(cursor.getColumnIndex("TL_START_DATE"));
		Long dateEnd = cursor.getLong(cursor.getColumnIndex("TL_END_DATE"));
		// Both dates must be non-zero, with zero standing for an unset date; otherwise the date
		// text is cleared.
		if (dateStart != 0 && dateEnd != 0) {
			// Both ends use the dd MMM yyyy pattern, joined by a single hyphen with no spaces.
			holder.dateText.setText(AppUtils.formatMillis(dateStart, "dd MMM yyyy")
				.concat("-").concat(AppUtils.formatMillis(dateEnd, "dd MMM yyyy")));
		} else {
			holder.dateText.setText("");
		}

		final String imagePath = cursor.getString(cursor.getColumnIndex("TL_BIG_IMAGE"));

		// The layout height is set only while the field is non-zero; when it is zero this bind
		// only stores the dimension fallback, which the resize below and later binds then use.
		if (cityImageHeight != 0) {
			holder.cityImage.getLayoutParams().height = cityImageHeight;
		} else cityImageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);

		// The remote image and the default_town fallback are both resized to full screen width by
		// the image height and given the shared corner transform, so placeholder rows keep the
		// same shape.
		if (imagePath != null) {
			Picasso
				.with(mContext)
				.load(Uri.parse(imagePath))
				.resize(mWidth, cityImageHeight)
				.transform(cornerTransform)
				.into(holder.cityImage, new Callback() {
					@Override
					public void onSuccess() {
						holder.loadProgress.setVisibility(ProgressBar.GONE);
					}

					@Override
					public void onError() {
						Picasso
							.with(mContext)
							.load(R.drawable.default_town)
							.resize(mWidth, cityImageHeight)
							.transform(cornerTransform)
							.into(holder.cityImage);
						holder.loadProgress.setVisibility(ProgressBar.GONE);
					}
				});
		} else {
			Picasso
				.with(mContext)
				.load(R.drawable.default_town)
				.resize(mWidth, cityImageHeight)
				.transform(cornerTransform)
				.into(holder.cityImage);
			holder.loadProgress.setVisibility(ProgressBar.GONE);
		}

		// The last child gets the bottom background and a full defaultSize bottom padding, closing
		// the group's card; earlier children use the middle background with halfSize below.
		if (isLastChild) {
			view.setBackgroundResource(R.drawable.bottom_select_background);
			view.setPadding(defaultSize, halfSize, defaultSize, defaultSize);
		} else {
			view.setBackgroundResource(R.drawable.middle_select_background);
			view.setPadding(defaultSize, halfSize, defaultSize, halfSize);
		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
}
