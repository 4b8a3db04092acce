/*
 * ListView adapter that shows each user in a list as a full name and a circular avatar. getView
 * reuses recycled rows through a ViewHolder stored in the view tag, and bindView fills it in.
 * Avatars load through Picasso at a fixed square size, and the default avatar is used when the
 * user has no image URL or the load fails. Item ids are row positions.
 */
package com.zenratec.loom.ui.participants;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class UserSearchAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Square avatar size in pixels, read once from the adapter_search_friends_iv_avatar_size
     * dimension.
     */
    private final int mSize;
    private List<User> users;
    private LayoutInflater mInflater;

    private Transformation transformation = new CircleTransformation();

    public UserSearchAdapter(Context context, List<User> users) {
        // The list is held by reference, and getCount and getUser read it on each call.
        this.users = users;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mSize = context.getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size);
    }

    /**
     * Returning false makes ListView ask isEnabled for each position, which BaseAdapter answers
     * with true.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when nothing is recycled; its holder goes into the tag so reused
        // rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_participant_setting, parent, false);

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_friend_avatar);
            holder.firstName = (TextView) convertView.findViewById(R.id.tv_friend_first_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, position);

        return convertView;
    }

    private void bindView(final ViewHolder holder, int position) {
        // With either name null the text is cleared, so a recycled row does not keep the previous
        // user's name.
        if (getUser(position).getFirstName() != null && getUser(position).getLastName() != null) {
            holder.firstName.setText(getUser(position).getFirstName().concat(" ").concat(getUser(position).getLastName()));
        } else {
            holder.firstName.setText("");
        }

        // Picasso's into() on a reused ImageView cancels that view's earlier request, so a
        // recycled row does not show a stale avatar.
        if (getUser(position).getProfileImage() != null) {
            Picasso.with(mContext)
                    .load(Uri.parse(getUser(position).getProfileImage()))
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(transformation)
                    .into(holder.avatar, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The fallback uses the same size, fit and circle transform as the
                            // failed load, so every row looks alike.
                            Picasso.with(mContext)
                                    .load(R.drawable.default_avatar)
                                    .resize(mSize, mSize)
                                    .centerInside()
                                    .transform(transformation)
                                    .into(holder.avatar);
                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(transformation)
                    .into(holder.avatar);
        }
    }

    /**
     * Caches one row's avatar and name views between getView calls.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView firstName;
    }
}
