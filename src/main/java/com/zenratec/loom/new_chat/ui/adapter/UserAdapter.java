/*
 * Feeds a ListView with one row per User, showing first and last name and a check box that mirrors
 * User.isChecked. Rows are recycled through a UserViewHolder kept in the view's tag. Each check
 * box carries its row position as a tag so one shared listener can tell which user it belongs to.
 * The user list is held by reference, so the caller changes it and calls notifyDataSetChanged.
 */
package com.zenratec.loom.new_chat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.new_chat.ui.activity.BaseActivity;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private static final String LOG_TAG = UserAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<User> users;
	private CompoundButton.OnCheckedChangeListener checkedListener;

	public UserAdapter(Context context, ArrayList<User> users, CompoundButton.OnCheckedChangeListener checkedListener) {
		mContext = context;
		this.users = users;
		this.checkedListener = checkedListener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when users are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder holder;
		if (convertView == null) {
			holder = new UserViewHolder();
			// The context must be a BaseActivity because its inflater is used; any other context
			// fails this cast.
			convertView = ((BaseActivity) mContext).getLayoutInflater()
					.inflate(R.layout.item_user, parent, false);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_user);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.chb_user);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHolder) convertView.getTag();
		}
		holder.nameText.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
		holder.checkBox.setOnCheckedChangeListener(checkedListener);
		// The tag is updated before setChecked, which can fire the listener. It then points at
		// this row's user, not the user the recycled view showed before.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(users.get(position).isChecked());
		return convertView;
	}

	private class UserViewHolder {
		TextView nameText;
		CheckBox checkBox;
	}
}
