/*
 * Supplies the main screen's pages to a pager: positions 0 to 3 map to the map, matches, friends
 * and chat-room fragments, and the page count comes from the constructor. Positions outside 0 to 3
 * get a null fragment.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.RoomsChatFragment;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.main.FriendsFragment;
import com.zenratec.loom.ui.fragment.main.MapFragment;
import com.zenratec.loom.ui.fragment.main.MatchesFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	private final int selectedTab;
	private final Activity activity;
	private int pageCount;

	public MainPagerAdapter(Activity activity, FragmentManager fragmentManager, int pageCount, int selectedTab) {
		super(fragmentManager);
		this.activity = activity;
		this.pageCount = pageCount;
		this.selectedTab = selectedTab;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = MapFragment.newInstance();
				break;
			case 1:
				// Inside LoomActivity the matches page opens for the activity's
				// pendingItineraryId; any other activity gets the plain instance.
				if (activity instanceof LoomActivity) {
					fragment = MatchesFragment.newInstanceForItinerary(((LoomActivity) activity).pendingItineraryId);
				} else {
					fragment = MatchesFragment.newInstance();
				}
				break;
			case 2:
				fragment = FriendsFragment.newInstance();
				break;
			case 3:
				fragment = RoomsChatFragment.newInstance();
				break;
		}
		// once the last page is created, switch to the requested tab
		if (activity instanceof LoomActivity) {
			// A selectedTab of 0 or less never triggers a switch; with pageCount 4 and selectedTab
			// 2, building page 3 calls setCurrentTab(2).
			if (position == pageCount - 1 && selectedTab > 0) {
				((LoomActivity) activity).setCurrentTab(selectedTab);
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
