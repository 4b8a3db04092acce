/*
 * Supplies a list of friends to an adapter-backed view, showing each as a circular avatar. getView
 * reuses rows through a holder stored in the view tag and hands the avatar to Picasso, which loads
 * the profile image and falls back to a system icon when there is none or the load fails.
 */
package com.zenratec.loom.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FriendMarkerAdapter extends BaseAdapter {

	private List<FriendItem> friends;
	private Transformation transformation = new CircleTransformation();

	private final Context mContext;

	public FriendMarkerAdapter(Context context, List<FriendItem> items) {
		mContext = context;
		friends = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the hosting view asks for no rows and getFriend is not
		// reached through getView.
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int i) {
		return getFriend(i);
	}

	public FriendItem getFriend(int i) {
		return friends.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {

		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final FriendViewHolder holder;
		// A recycled view already carries its holder in the tag, so inflation and view lookups
		// happen only for new rows.
		if (view == null) {
			holder = new FriendViewHolder();
			view = inflater.inflate(R.layout.marker_hlist_item, viewGroup, false);
			holder.avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (FriendViewHolder) view.getTag();
		}

		bindAvatar(holder, i);

		return view;
	}

	private class FriendViewHolder {
		TextView nameText;
		ImageView avatarImage;
	}

	private void bindAvatar(final FriendViewHolder holder, int position) {
		// Every branch resizes to the same square marker dimension and applies the shared circle
		// transform, so fallback icons match the size and shape of loaded avatars.
		if (getFriend(position).getProfileImage() != null) {
			Picasso
				.with(mContext).load(Uri.parse(getFriend(position).getProfileImage()))
				.resize(mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker),
					mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker))
				.centerInside()
				.transform(transformation)
				.into(holder.avatarImage, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						Picasso.with(mContext)
							.load(android.R.drawable.sym_call_incoming)
							.resize(mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker),
								mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker))
							.centerInside()
							.transform(transformation)
							.into(holder.avatarImage);
					}
				});
		} else {
			Picasso.with(mContext)
				.load(android.R.drawable.sym_call_incoming)
				.resize(mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker),
					mContext.getResources().getDimensionPixelSize(R.dimen.friends_image_marker))
				.centerInside()
				.transform(transformation)
				.into(holder.avatarImage);
		}
	}
}
