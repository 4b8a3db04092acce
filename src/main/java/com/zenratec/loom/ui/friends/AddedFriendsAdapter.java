/*
 * Backs a plain list of added friends, each row showing a circular avatar and the full name, and
 * can narrow that list by a name search. The constructor's list is kept whole in allFriends, while
 * visibleFriends holds what the rows show. Each search builds a new visibleFriends from
 * allFriends, so an earlier search never narrows a later one. getView reuses row views through a
 * holder kept on the view tag and hands binding to bindFriend, which loads the avatar with Picasso
 * and falls back to a bundled default image.
 */
package com.zenratec.loom.ui.friends;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AddedFriendsAdapter extends BaseAdapter implements Filterable {

    /**
     * Returning false makes the list view ask isEnabled for each position instead of treating
     * every row as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int i) {
        return getFriend(i);
    }

    private final Context mContext;
    /**
     * The full list given to the constructor; the filter always searches this one, never the
     * narrowed list.
     */
    private List<User> allFriends = null;
    /**
     * The rows actually shown. It starts as the same list object as allFriends and is replaced by
     * each published filter result.
     */
    private List<User> visibleFriends = null;
    private LayoutInflater mInflater;

    private Filter filter;
    /**
     * Avatar edge in pixels, read once from a dimension resource and used as both width and height
     * in every resize.
     */
    private final int mSize;
    private Transformation avatarTransform;

    public AddedFriendsAdapter(Context c, List<User> f) {
        this.avatarTransform = new CircleTransformation();
        allFriends = f;
        visibleFriends = f;
        mInflater = LayoutInflater.from(c);
        this.mContext = c;
        mSize = c.getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size);
    }

    @Override
    public int getCount() {
        return visibleFriends.size();
    }

    public User getFriend(int position) {
        return visibleFriends.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position in the current visible list, so the same friend gets a
        // different id after filtering.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddedFriendHolder addedFriendHolder;
        // A new row inflates the layout and stores the looked-up views in a holder on its tag; a
        // recycled row reads the holder back and skips the findViewById calls.
        if (convertView == null) {
            addedFriendHolder = new AddedFriendHolder();
            convertView = mInflater.inflate(R.layout.item_added_friends, parent, false);

            addedFriendHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend_avatar);
            addedFriendHolder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_first_name);

            convertView.setTag(addedFriendHolder);
        } else {
            addedFriendHolder = (AddedFriendHolder) convertView.getTag();
        }

        bindFriend(addedFriendHolder, position);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The match is a case-insensitive substring test on "first last". For example,
                    // the query "n s" matches Ann Smith because "ann smith" contains it, and an
                    // empty query keeps every friend whose two names are both set.
                    String searchString = constraint.toString().toLowerCase();
                    FilterResults results = new FilterResults();

                    List<User> allFriendsHelp = allFriends;
                    ArrayList<User> filteredFriends = new ArrayList<>();


                    for (User f : allFriendsHelp) {
                        if (f.getFirstName() != null && f.getLastName() != null
                                && f.getFirstName().concat(" ").concat(f.getLastName()).toLowerCase().contains(searchString)) {
                            filteredFriends.add(f);
                        }
                    }


                    results.values = filteredFriends;
                    results.count = filteredFriends.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The Filter framework calls this on the UI thread after filtering, so
                    // swapping the list and notifying here keeps getCount and getView consistent.
                    visibleFriends = (ArrayList<User>) results.values;
                    AddedFriendsAdapter.this.notifyDataSetChanged();
                }
            };
        }
        return filter;
    }


    private void bindFriend(final AddedFriendHolder holder, int position) {
        // A null last name is shown as empty, although the filter would have dropped such a
        // friend.
        holder.nameText.setText(getFriend(position).getFirstName()
                .concat(" ")
                .concat(getFriend(position).getLastName() != null ? getFriend(position).getLastName() : ""));

        if (getFriend(position).getProfileImage() != null) {
            // The remote avatar is scaled to an mSize square, fitted inside, then cut to a circle.
            // If the load fails, onError puts the default avatar through the same steps.
            Picasso.with(mContext)
                    .load(Uri.parse(getFriend(position).getProfileImage()))
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext)
                                    .load(R.drawable.default_avatar)
                                    .resize(mSize, mSize)
                                    .centerInside()
                                    .transform(avatarTransform)
                                    .into(holder.avatarView);
                        }

                    });
        } else {
            // With no image address the default avatar is loaded directly, so a recycled row does
            // not keep the previous friend's picture.
            Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView);
        }
    }

    static class AddedFriendHolder {
        ImageView avatarView;
        TextView nameText;
    }
}
