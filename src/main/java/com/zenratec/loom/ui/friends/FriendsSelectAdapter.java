/*
 * Backs a selectable friends list whose rows sit under sticky first-letter headers, and can narrow
 * the list by a name search. allFriends keeps the constructor's list and visibleFriends holds what
 * is shown; the filter always rebuilds visibleFriends from allFriends. getHeaderId and
 * getHeaderView both take the first letter of each visible friend's first name, so a header's id
 * and text come from the same character. Tapping a row flips that User's checked flag and redraws
 * the list. bindFriend turns the flag into the row's background colour and checkbox state,
 * alongside the name and avatar.
 */
package com.zenratec.loom.ui.friends;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.sticky_grid.StickyHeaderSource;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a selectable friends ListView with letter headers
 */
public class FriendsSelectAdapter extends BaseAdapter implements Filterable, StickyHeaderSource {

    /**
     * Returning false makes the list view ask isEnabled per position rather than assume every row
     * is enabled.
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
    private List<User> allFriends = null;
    /**
     * The rows shown. It starts as the same list object as allFriends and later becomes each
     * filter result.
     */
    private List<User> visibleFriends = null;
    private LayoutInflater mInflater;
    private Filter filter;
    private Transformation avatarTransform;
    /**
     * Square avatar edge in pixels, taken from a dimension resource.
     */
    private final int mSize;

    /**
     * Adapter constructor
     *
     * @param c Context
     * @param f User list
     */
    public FriendsSelectAdapter(Context c, List<User> f) {
        this.avatarTransform = new CircleTransformation();
        this.mContext = c;
        allFriends = f;
        visibleFriends = f;
        mInflater = LayoutInflater.from(c);
        mSize = c.getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size);
    }

    @Override
    public int getCount() {
        return visibleFriends.size();
    }

    /**
     * Rows are grouped by the upper-cased first letter of the first name, and that char code is
     * the header id, so rows with equal letters share a header. An empty or null first name gives
     * a blank header.
     */
    @Override
    public long getHeaderId(int i) {
        String firstName = getFriend(i).getFirstName();
        String upFirst = firstName == null || firstName.isEmpty() ? " " : firstName.substring(0, 1);
        // For example, "bob" gives "b", upper-cased to "B", so the header id is 66; "Bella" also
        // gives 66 and shares that header.
        return upFirst.toUpperCase().charAt(0);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        // Header views are recycled through a holder on the tag, in the same way as item rows.
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = mInflater.inflate(R.layout.adapter_friends_list_header, parent, false);

            headerHolder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);

            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        String firstName = getFriend(position).getFirstName();
        // This is the same letter rule as getHeaderId, so a header's text matches the id it was
        // grouped by.
        headerHolder.letterView.setText(firstName == null || firstName.isEmpty() ? " " : firstName.substring(0, 1).toUpperCase());

        return convertView;
    }

    public User getFriend(int position) {
        return visibleFriends.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position in the visible list, so it shifts when a filter changes that
        // list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FriendHolder friendHolder;
        if (convertView == null) {
            friendHolder = new FriendHolder();
            convertView = mInflater.inflate(R.layout.adapter_friends, parent, false);

            friendHolder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_friends_item);
            friendHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend_avatar);
            friendHolder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_first_name);
            friendHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);

            convertView.setTag(friendHolder);
        } else {
            friendHolder = (FriendHolder) convertView.getTag();
        }

        // The listener is set on every bind, not only on inflation. A recycled row must toggle the
        // friend at its new position, not the one it was first created for.
        friendHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state lives on the User object itself, so it survives filtering and
                // is visible to anything else holding the same list. notifyDataSetChanged then
                // redraws the row's background and checkbox.
                getFriend(position).setChecked(!getFriend(position).isChecked());
                notifyDataSetChanged();
            }
        });

        bindFriend(friendHolder, position);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Case-insensitive substring match on "first last". Friends missing either
                    // name never match, and an empty query keeps all the others.
                    String searchString = constraint.toString().toLowerCase();
                    FilterResults results = new FilterResults();

                    List<User> allFriendsHelp = allFriends;
                    ArrayList<User> filteredFriends = new ArrayList<>();


                    for (User f : allFriendsHelp) {
                        if (f.getFirstName() != null && f.getLastName() != null &&
                                f.getFirstName().concat(" ").concat(f.getLastName()).toLowerCase().contains(searchString)) {
                            filteredFriends.add(f);
                        }
                    }


                    results.values = filteredFriends;
                    results.count = filteredFriends.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread; the new list replaces the visible one while
                    // allFriends stays untouched for later searches.
                    visibleFriends = (ArrayList<User>) results.values;
                    FriendsSelectAdapter.this.notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Set data for view
     *
     * @param holder ViewHolder
     * @param position Position in array
     */
    private void bindFriend(final FriendHolder holder, int position) {
        // Both names are concatenated; a friend without a last name shows the first name alone.
        holder.nameText.setText(getFriend(position).getLastName() == null
                ? getFriend(position).getFirstName()
                : getFriend(position).getFirstName()
                .concat(" ")
                .concat(getFriend(position).getLastName()));

        // The remote avatar is resized to an mSize square, centred inside and made circular. A
        // failed load swaps in the default avatar with the same sizing.
        if (getFriend(position).getProfileImage() != null) {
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
            // Loading the default avatar explicitly stops a recycled row from showing the previous
            // friend's picture.
            Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView);
        }

        // Checked rows get the gray item colour. Unchecked rows are reset to transparent
        // explicitly so a recycled view does not keep an earlier row's highlight.
        if (getFriend(position).isChecked()) {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_friend_item));
        } else {
            holder.rowLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }

        // The checkbox is set from the User's flag on each bind, so it follows the state that the
        // row click changes.
        holder.checkBox.setChecked(getFriend(position).isChecked());
    }

    static class HeaderHolder {
        TextView letterView;
    }

    static class FriendHolder {
        ImageView avatarView;
        TextView nameText;
        CheckBox checkBox;
        LinearLayout rowLayout;
    }
}
