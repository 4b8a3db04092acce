/*
 * RecyclerView holder for two kinds of row: a letter header, or a friend row with avatar, name,
 * checkbox and a clickable layout. The constructor looks up only the views of its own kind, and
 * the other kind's fields stay null. So setLetter works only on header holders, while bind and
 * setOnItemClickListener work only on friend holders. bind loads a circular avatar at a fixed
 * square size, falls back to default_avatar, and mirrors the user's checked flag in both the
 * background and the checkbox.
 */
package com.zenratec.loom.ui.friend;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class FriendViewHolder extends RecyclerView.ViewHolder {

    private final Context mContext;
    /**
     * Pixel size read once from a dimen resource. It is used as both width and height for every
     * avatar load, including the fallback.
     */
    private final int mSize;
    private ImageView avatarView;
    private TextView nameText;
    private LinearLayout itemLayout;
    private TextView letterText;
    private CheckBox selectCheckBox;

    /**
     * One CircleTransformation per holder, shared by the main avatar load and the fallback loads.
     */
    private Transformation transformation = new CircleTransformation();

    public FriendViewHolder(Context context, View view, boolean isLetter) {
        super(view);

        mContext = context;
        mSize = mContext
                .getResources()
                .getDimensionPixelSize(R.dimen.adapter_search_friends_iv_avatar_size);

        if (isLetter) {
            letterText = (TextView) view.findViewById(R.id.tv_letter);
        } else {
            selectCheckBox = (CheckBox) view.findViewById(R.id.cb_select);
            avatarView = (ImageView) view.findViewById(R.id.iv_friend_avatar);
            nameText = (TextView) view.findViewById(R.id.tv_friend_first_name);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_friends_item);
        }
    }

    public void setLetter(String symbol) {
        letterText.setText(symbol);
    }

    /**
     * Only valid on friend holders. A null first or last name is shown as empty.
     */
    public void bind(User user) {
        // A missing part becomes an empty string but the space is still added, so first name "Ann"
        // with no last name shows "Ann ".
        nameText.setText((user.getFirstName() != null ? user.getFirstName() : "").concat(" ")
                .concat(user.getLastName() != null ? user.getLastName() : ""));

        if (user.getProfileImage() != null) {
            // resize to mSize by mSize followed by centerInside fits the whole image inside that
            // square without cropping.
            Picasso.with(mContext).load(Uri.parse(user.getProfileImage()))
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(transformation)
                    .into(avatarView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext).load(R.drawable.default_avatar)
                                    .resize(mSize, mSize)
                                    .centerInside()
                                    .transform(transformation)
                                    .into(avatarView);
                        }
                    });
        } else {
            Picasso.with(mContext).load(R.drawable.default_avatar)
                    .resize(mSize, mSize)
                    .centerInside()
                    .transform(transformation)
                    .into(avatarView);
        }

        // Both branches set a colour because holders are reused. Without the transparent branch, a
        // row bound earlier as checked would keep its gray background.
        if (user.isChecked()) {
            itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray_friend_item));
        } else {
            itemLayout.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }

        // Also set on every bind, so a reused holder never shows the previous user's checkbox
        // state.
        selectCheckBox.setChecked(user.isChecked());
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        itemLayout.setOnClickListener(onClickListener);
    }
}
