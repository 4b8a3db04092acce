/*
 * Feeds a sectioned RecyclerView laid out by SuperSLIM. Each run of visible users sharing a
 * first-name initial is preceded by a header item, and only one user can be selected at a time.
 * rebuildItems flattens visibleUsers into mItems, inserting headers, recording each section's
 * first adapter position and passing letter positions to the fast scroller; it runs in the
 * constructor and after every filter result. bindItem fills a FriendViewHolder and writes each
 * item's SuperSLIM layout parameters. Row clicks come back through PositionClickListener to
 * selectItem.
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
import com.tonicartos.superslim.GridSLM;
import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned RecyclerView adapter for the friends list with single-choice selection
 */
public class SectionedFriendsAdapter extends RecyclerView.Adapter implements Filterable {

    private final Context mContext;
    private boolean singleColumn;
    private List<User> allUsers = null;
    private List<User> visibleUsers = null;
    private RecyclerViewFastScroller scroller;
    private int columns;
    /**
     * The flat adapter content: a header ListItem before each letter run, then one item per user.
     * Adapter positions index into this list.
     */
    private ArrayList<ListItem> mItems;
    /**
     * Adapter position of the checked user, or -1 when none is known. rebuildItems recomputes it.
     */
    private int selectedPosition = -1;
    private Filter filter;


    public SectionedFriendsAdapter(Context c, List<User> f) {
        this.mContext = c;
        allUsers = f;
        visibleUsers = f;
        rebuildItems();
    }

    /**
     * The scroller only receives sections on a later rebuildItems call; the constructor's build
     * runs while it is still null.
     */
    public void setFastScroller(RecyclerViewFastScroller scroller) {
        this.scroller = scroller;
    }

    public FriendViewHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) { // Item is header
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friends_list_header, parent, false);
            return new FriendViewHolder(mContext, v, true);
        } else { // Item is content
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friends, parent, false);
            return new FriendViewHolder(mContext, v, false);
        }
    }

    public void bindItem(FriendViewHolder holder, int position) {
        final ListItem item = mItems.get(position);

        final View itemView = holder.itemView;
        if (item.header) {
            holder.setLetter(item.text);
        } else {
            holder.bind(item.user);
            // The listener captures this bind's position, so a click reports where the item
            // currently sits in mItems.
            holder.setOnItemClickListener(PositionClickListener.create(this, item, position));
        }

        // SuperSLIM reads its section settings from these layout params, so they are rewritten on
        // every bind, including for recycled views.
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (item.header) {
            // A header's display setting is taken from the column count last passed to
            // setColumnCount.
            lp.headerDisplay = columns;
            if (!lp.isHeaderInline() && (!singleColumn || lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            lp.headerEndMarginIsAuto = !singleColumn;
            lp.headerStartMarginIsAuto = !singleColumn;
        }

        // Sections alternate between the linear and grid section managers by parity, with one
        // column either way. setFirstPosition ties every item, header included, to its section's
        // header position.
        lp.setSlm(item.parity == 0 ? com.tonicartos.superslim.LinearSLM.ID : GridSLM.ID);
        lp.setNumColumns(1);
        lp.setFirstPosition(item.sectionFirst);


        itemView.setLayoutParams(lp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FriendViewHolder) holder, position);

    }

    void selectItem(final ListItem item, int position, View v) {
        // Only an unchecked user changes anything, so clicking the user who is already selected
        // keeps them selected. Every user in allUsers, not just the visible ones, is unchecked
        // first, so at most one stays checked across filtering.
        if (!item.user.isChecked()) {

            for (User u : allUsers) {
                u.setChecked(false);
            }
            // The old row is refreshed only while its position still lies inside mItems, since a
            // rebuild can leave fewer items.
            if (selectedPosition >= 0 && selectedPosition < mItems.size()) {
                notifyItemChanged(selectedPosition);
            }

            selectedPosition = position;

            item.user.setChecked(true);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header and 0 a user row; createHolder inflates a different layout for
        // each.
        return mItems.get(position).header ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String searchString = constraint.toString().toLowerCase();
                    FilterResults results = new FilterResults();

                    List<User> allFriendsHelp = allUsers;
                    ArrayList<User> filteredFriends = new ArrayList<User>();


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
                    visibleUsers = (ArrayList<User>) results.values;
                    // Rebuilding before notifying keeps getItemCount and getItemViewType in step
                    // with the new list. It also resets selectedPosition from the users' checked
                    // flags.
                    rebuildItems();
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private void rebuildItems() {
        mItems = new ArrayList<>();
        selectedPosition = -1;
        ArrayList<com.viethoa.models.AlphabetItem> sections = new ArrayList<>();
        int skipped = 0;
        // Starting at -1 makes the first section's parity 0.
        int parity = -1;
        int firstPosition = 0;

        String lastLetter = "";
        // Example with first names Anna, Adam, Ben: header A lands at 0, Anna at 1 and Adam at 2.
        // At Ben, i is 2 and skipped is 1, so header B lands at 3 and Ben at 4.
        for (int i = 0; i < visibleUsers.size(); i++) {
            String curLetter = "";

            if (visibleUsers.get(i).getFirstName() != null && !visibleUsers.get(i).getFirstName().isEmpty()) {
                curLetter = visibleUsers.get(i).getFirstName().substring(0, 1);
            }
            // Letters are compared as written, case-sensitively, so "a" and "A" start separate
            // sections.
            if (!lastLetter.equals(curLetter)) {
                parity = (parity + 1) % 2;
                // Each header inserted before this one shifts the adapter position
                firstPosition = i + skipped;
                sections.add(new com.viethoa.models.AlphabetItem(firstPosition, curLetter, false));
                skipped++;
                lastLetter = curLetter;
                mItems.add(new ListItem(null, curLetter, true, parity, firstPosition));
            } else {
                curLetter = lastLetter;
            }
            mItems.add(new ListItem(visibleUsers.get(i), null, false, parity, firstPosition));
            if (visibleUsers.get(i).isChecked()) {
                selectedPosition = mItems.size() - 1;
            }
        }
        // With no sections, which happens when there are no visible users, the scroller is hidden;
        // otherwise it receives the letter positions.
        if (scroller != null) {
            if (sections.size()==0){
                scroller.setVisibility(View.GONE);
            }else{
                scroller.setVisibility(View.VISIBLE);
                scroller.setUpAlphabet(sections);
            }
        }

    }

    /**
     * Headers read columns only while they are being bound, so each header item is rebound to
     * apply the new count.
     */
    public void setColumnCount(int columns) {
        this.columns = columns;
        refreshHeaders();
    }

    private void refreshHeaders() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).header) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Represents an item in our list.
     *
     * It can be a content item or a section header.
     */
    static class ListItem {
        User user;

        // If this item represents a section header.
        boolean header;


        // The text to display in this item.
        public String text;

        /**
         * Either 0 or 1, alternating per section; bindItem uses it to choose the section layout
         * manager.
         */
        int parity;
        /**
         * Adapter position of this item's section header, shared by the header and all of its
         * users.
         */
        int sectionFirst;

        ListItem(User user, String text, boolean header, int parity, int sectionFirst) {
            this.user = user;
            this.header = header;
            this.text = text;
            this.parity = parity;
            this.sectionFirst = sectionFirst;
        }
    }
}
