/*
 * Lists users in a RecyclerView, one row each, with a single layout for every row. Each bind loads
 * the user's profile image with Glide into a circular avatar and writes the first and last name,
 * joined by a space, into the name view.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter {

    private static final String LOG_TAG = MemberAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so changes made by the caller need a notify call before they
     * appear.
     */
    private ArrayList<User> users;
    private Context mContext;

    public MemberAdapter(Context context, ArrayList<User> users) {
        mContext = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MemberViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row slot rather than the user.
        return position;
    }

    public MemberViewHolder inflateViewHolder(ViewGroup parent, int type) {
        int layoutId = R.layout.item_chat_member;
        // Inflates with the adapter's context, and attachToRoot false lets RecyclerView attach the
        // row.
        View v = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new MemberViewHolder(v);
    }

    public void bindHolder(MemberViewHolder holder, int position) {
        bindMember(holder, position);
    }

    private void bindMember(MemberViewHolder holder, int position) {
        // No crossfade is used. The blue color resource shows while loading and on failure, and
        // the disk cache keeps the source image.
        Glide.with(mContext)
            .load(users.get(position).getProfileImage())
            .dontAnimate()
            .placeholder(R.color.custom_blue_8b9cfc)
            .error(R.color.custom_blue_8b9cfc)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
            .into(holder.avatar);
        // For first name F and last name L, the row reads "F L".
        holder.name.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());

    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView name;

        MemberViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.iv_chat_member_avatar);
            name = (TextView) view.findViewById(R.id.iv_chat_member_name);
        }

    }

}
