/*
 * Shows a fixed list of users as rows with a circular avatar and a name, with no filtering and no
 * selection. getView reuses row views through a holder kept on the tag, and bindUser picks the
 * label. The label is the localized "me" string when the user's id equals the user id stored in
 * AppPreferences, and otherwise a name built from whichever parts exist. Avatars load through
 * Picasso, with a default image used on failure or when no image address is set.
 */
package com.zenratec.loom.ui.friends;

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
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ParticipantsAdapter extends BaseAdapter {

    /**
     * Returning false makes the list view check isEnabled per position instead of assuming every
     * row is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int i) {
        return getUser(i);
    }

    private final Context mContext;
    /**
     * Held by reference, so the adapter reads whatever that list contains at the time getCount or
     * getView runs.
     */
    private List<User> users = null;
    private LayoutInflater mInflater;

    private final int mSize;
    private Transformation avatarTransform;

    public ParticipantsAdapter(Context c, List<User> f) {
        this.avatarTransform = new CircleTransformation();
        users = f;
        mInflater = LayoutInflater.from(c);
        this.mContext = c;
        mSize = c.getResources().getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position in users.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ParticipantHolder participantHolder;
        // A new row is inflated and its views are cached in a holder on the tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            participantHolder = new ParticipantHolder();
            convertView = mInflater.inflate(R.layout.item_participant_setting, parent, false);

            participantHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_friend_avatar);
            participantHolder.nameText = (TextView) convertView.findViewById(R.id.tv_friend_first_name);

            convertView.setTag(participantHolder);
        } else {
            participantHolder = (ParticipantHolder) convertView.getTag();
        }

        bindUser(participantHolder, position);
        return convertView;
    }

    private void bindUser(final ParticipantHolder holder, int position) {
        User user = getUser(position);

        // The current user is recognized by id rather than by name, so they read as "me" even when
        // their name fields are empty.
        if (user.getId() == AppPreferences.getInstance(mContext).getUserId()) {
            holder.nameText.setText(mContext.getString(R.string.me));
        } else {
            // Uses the full name when both names are present, else whichever one exists. With
            // neither, the text is cleared.
            if (user.getFirstName() != null && user.getLastName() != null) {
                holder.nameText.setText(user.getFirstName()
                        .concat(" ")
                        .concat(user.getLastName()));
            } else {
                if (user.getFirstName() != null) {
                    holder.nameText.setText(user.getFirstName());
                } else if (user.getLastName() != null) {
                    holder.nameText.setText(user.getLastName());
                } else {
                    holder.nameText.setText("");
                }

            }
        }

        // The remote avatar is resized to an mSize square, centred inside and made circular. If
        // loading fails, onError loads the default avatar with the same steps.
        if (user.getProfileImage() != null) {
            Picasso.with(mContext)
                    .load(Uri.parse(user.getProfileImage()))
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
            // The default avatar is set explicitly so a recycled row does not keep another user's
            // picture.
            Picasso.with(mContext)
                    .load(R.drawable.default_avatar)
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarView);
        }
    }

    static class ParticipantHolder {
        ImageView avatarView;
        TextView nameText;
    }
}
