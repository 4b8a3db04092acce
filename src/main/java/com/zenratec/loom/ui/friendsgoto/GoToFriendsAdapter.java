/*
 * Shows a list of FriendItem entries. Each row has a circular avatar, a first name and, when the
 * entry's sort index is above 1, a count followed by the itineraries label. getView reuses rows
 * through a holder on the tag. bindItem sets the texts, labels the current user as "me" and drives
 * a progress bar that is visible only while a remote avatar is loading. The adapter works directly
 * on the list it was given and offers no filtering.
 */
package com.zenratec.loom.ui.friendsgoto;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class GoToFriendsAdapter extends BaseAdapter {

    @Override
    public Object getItem(int i) {
        return getFriend(i);
    }

    private static final String LOG_TAG = GoToFriendsAdapter.class.getSimpleName();
    /**
     * Held by reference, so the adapter reflects later changes made to the caller's list once it
     * is notified.
     */
    private ArrayList<FriendItem> friends;
    private Transformation avatarTransform;
    private Context mContext;

    /**
     * The context must be an AppCompatActivity, because getView casts it to reach the activity's
     * layout inflater.
     */
    public GoToFriendsAdapter(Context c, ArrayList<FriendItem> f) {
        this.avatarTransform = new CircleTransformation();
        mContext = c;
        friends = f;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    /**
     * Get friend from array
     *
     * @param position Position in array
     * @return FriendItem
     */
    public FriendItem getFriend(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in friends.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoToHolder holder;
        // A new row is inflated and its four views are cached in a holder on the tag; a recycled
        // row reads that holder back.
        if (convertView == null) {
            holder = new GoToHolder();
            convertView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(
                    R.layout.item_friends_go_to, parent, false);

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name_go);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count_go);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend_go);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_load_avatar);

            convertView.setTag(holder);
        } else {
            holder = (GoToHolder) convertView.getTag();
        }

        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(int position, final GoToHolder holder) {
        // With a null first name the text is cleared, so a recycled row does not keep the name of
        // whatever friend it showed before.
        if (friends.get(position).getFirstName() != null) {
            // The "me" check runs only for entries that have a first name, so an entry with the
            // current user's id but no first name gets an empty label.
            if (friends.get(position).getId() == AppPreferences.getInstance(mContext).getUserId()) {
                holder.nameText.setText(mContext.getString(R.string.me));
            } else {
                holder.nameText.setText(friends.get(position).getFirstName());
            }
        } else {
            holder.nameText.setText("");
        }
        // Read from resources on every bind; the avatar is resized to a square of this edge.
        final int avatarSize = mContext.getResources().getDimensionPixelSize(R.dimen.iv_go_to);

        if (getFriend(position).getProfileImage() != null) {
            // The spinner shows while the remote avatar loads and is hidden in both callbacks. It
            // disappears whether the real image or the fallback ends up shown.
            holder.progressBar.setVisibility(View.VISIBLE);
            Picasso.with(mContext)
                    .load(Uri.parse(getFriend(position).getProfileImage()))
                    .resize(avatarSize, avatarSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                    .load(R.drawable.default_avatar)
                                    .resize(avatarSize, avatarSize)
                                    .centerInside()
                                    .transform(avatarTransform)
                                    .into(holder.avatarView);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(avatarSize, avatarSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView);
            // Hidden here as well, since a recycled row may still show a spinner left over from an
            // earlier row.
            holder.progressBar.setVisibility(View.GONE);
        }

        // Example: a sort index of 3 shows "3 " followed by the itineraries string, while 0 or 1
        // hides the count.
        if (getFriend(position).getSortIndex() > 1) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(getFriend(position).getSortIndex()).concat(" ")
                    .concat(mContext.getString(R.string.itineraries)));
        } else {
            holder.countText.setVisibility(View.GONE);
        }
    }

    private class GoToHolder {
        ImageView avatarView;
        TextView nameText;
        TextView countText;
        ProgressBar progressBar;
    }
}
