/*
 * Drives an ExpandableListView of itinerary match cards, each group showing a city image, a date
 * range, an optional logo and three count buttons (match, missed, here), with one child row
 * holding a horizontal user list and a trip description. While requestUrl holds a next-page link,
 * an extra trailing group shows a spinner or a connection notice, and binding the group four from
 * the end requests that page; MatchMessageCallback parses the reply, moves requestUrl on and
 * appends the mapped items. A count button either fetches that user list into the group item or,
 * with a zero count and a description, only toggles the group. The chosen tab is kept on the item
 * as matchPercent 18, 19 or 20, with 25 written on collapse, so a rebind can redraw it, and the
 * shared loadingChildren flag tells each child row whether to show a spinner.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.dialog.MatchSelectOptionDialog;
import com.zenratec.loom.ui.library.widget.AdapterView;
import com.zenratec.loom.ui.library.widget.HListView;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.ItineraryMatchItem;
import com.zenratec.loom.util.entity.MatchInfoItem;
import com.zenratec.loom.util.entity.MatchUserCollection;
import com.zenratec.loom.util.model.FragmentUpdateEvent;
import com.zenratec.loom.util.transform.BlurredBottomTransformation;
import com.zenratec.loom.util.transform.ShadowFrameTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItineraryMatchesAdapter extends BaseExpandableListAdapter {

  /**
   * Holds the caller's own list, not a copy; appendMatches adds pages to it, so the caller sees
   * the growth too.
   */
  private final List<ItineraryMatchItem> matches;
  private final ExpandableListView listView;
  private final Activity mActivity;

  /**
   * Built lazily in getGroupCount, which the list calls before it asks for group views;
   * bindGroupContent uses it for every city image.
   */
  private BlurredBottomTransformation cornerTransform;
  private final ShadowFrameTransformation logoTransform;
  /**
   * Link to the next page, or null once no further page exists; case 114 of the callback replaces
   * it with the reply's next link.
   */
  private String requestUrl;
  /**
   * The page URL for which the trailing row has already started its two-second timer, so a rebind
   * for the same URL shows the connection notice at once.
   */
  private String lastRefreshedKey;
  /**
   * Last position that triggered a prefetch; rebinding the same position does not send the request
   * again. It starts at 0.
   */
  private int lastRequestedGroup;
  /**
   * One-shot flag: the first bind of group 0 simulates a tap on its match button, then clears it.
   */
  private boolean autoOpenFirst;
  /**
   * Set while a user list request is pending and cleared by every callback path that finishes it;
   * getChildView reads it to choose between spinner and content.
   */
  private boolean loadingChildren;

  /**
   * Created on the first trailing-row bind and reused for every later timer.
   */
  private Handler mHandler;
  private int mWidth;
  /**
   * One third of screen height in pixels, for example 1920 px gives 640; it is the resize height
   * for every city image.
   */
  private int cityIconHeight;
  private final int halfPadding;

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return getChildItem(groupPosition, childPosition);
  }

  @Override
  public Object getGroup(int groupPosition) {
    return getGroupItem(groupPosition);
  }

  public ItineraryMatchesAdapter(Activity activity,List<ItineraryMatchItem> itineraryItemList, ExpandableListView listView, String requestUrl, boolean autoOpenFirst) {
    mActivity = activity;
    matches = itineraryItemList;
    this.listView = listView;
    this.requestUrl = requestUrl;
    mWidth = AppUtils.getScreenWidth(activity);
    // The double division truncates on the int cast, e.g. 1000 / 3.0 = 333.3 gives 333.
    cityIconHeight = (int) (AppUtils.getScreenHeight(activity) / 3.0);
    logoTransform = new ShadowFrameTransformation(activity);
    halfPadding = activity.getResources().getDimensionPixelSize(R.dimen.half_size);
    this.autoOpenFirst = autoOpenFirst;
  }

  @Override
  public int getGroupCount() {
    // Needs the activity's resources, so it is created here only while mActivity is set and only
    // once.
    if(mActivity != null && cornerTransform == null){
      cornerTransform = new BlurredBottomTransformation(mActivity, mActivity.getResources().getDimensionPixelSize(R.dimen.corner_selected),
              mActivity.getResources().getDimensionPixelSize(R.dimen.line_gradient_height_match));
    }
    // one extra group acts as the "loading more" row while a next page exists
    return requestUrl != null ? matches.size() + 1 : matches.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Every group, the trailing loading group included, reports one child; what that row shows
    // depends on the group item's friends and description.
    return 1;
  }

  public ItineraryMatchItem getGroupItem(int groupPosition) {
    // Returns null for the trailing loading group, e.g. with 10 items and a next page, position 10
    // gives null.
    return matches.size() > groupPosition ? matches.get(groupPosition) : null;
  }

  public ItineraryItem getChildItem(int groupPosition, int childPosition) {
    // Child rows are drawn from the group item, so this always returns null and getChild forwards
    // that null.
    return null;
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Ids are positions, which shift as pages are appended; that is why hasStableIds reports
    // false.
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return 0;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    GroupViewHolder holder;
    // View holder pattern: the lookups run once per inflated view and recycled views reuse the
    // tagged holder.
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.item_matches_group, parent, false);
      holder = new GroupViewHolder();
      holder.cityLayout = (LinearLayout) convertView.findViewById(R.id.ll_city);
      holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
      holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_load);
      holder.cityName = (TextView) convertView.findViewById(R.id.tv_city);
      holder.connectionText = (TextView) convertView.findViewById(R.id.tv_check_connection);
      holder.cityIcon = (ImageView) convertView.findViewById(R.id.iv_city);
      holder.matchButton = (Button) convertView.findViewById(R.id.btn_match);
      holder.missedButton = (Button) convertView.findViewById(R.id.btn_missed);
      holder.hereButton = (Button) convertView.findViewById(R.id.btn_here);
      holder.matchText=(TextView)convertView.findViewById(R.id.tv_match);
      holder.missedText=(TextView)convertView.findViewById(R.id.tv_missed);
      holder.hereText=(TextView)convertView.findViewById(R.id.tv_here);
      holder.matchIcon=(ImageView) convertView.findViewById(R.id.iv_match);
      holder.missedIcon=(ImageView) convertView.findViewById(R.id.iv_missed);
      holder.hereIcon=(ImageView) convertView.findViewById(R.id.iv_here);
      holder.cityLoading = (ProgressBar) convertView.findViewById(R.id.pb_city_load);
      holder.optionIcon=(ImageView)convertView.findViewById(R.id.iv_option);
      holder.dateText=(TextView)convertView.findViewById(R.id.tv_date);
      holder.logoIcon = (ImageView) convertView.findViewById(R.id.iv_logotype);
      holder.matchFrame=(FrameLayout)convertView.findViewById(R.id.fl_match);
      holder.missedFrame=(FrameLayout)convertView.findViewById(R.id.fl_missed);
      holder.liveFrame=(FrameLayout)convertView.findViewById(R.id.fl_live);
      convertView.setTag(holder);
    } else {
      holder = (GroupViewHolder) convertView.getTag();
    }
    // Reattached on every bind so a recycled view opens the dialog for its current position.
    holder.optionIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOptionDialog(groupPosition,view);
      }
    });
    // prefetch the next page shortly before the end of the list is reached
    if (requestUrl != null && (groupPosition == getGroupCount() - 4) && lastRequestedGroup != groupPosition) {
      // Example: 20 items plus a next page make getGroupCount 21, so binding group 17 sends the
      // request; the callback keeps 17 as its position.
      lastRequestedGroup = groupPosition;
      LoomService.startSimpleSync(mActivity, new MatchMessageCallback(groupPosition), requestUrl, 17);
    }
    final GroupViewHolder holder1 = holder;
    // The trailing group has no item; its content is hidden and only the spinner or the notice
    // shows.
    if (requestUrl != null && groupPosition == getGroupCount() - 1) {
      holder.contentLayout.setVisibility(View.GONE);
      // A repeat bind for a page URL whose timer already ran goes straight to the connection
      // notice.
      if(lastRefreshedKey != null && lastRefreshedKey.equals(requestUrl)){
        holder.loadingBar.setVisibility(View.INVISIBLE);
        holder.connectionText.setVisibility(View.VISIBLE);
      }
      else{
        // Recording the URL first makes each page link start at most one timer.
        lastRefreshedKey = requestUrl;
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.connectionText.setVisibility(View.GONE);
        if(mHandler == null) mHandler = new Handler();
        // After 2 seconds the notice replaces the spinner only if the spinner is still visible; if
        // the view was recycled into a content card, its loadingBar was set GONE and the check
        // skips it.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if(holder1.loadingBar.getVisibility() == View.VISIBLE){
              holder1.connectionText.setVisibility(View.VISIBLE);
              holder1.loadingBar.setVisibility(View.INVISIBLE);
            }
          }
        },2000L);
      }
    } else {
      holder.contentLayout.setVisibility(View.VISIBLE);
      holder.loadingBar.setVisibility(View.GONE);
      holder.connectionText.setVisibility(View.GONE);
      // Content is bound before the selection is applied, and applySelection reads the
      // matchPercent that the click handlers store on the item.
      bindGroupContent(holder, groupPosition);
      applySelection(holder, groupPosition, convertView, isExpanded);
    }
    // Padding is set on every bind, so recycled and new views match.
    convertView.setPadding(halfPadding, halfPadding, halfPadding,halfPadding);
    return convertView;
  }

  /**
   * Needs a network connection, otherwise it shows error 5; the cast to AppCompatActivity makes
   * that host type a precondition for the dialog's fragment manager.
   */
  void showOptionDialog(int pos,View view){
    if(AppUtils.isNetworkAvailable(mActivity)) {
      MatchSelectOptionDialog matchSelectOptionDialog = new MatchSelectOptionDialog();
      Bundle bundle = new Bundle();
      // The dialog gets the group item as a parcelable under the key ITINERARY_ITEM.
      bundle.putParcelable("ITINERARY_ITEM", getGroupItem(pos));
      matchSelectOptionDialog.setArguments(bundle);
      matchSelectOptionDialog.setCancelable(true);
      matchSelectOptionDialog.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), MatchSelectOptionDialog.class.toString());
    }else {
      ErrorNotifier.getInstance().showError(mActivity, 5);
    }
  }

  @Override
  public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    ChildViewHolder holder;
    if (convertView == null) {
      holder = new ChildViewHolder();
      LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = infalInflater.inflate(R.layout.item_matches_child, parent, false);
      holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
      holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_load);
      holder.userList = (HListView) convertView.findViewById(R.id.hlv_user);
      holder.aboutTrip=(TextView)convertView.findViewById(R.id.tv_about_trip);
      convertView.setTag(holder);
    } else {
      holder = (ChildViewHolder) convertView.getTag();
    }
    // Three cases: a loaded friends list always shows content; no list but a non-empty description
    // shows content unless a list request is pending; anything else, such as the trailing group's
    // null item, hides the row.
    if((getGroupItem(groupPosition)!=null && getGroupItem(groupPosition).getFriends() != null)){
      holder.contentLayout.setVisibility(View.VISIBLE);
      holder.loadingBar.setVisibility(View.GONE);
      bindChildContent(holder, groupPosition);
    }
    else if(getGroupItem(groupPosition)!=null && getGroupItem(groupPosition).getFriends() == null && !getGroupItem(groupPosition).getDescription().isEmpty()){
      if(!loadingChildren) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.loadingBar.setVisibility(View.GONE);
        bindChildContent(holder, groupPosition);
      }else {
        holder.contentLayout.setVisibility(View.INVISIBLE);
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.aboutTrip.setVisibility(View.GONE);
      }
    }
    else {
      holder.contentLayout.setVisibility(View.INVISIBLE);
      holder.loadingBar.setVisibility(View.GONE);
      holder.aboutTrip.setVisibility(View.GONE);
    }

    return convertView;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Child rows are not selectable; taps inside them reach the HListView's own item listener.
    return false;
  }

  private class GroupViewHolder {
    LinearLayout cityLayout;
    RelativeLayout contentLayout;
    FrameLayout matchFrame;
    FrameLayout missedFrame;
    FrameLayout liveFrame;
    ProgressBar loadingBar;
    ProgressBar cityLoading;
    TextView connectionText;
    TextView cityName;
    TextView dateText;
    ImageView cityIcon;
    ImageView matchIcon;
    ImageView missedIcon;
    ImageView hereIcon;
    ImageView optionIcon;
    ImageView logoIcon;
    Button matchButton;
    Button missedButton;
    Button hereButton;
    TextView matchText;
    TextView missedText;
    TextView hereText;
    /**
     * Group position of the last bind, read by onGroupButtonClick when a button is tapped.
     */
    int position;
  }

  private class ChildViewHolder {
    LinearLayout contentLayout;
    ProgressBar loadingBar;
    HListView userList;
    TextView aboutTrip;
  }

  /**
   * Resets the shared button style, then, for an expanded group, maps matchPercent 18, 19 or 20 to
   * the match, missed or here tab; any other value, such as 25, leaves the buttons' current
   * selection as it is.
   */
  private void applySelection(GroupViewHolder holder, final int groupPosition, View convertView, boolean isExpanded) {
    setButtonStyle(holder, R.drawable.select_match, R.color.text_match);
    if (isExpanded) {
      convertView.setBackgroundResource(R.drawable.top_select_background_with_stroke);
      switch (getGroupItem(groupPosition).getMatchPercent()) {
        case 18:
          setTabSelection(holder,true,false,false);
          break;
        case 19:
          setTabSelection(holder,false,true,false);
          break;
        case 20:
          setTabSelection(holder,false,false,true);
          break;
      }
    } else {
      // A collapsed group always clears all three tabs, which also hides the three frames.
      convertView.setBackgroundResource(R.drawable.top_select_background_without_stroke);
      setTabSelection(holder,false,false,false);
    }
  }

  private void bindGroupContent(final GroupViewHolder holder, final int position) {
    // With no short name the label is blanked, so a recycled view shows no stale city.
    if (getGroupItem(position).getLocation().getShortName() != null) {
      holder.cityName.setText(getGroupItem(position).getLocation().getShortName());
    } else {
      holder.cityName.setText("");
    }
    // A zero height is swapped for the dimension resource; the new value takes effect from the
    // next bind and is also used as the resize height below.
    if(cityIconHeight != 0){
      holder.cityIcon.getLayoutParams().height = cityIconHeight;
    }else {
      cityIconHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);
    }
    // Both dates are shown as a two-digit day and a short month name joined by a hyphen; with
    // either date missing the label is blanked.
    if(getGroupItem(position).getStartDate() != null && getGroupItem(position).getEndDate() != null){
      holder.dateText.setText(AppUtils.formatDate(getGroupItem(position).getStartDate(),"dd MMM").
              concat("-").concat(AppUtils.formatDate(getGroupItem(position).getEndDate(),"dd MMM")));
    } else {
      holder.dateText.setText("");
    }
    // Loads the big image at screen width by cityIconHeight; on failure, or with no image, the
    // default town drawable is drawn with the same size and transform, and the card spinner and
    // notice are hidden in every path.
    if(getGroupItem(position).getLocation().getImages() != null && getGroupItem(position).getLocation().getImages().getBigImage() != null){
      Picasso.with(mActivity).load(Uri.parse(getGroupItem(position).getLocation().getImages().getBigImage())).
              resize(mWidth, cityIconHeight).transform(cornerTransform).into(holder.cityIcon, new Callback() {
        @Override
        public void onSuccess() {
          holder.cityLoading.setVisibility(View.GONE);
          holder.connectionText.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
          Picasso.with(mActivity).load(R.drawable.default_town).
                  resize(mWidth, cityIconHeight).transform(cornerTransform).into(holder.cityIcon);
          holder.cityLoading.setVisibility(View.GONE);
          holder.connectionText.setVisibility(View.GONE);
        }
      });
    }
    else{
      Picasso.with(mActivity).load(R.drawable.default_town).
              resize(mWidth, cityIconHeight).transform(cornerTransform).into(holder.cityIcon);
      holder.cityLoading.setVisibility(View.GONE);
      holder.connectionText.setVisibility(View.GONE);
    }

    // Without extra data the buttons keep whatever text they last had, and the click handlers
    // parse that text as the count.
    if (getGroupItem(position).getExtra() != null) {
      holder.matchButton.setText(String.valueOf(getGroupItem(position).getExtra().getMatch()));
      holder.missedButton.setText(String.valueOf(getGroupItem(position).getExtra().getMiss()));
      holder.hereButton.setText(String.valueOf(getGroupItem(position).getExtra().getLiveHere()));
    }
    holder.position=position;
    // One listener serves all three buttons; onGroupButtonClick tells them apart by view id.
    View.OnClickListener buttonClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onGroupButtonClick(holder, position, view);
      }
    };
    holder.matchButton.setOnClickListener(buttonClick);
    holder.missedButton.setOnClickListener(buttonClick);
    holder.hereButton.setOnClickListener(buttonClick);
    // The simulated tap goes through the normal match flow, so it fetches or toggles as a real tap
    // would.
    if (autoOpenFirst && position == 0) {
      holder.matchButton.callOnClick();
      autoOpenFirst = false;
    }
    // The logo shows only when every link in the owner branding chain is non-null and the image
    // loads; otherwise it is hidden.
    if(getGroupItem(position) != null && getGroupItem(position).getTripSet() != null && getGroupItem(position).getTripSet().getOwner() != null &&getGroupItem(position).getTripSet().getOwner().getBranding() != null
            && getGroupItem(position).getTripSet().getOwner().getBranding().getLogoUrl() != null){
      Picasso.with(mActivity).load(Uri.parse(getGroupItem(position).getTripSet().getOwner().getBranding().getLogoUrl())).transform(logoTransform).into(holder.logoIcon, new Callback() {
        @Override
        public void onSuccess() {
          holder.logoIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError() {
          holder.logoIcon.setVisibility(View.GONE);
        }
      });
    }
    else{
      holder.logoIcon.setVisibility(View.GONE);
    }
  }

  void onGroupButtonClick(GroupViewHolder groupViewHolder, int position,View view) {
    // The holder's stored position and the captured position come from the same bind, so they
    // normally agree; the first drives expand and collapse, the second picks the item id for the
    // request URL.
    int pos = groupViewHolder.position;
    switch (view.getId()) {
      case R.id.btn_match:
        btnMatchClick(groupViewHolder,pos,position);
        break;
      case R.id.btn_missed:
        btnMissedClick(groupViewHolder,pos,position);
        break;
      case R.id.btn_here:
        btnHereClick(groupViewHolder,pos,position);
        break;
    }
  }

    /**
     * Clears the loaded list and the tabs, collapses the group and writes 25, so the next load or
     * toggle starts from a collapsed state.
     */
    private void resetGroup(GroupViewHolder groupViewHolder, int position) {
        getGroupItem(position).setFriends(null);
        setTabSelection(groupViewHolder, false, false, false);
        listView.collapseGroup(position);
        getGroupItem(position).setMatchPercent(25);
    }


    private void bindChildContent(ChildViewHolder holder, final int groupPosition) {
        // A new FriendsAdapter is made on each bind over the group's current friends list.
        FriendsAdapter friendsAdapter = new FriendsAdapter(mActivity, getGroupItem(groupPosition).getFriends());
        holder.userList.setAdapter(friendsAdapter);
        holder.userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int pos, long l) {
                onUserItemClick(groupPosition, adapterView, view, pos, l);
            }
        });
        // With no friends list the user list is hidden, leaving only the description.
        if (getGroupItem(groupPosition) != null && getGroupItem(groupPosition).getFriends() == null) {
            holder.userList.setVisibility(View.GONE);
        } else {
            holder.userList.setVisibility(View.VISIBLE);
        }
        if ((getGroupItem(groupPosition) != null && !getGroupItem(groupPosition).getDescription().isEmpty())) {
            holder.aboutTrip.setText(getGroupItem(groupPosition).getDescription());
            holder.aboutTrip.setVisibility(View.VISIBLE);
        } else {
            holder.aboutTrip.setVisibility(View.GONE);
        }
    }

  /**
   * Acts only for that host activity and a group with a friends list: it switches the activity to
   * tab 2 and posts the chosen friend's id on the bus for the friend tab.
   */
  void onUserItemClick(int groupPosition,AdapterView adapterView, View view, int pos, long l) {
    if(mActivity instanceof LoomActivity && getGroupCount() > 0  && getGroupItem(groupPosition) !=null && getGroupItem(groupPosition).getFriends() != null
    && getGroupItem(groupPosition).getFriends().size() >= pos){
      ((LoomActivity) mActivity).setCurrentTab(2);
      BusHolder.getBus().post(new FragmentUpdateEvent(UiEnums.MainTab.FRIEND, getGroupItem(groupPosition).getFriends().get(pos).getId()));
    }
  }

  /**
   * Example: a group expanded on the missed tab, match tapped with count 3: resetGroup collapses
   * it, then loadGroupData finds it collapsed and fetches. Tapping match again while expanded on
   * match skips the reset, and loadGroupData collapses it.
   */
  void btnMatchClick(GroupViewHolder holder1,int position, int pos){
    try{
      if (Integer.valueOf(holder1.matchButton.getText().toString())>0) {
        if(holder1.missedButton.isSelected() || holder1.hereButton.isSelected())
        {resetGroup(holder1, position);}
        loadGroupData(position, "https://api.tripmatch.example/api/itinerary-matches/"+getGroupItem(pos).getId()+"/matches/?page_size=all", 18);
      }
      else if(getGroupItem(position)!=null && !getGroupItem(position).getDescription().isEmpty())
      {
        if(holder1.missedButton.isSelected() || holder1.hereButton.isSelected())
        {resetGroup(holder1, position);}
        if(listView.isGroupExpanded(position)) {
          if(holder1.matchButton.isSelected()) {
            listView.collapseGroup(position);
            getGroupItem(position).setMatchPercent(25);
          }
        }
        else {
          // Cleared so the child row shows the description rather than a spinner for a request
          // that was never sent.
          loadingChildren=false;
          listView.expandGroup(position);
          // This selects the match tab, in line with the percent 18 set below.
          setTabSelection(holder1, true, false, false);
          getGroupItem(position).setMatchPercent(18);
          // Redraws so applySelection picks up the new percent 18.
          notifyDataSetChanged();
        }
      }
    }catch (Exception e){
      // the count label is not a number: ignore the click
    }
  }
  /**
   * Mirrors btnMatchClick for the missed tab, fetching the misses list and storing 19.
   */
  void btnMissedClick(GroupViewHolder holder1,int position, int pos){
    try{
      if (Integer.valueOf(holder1.missedButton.getText().toString())>0) {
        if(holder1 .matchButton.isSelected() || holder1.hereButton.isSelected())
        {resetGroup(holder1, position);}
        loadGroupData(position, "https://api.tripmatch.example/api/itinerary-matches/"+getGroupItem(pos).getId()+"/misses/?page_size=all", 19);
      }
      else if(getGroupItem(position)!=null && !getGroupItem(position).getDescription().isEmpty())
      {
        if(holder1 .matchButton.isSelected() || holder1.hereButton.isSelected())
        {resetGroup(holder1, position);}
        if(listView.isGroupExpanded(position)) {
          if(holder1.missedButton.isSelected()) {
            listView.collapseGroup(position);
            getGroupItem(position).setMatchPercent(25);
          }
        }
        else {
          loadingChildren=false;
          listView.expandGroup(position);
          setTabSelection(holder1, false, true, false);
          getGroupItem(position).setMatchPercent(19);
          notifyDataSetChanged();
        }
      }
    }catch (Exception e){
      // the count label is not a number: ignore the click
    }
  }
  /**
   * Mirrors btnMatchClick for the here tab, fetching the live-here list and storing 20.
   */
  void btnHereClick(GroupViewHolder holder1,int position, int pos){
    try{
      if (Integer.valueOf(holder1.hereButton.getText().toString())>0) {
        if(holder1.matchButton.isSelected() || holder1.missedButton.isSelected())
        { resetGroup(holder1, position);}
        loadGroupData(position, "https://api.tripmatch.example/api/itinerary-matches/"+getGroupItem(pos).getId()+"/live_here/?page_size=all", 20);
      }
      else if(getGroupItem(position)!=null && !getGroupItem(position).getDescription().isEmpty())
      {
        if(holder1.matchButton.isSelected() || holder1.missedButton.isSelected())
        {resetGroup(holder1, position);}
        if(listView.isGroupExpanded(position)) {
          if(holder1.hereButton.isSelected()) {
            listView.collapseGroup(position);
            getGroupItem(position).setMatchPercent(25);
          }
        }
        else {
          loadingChildren=false;
          listView.expandGroup(position);
          setTabSelection(holder1, false, false, true);
          getGroupItem(position).setMatchPercent(20);
          notifyDataSetChanged();
        }
      }
    }catch (Exception e){
      // the count label is not a number: ignore the click
    }
  }

  /**
   * Works as a toggle: an expanded group is collapsed with its list cleared and 25 stored; a
   * collapsed one starts the fetch if online, otherwise error 5 is shown.
   */
  private void loadGroupData(int groupPosition, String url, int type) {
    if (listView.isGroupExpanded(groupPosition)) {
      listView.collapseGroup(groupPosition);
      getGroupItem(groupPosition).setMatchPercent(25);
      getGroupItem(groupPosition).setFriends(null);
    }
    else if(AppUtils.isNetworkAvailable(mActivity)){
      // The flag and the cleared list are set before expanding, so the first child bind shows the
      // spinner and not a stale list.
      loadingChildren=true;
      getGroupItem(groupPosition).setFriends(null);
      listView.expandGroup(groupPosition);
      LoomService.startSimpleSync(mActivity, new MatchMessageCallback(groupPosition), url, type);
      // The request type doubles as the stored tab value, e.g. 19 selects the missed tab on the
      // next rebind.
      getGroupItem(groupPosition).setMatchPercent(type);
    }else {
      ErrorNotifier.getInstance().showError(mActivity, 5);
    }
  }
  /**
   * Loads the first page when a start URL is set and the device is online; its callback keeps
   * position 0.
   */
  public void sendRequest() {
      if (requestUrl != null) {
          if (AppUtils.isNetworkAvailable(mActivity)) {
              LoomService.startSimpleSync(mActivity, new MatchMessageCallback(0), requestUrl, 17);
          }
      }
  }
  /**
   * Gives all three buttons and labels the same background and colour state list; the selected
   * state set later picks the drawn variant.
   */
  private void setButtonStyle(GroupViewHolder holder,int backgroundResource,int text){
    holder.matchButton.setBackgroundResource(backgroundResource);
    holder.missedButton.setBackgroundResource(backgroundResource);
    holder.hereButton.setBackgroundResource(backgroundResource);
    holder.matchButton.setTextColor(ContextCompat.getColorStateList(mActivity, text));
    holder.missedButton.setTextColor(ContextCompat.getColorStateList(mActivity,text));
    holder.hereButton.setTextColor(ContextCompat.getColorStateList(mActivity,text));
    holder.matchText.setTextColor(ContextCompat.getColorStateList(mActivity, text));
    holder.missedText.setTextColor(ContextCompat.getColorStateList(mActivity,text));
    holder.hereText.setTextColor(ContextCompat.getColorStateList(mActivity,text));
  }
  /**
   * Callers pass at most one true; the three frames show whenever any tab is selected and are
   * hidden when none is.
   */
  private void setTabSelection(GroupViewHolder holder,boolean match,boolean missed,boolean here){
    holder.matchButton.setSelected(match);
    holder.missedButton.setSelected(missed);
    holder.hereButton.setSelected(here);
    holder.matchText.setSelected(match);
    holder.missedText.setSelected(missed);
    holder.hereText.setSelected(here);
    holder.matchIcon.setVisibility(match?View.VISIBLE:View.INVISIBLE);
    holder.missedIcon.setVisibility(missed?View.VISIBLE:View.INVISIBLE);
    holder.hereIcon.setVisibility(here?View.VISIBLE:View.INVISIBLE);
    if(!match && !missed && !here) {
      holder.matchFrame.setVisibility(View.GONE);
      holder.missedFrame.setVisibility(View.GONE);
      holder.liveFrame.setVisibility(View.GONE);
    }
    else {holder.matchFrame.setVisibility(View.VISIBLE);
      holder.missedFrame.setVisibility(View.VISIBLE);
      holder.liveFrame.setVisibility(View.VISIBLE);}
  }
  /**
   * One instance per request, remembering the group position the request was made for, so replies
   * land on that group's item.
   */
  class MatchMessageCallback implements Handler.Callback {

    private int position;

    private MatchMessageCallback(int position) {
      this.position = position;
    }
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // An empty response shows the no-content notice and ends the child loading state; friends
        // stay as they were.
        case 204:
          // The existing friends list stays as it was; only the flag and the redraw change.
          ErrorNotifier.getInstance().showNoContent(mActivity);
          loadingChildren=false;
          notifyDataSetChanged();
          break;
        case 1:
          // Returns at once, skipping the scroll step at the end.
          return false;
        case 116: {
          Bundle missesBundle = msg.getData();
          if (missesBundle != null) {
            // Each of the cases 115, 116 and 117 reads its own bundle key and stores the results
            // as the group's friends, whichever tab is selected at arrival.
            MatchUserCollection matchUserCollection = missesBundle.getParcelable("MISSES_USER");
            if (matchUserCollection != null && matchUserCollection.getResults() != null) {
              getGroupItem(position).setFriends(matchUserCollection.getResults());
              loadingChildren=false;
              notifyDataSetChanged();
            }
          }
          break;
        }
        case 115: {
          Bundle matchBundle = msg.getData();
          if (matchBundle != null) {
            MatchUserCollection matchUserCollection = matchBundle.getParcelable("MATCH_USER");
            if (matchUserCollection != null && matchUserCollection.getResults() != null) {
              getGroupItem(position).setFriends(matchUserCollection.getResults());
              loadingChildren=false;
              notifyDataSetChanged();
            }
          }
          break;
        }
        case 117: {
          Bundle hereBundle = msg.getData();
          if (hereBundle != null) {
            MatchUserCollection matchUserCollection = hereBundle.getParcelable("LIVE_HERE");
            if (matchUserCollection != null && matchUserCollection.getResults() != null) {
              getGroupItem(position).setFriends(matchUserCollection.getResults());
              loadingChildren=false;
              notifyDataSetChanged();
            }
          }
          break;
        }
        case 114: {
          Bundle data = msg.getData();
          if (data != null) {
            MatchInfoItem matchResultCollection = data.getParcelable("MATCH_INFO");
            if (matchResultCollection != null && matchResultCollection.getResults() != null) {
              // requestUrl moves on before the items are appended; a null next link removes the
              // trailing loading group on the next redraw.
              requestUrl = matchResultCollection.getNext();
              // Items are mapped on an io thread and appended on the main thread, so
              // notifyDataSetChanged runs on the UI thread.
              rx.Observable.from(matchResultCollection.getResults())
                      .map(ItineraryMatchMapper.getInstance())
                      .toList()
                      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                      .subscribeOn(rx.schedulers.Schedulers.io())
                      .subscribe(list -> appendMatches((List) list));
            }
          }
          break;
        }
        default:
          // Any other message code shows error 5 and ends the loading state.
          ErrorNotifier.getInstance().showError(mActivity, 5);
          loadingChildren=false;
          notifyDataSetChanged();
          break;
      }
      // Example: sendRequest uses position 0; with an empty list and a next page, getGroupCount is
      // 1, so the list selects group 0.
      if (position == getGroupCount() - 1) {
        listView.setSelection(position);
      }
      return false;
    }

    /**
     * Adds the mapped page to the shared list, ends any loading state and redraws the whole list.
     */
    void appendMatches(List list){
      matches.addAll(list);
      loadingChildren=false;
      notifyDataSetChanged();
    }
  }

}
