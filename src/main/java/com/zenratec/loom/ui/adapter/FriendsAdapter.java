/*
 * Supplies rows of friends for an adapter-backed list, each showing a full name and a circular
 * avatar loaded with Picasso. getView reuses recycled row views through a holder stored in the
 * view's tag and hands the filling to bindView. A missing or failed profile image falls back to
 * the default avatar drawable, and every branch ends by hiding the row's spinner.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

class FriendsAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * One circle transformation instance is shared by every image load in this adapter, including
	 * the fallback loads.
	 */
	private  Transformation transformation = new CircleTransformation();
	private List<FriendItem> friends;

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	/**
	 * The list is kept by reference, so later changes to it appear once the owner calls
	 * notifyDataSetChanged; a null list makes the adapter report zero rows.
	 */
	FriendsAdapter(Context context, List<FriendItem> friends) {
		this.mContext = context;
		this.friends = friends;
	}

	@Override
	public int getCount() {
		return friends == null? 0 : friends.size();
	}

	/**
	 * The position must lie within the list, since List.get throws for an out-of-range index.
	 */
	public FriendItem getFriend(int pos) {
		return friends.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FriendViewHolder holder;
		// A fresh row is inflated and its child views are looked up once; recycled rows get the
		// same holder back from their tag.
		if (convertView == null) {
			holder = new FriendViewHolder();
			convertView = inflater.inflate(
					R.layout.item_matches_hlistview_child, parent, false);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_load);

			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		bindView(holder, position);
		return convertView;
	}

	private void bindView(final FriendViewHolder holder, int position) {
		// The name is set only when both parts exist; otherwise the row's name is cleared.
		if ( getFriend(position).getFirstName() != null && getFriend(position).getLastName() != null){
			holder.nameView.setText(getFriend(position).getFirstName()
					.concat(" ").concat(getFriend(position).getLastName()));
		} else {
			holder.nameView.setText("");
		}
		// Avatars are resized to a square of the friends_image dimension before cropping and the
		// circle transformation.
		int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.friends_image);

		if(getFriend(position).getProfileImage() != null){
			Picasso.with(mContext).load(Uri.parse(getFriend(position).getProfileImage())).resize(imageSize, imageSize).centerCrop().transform(transformation)
					.into(holder.avatarView, new Callback() {
						@Override
						public void onSuccess() {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							// A failed URL load falls back to the default avatar, still
							// center-cropped and circled, and the spinner is hidden either way.
							Picasso.with(mContext).load(R.drawable.default_avatar).resize(imageSize, imageSize).centerCrop().transform(transformation)
									.into(holder.avatarView);
							holder.progressBar.setVisibility(View.GONE);
						}
					});
		} else {
			// Without a profile image the default avatar uses centerInside rather than centerCrop,
			// and the spinner is hidden at once since no network load runs.
			Picasso.with(mContext).load(R.drawable.default_avatar).resize(imageSize, imageSize).centerInside().transform(transformation)
					.into(holder.avatarView);
			holder.progressBar.setVisibility(View.GONE);
		}
	}

	private class FriendViewHolder {
		TextView nameView;
		ImageView avatarView;
		ProgressBar progressBar;
	}
}
