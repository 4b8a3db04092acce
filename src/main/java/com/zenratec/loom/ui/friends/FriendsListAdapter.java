/*
 * Shows users in alphabet sections for a SuperSLIM layout manager. rebuildItems flattens
 * filteredUsers into mItems, adding a header row each time the first letter of the first name
 * changes, and gives the fast scroller the matching alphabet. The filter matches the lowercased
 * "first last" name against allUsers, replaces filteredUsers and rebuilds the rows. Tapping a user
 * row toggles that user's checked flag and reports how many users in allUsers are checked.
 * Grouping compares only adjacent users, so the list must be sorted by first name to get one
 * header per letter.
 */
package com.zenratec.loom.ui.friends;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.ui.friend.FriendViewHolder;
import com.zenratec.loom.ui.fragment.manager_subscriber_chat.IndexListener;
import com.tonicartos.superslim.GridSLM;
import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends RecyclerView.Adapter<FriendViewHolder> implements Filterable {

    private final Context mContext;
    private RecyclerViewFastScroller fastScroller;
    private ArrayList<FriendItem2> mItems;
    /**
     * allUsers is the source for filtering and for the checked count; filteredUsers is what is
     * shown. Both start as the same list instance.
     */
    private List<User> allUsers = null;
    private List<User> filteredUsers = null;

    private Filter filter;
    private int columnCount;
    private boolean multiColumn;

    private IndexListener checkedCountListener;

    public FriendsListAdapter(Context context, List<User> items) {
        mContext = context;
        this.allUsers = items;
        this.filteredUsers = items;
        // Runs before setFastScroller can be called, so the scroller is first set up by a later
        // rebuild, such as after filtering.
        rebuildItems();
    }


    public void setFastScroller(RecyclerViewFastScroller fastScroller) {
        this.fastScroller = fastScroller;
    }


    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        boolean isHeader;
        // viewType 1 is a header row and 0 a user row, as returned by getItemViewType.
        if (viewType == 1) {
            //header
            isHeader = true;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friends_list_header, parent, false);
        } else {
            //item
            isHeader = false;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friends, parent, false);
        }
        FriendViewHolder vh = new FriendViewHolder(mContext, v, isHeader);
        return vh;
    }

    @Override
    public void onBindViewHolder(final FriendViewHolder holder, int position) {
        final FriendItem2 item = mItems.get(position);
        View v = holder.itemView;
        boolean isHeader = item.isHeader;
        if (!isHeader) {
            holder.bind(item.user);
            // The listener keeps the position from bind time and passes it to notifyItemChanged on
            // click.
            holder.setOnItemClickListener(ItemClickListener.create(this, item, position));
        } else {
            holder.setLetter(item.text);
        }
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(v.getLayoutParams());
        if (isHeader) {
            // Headers take columnCount as their display mode; it stays 0 until setColumnCount is
            // called.
            lp.headerDisplay = columnCount;
            // A header spans the full width when inline, or when multiColumn is set and it is not
            // an overlay; otherwise it wraps its content.
            boolean fullSpanOrSingleCol = lp.isHeaderInline() || (multiColumn && !lp.isHeaderOverlay());
            lp.width = fullSpanOrSingleCol ? RecyclerView.LayoutParams.MATCH_PARENT : RecyclerView.LayoutParams.WRAP_CONTENT;
            boolean sticky = multiColumn;
            lp.headerEndMarginIsAuto = !sticky;
            lp.headerStartMarginIsAuto = !sticky;
        }
        // Sections alternate lanes, so for example the "A" section (lane 0) uses LinearSLM and the
        // "B" section after it (lane 1) uses GridSLM.
        lp.setSlm(item.lane == 0 ? com.tonicartos.superslim.LinearSLM.ID : GridSLM.ID);
        lp.setNumColumns(1);

        // Every row carries the adapter index of its section's header as the section's first
        // position.
        lp.setFirstPosition(item.section);
        v.setLayoutParams(lp);
    }

    /**
     * Rebinds only the tapped row. The count covers allUsers, so checked users hidden by the
     * current filter still count.
     */
    void onItemClick(final FriendItem2 item, int position, View v) {
        item.user.setChecked(!item.user.isChecked());
        notifyItemChanged(position);
        if (checkedCountListener != null) {
            updateCheckedCount();
        }
    }


    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    @Override
    public Filter getFilter() {
        // Created once and reused by every later getFilter call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String filterString = constraint.toString().toLowerCase();

                    FilterResults results = new FilterResults();

                    final List<User> list = allUsers;

                    final ArrayList<User> nlist = new ArrayList<>();

                    String fullName;

                    for (User user : list) {
                        // Users missing either name never match, not even an empty constraint,
                        // which matches every other user.
                        if (user.getFirstName() != null && user.getLastName() != null) {
                            // For example "Ann Lee" becomes "ann lee" and matches the constraint
                            // "n l".
                            fullName = user.getFirstName().concat(" ").concat(user.getLastName()).toLowerCase();
                            if (fullName.contains(filterString)) {
                                nlist.add(user);
                            }
                        }
                    }

                    results.values = nlist;
                    results.count = nlist.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Filter runs publishResults on the UI thread, so the rows can be rebuilt and
                    // the adapter notified here.
                    filteredUsers = (ArrayList<User>) results.values;
                    rebuildItems();
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }

    /**
     * Trace for Amy, Al, Bob: header "A" at 0 (lane 0, section 0), Amy, Al, then header "B" at
     * section 2 + 1 header = 3 (lane 1), then Bob. Letters compare case-sensitively, so "a" and
     * "A" make separate sections.
     */
    private void rebuildItems() {
        mItems = new ArrayList<>();
        String lastChar = "";
        int lane = -1;
        ArrayList<com.viethoa.models.AlphabetItem> fastScrollerSections = new ArrayList<>();
        int headerCount = 0;
        int lastSection = 0;
        for (int i = 0; i < filteredUsers.size(); i++) {
            String name;
            // A null or empty first name groups under an empty-string header.
            if (filteredUsers.get(i).getFirstName() != null && !filteredUsers.get(i).getFirstName().isEmpty()) {
                name = filteredUsers.get(i).getFirstName().substring(0, 1);
            } else {
                name = "";
            }

            // lastChar starts as "", so users with no initial at the head of the list get no
            // header: they keep lane -1 and section 0.
            if (!lastChar.equals(name)) {
                //create new header entry
                lane = (lane + 1) % 2;
                int section = i + headerCount;
                lastSection = section;
                fastScrollerSections.add(new com.viethoa.models.AlphabetItem(section, name, false));
                lastChar = name;
                mItems.add(new FriendItem2(null, name, true, lane, section));
                headerCount++;
            }

            mItems.add(new FriendItem2(filteredUsers.get(i), null, false, lane, lastSection));
        }
        // The scroller is hidden when no header was made, for example when filteredUsers is empty.
        if (fastScroller != null) {
            if (fastScrollerSections.size() == 0) {
                fastScroller.setVisibility(View.GONE);
            } else {
                fastScroller.setVisibility(View.VISIBLE);
                fastScroller.setUpAlphabet(fastScrollerSections);
            }
        }
    }

    /**
     * Only header rows depend on columnCount, so only they are rebound.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        refreshHeaders();
    }

    private void refreshHeaders() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Needs a listener to be set; onItemClick checks this, but direct callers must make sure of
     * it.
     */
    public void updateCheckedCount() {
        int count = countChecked();
        checkedCountListener.onIndexChanged(count);
    }

    private int countChecked() {
        int count = 0;
        for (User u : allUsers) {
            count = u.isChecked() ? (count + 1) : count;
        }

        return count;
    }

    public void setCheckedCountListener(IndexListener listener) {
        this.checkedCountListener = listener;
    }

    /**
     * One adapter row. A header row has a null user and its letter in text; a user row has null
     * text. section is the adapter index of the row's header.
     */
    static class FriendItem2 {
        User user;
        boolean isHeader;
        public String text;
        int lane;
        int section;

        FriendItem2(User user, String header, boolean isHeader, int lane, int section) {
            this.user = user;
            this.isHeader = isHeader;
            this.text = header;
            this.lane = lane;
            this.section = section;
        }
    }
}
