/*
 * Adapts a list of friends into an expandable list, where each friend is a group and that friend's
 * itineraries are its children. Two levels of paging run through LoomService callbacks: more
 * friends come in through a trailing loader group and the shared nextCursor, and more itineraries
 * per friend come in through a "load more" child and each friend's own next cursor. Each callback
 * appends to the same friends list and calls notifyDataSetChanged. Tapping an itinerary opens a
 * dialog that either posts a same-date copy or opens CreateItineraryActivity, and
 * ItineraryResultHandler routes the server's reply. The constructor casts the context to Activity
 * and AppCompatActivity, so the adapter must be built with an activity.
 */
package com.zenratec.loom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.BusHolder;
import com.zenratec.loom.util.UiEnums.MainTab;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.FriendCollection;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.entity.ItineraryCollection;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.model.FragmentUpdateEvent;
import com.zenratec.loom.util.transform.BlurredRoundedTransformation;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.zenratec.loom.util.transform.ShadowFrameTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryDialogHandler extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * The constructor replaces this with the caller's list, and FriendsResultHandler appends new
     * pages to that same instance, so the caller's list grows too.
     */
    private List<FriendItem> friends = new ArrayList<>();
    /**
     * A non-null value means more friends remain on the server, and it adds one extra trailing
     * group that is drawn as a loading row instead of a friend.
     */
    private String nextCursor = null;
    private AlertDialog itineraryDialog;
    private AlertDialog newItineraryDialog;
    private Transformation avatarTransform = new CircleTransformation();
    /**
     * Built lazily in getGroupCount, which the list calls before binding rows, so it exists by the
     * time bindChildView passes it to Picasso.
     */
    private BlurredRoundedTransformation roundedTransform;
    /**
     * Derived as a third of the screen height plus defaultSize and halfSize, e.g. a 1920 px screen
     * with sizes 48 and 24 gives 640 + 72 = 712 px.
     */
    private int cityImageHeight;
    private final int halfSize;
    private final int defaultSize;
    private int mWidth;
    /**
     * Remembers the itinerary last tapped so the Edit button of the follow-up dialog can open the
     * create screen for it after the request returns.
     */
    private ItineraryItem pendingItinerary;
    /**
     * One-shot flag that is consumed the first time group 0 is bound, so the first friend is
     * expanded once and never again.
     */
    private boolean autoExpandFirst;
    /**
     * Created on first use from within getGroupView, so it is bound to the thread that binds the
     * rows and is used only for the loader row's timeout.
     */
    private Handler mHandler;
    /**
     * Holds the cursor for which the loader row has already shown its spinner, so binding that row
     * again with an unchanged cursor shows the connection hint instead of restarting the spinner.
     */
    private String loadingCursor;
    /**
     * Starts at 0 and records the group that last triggered a prefetch, so rebinding that same row
     * while scrolling does not send a duplicate request.
     */
    private int lastRequestedGroup;
    private final ExpandableListView listView;

    private final ShadowFrameTransformation logoTransform;

    /**
     * autoExpand asks for the first group to be opened on first bind, and cursor seeds the friend
     * paging, where null means the given list is complete.
     */
    public ItineraryDialogHandler(@NonNull Context context, List<FriendItem> friendItems, ExpandableListView expandableListView, String cursor, boolean autoExpand) {
        this.mContext = context;
        this.friends = friendItems;
        this.nextCursor = cursor;
        this.listView = expandableListView;
        this.autoExpandFirst = autoExpand;
        mWidth = AppUtils.getScreenWidth((Activity) context);
        this.halfSize = context.getResources().getDimensionPixelSize(R.dimen.half_size);
        this.defaultSize = context.getResources().getDimensionPixelSize(R.dimen.default_size);
        // The (int) cast truncates the one-third screen height before the margins are added.
        this.cityImageHeight = (int) (AppUtils.getScreenHeight((AppCompatActivity) context) / 3.0) + defaultSize + halfSize;
        this.logoTransform = new ShadowFrameTransformation(context);
    }

    @Override
    public int getGroupCount() {
        //for progress bar in the end of the list
        if (mContext != null && roundedTransform == null) {
            roundedTransform = new BlurredRoundedTransformation(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.rounded_corner), mContext.getResources().getDimensionPixelSize(R.dimen.line_gradient_height_city));
        }
        // When a cursor exists, one extra group is counted for the loader row, e.g. 10 friends
        // plus a cursor give 11 groups, and index 10 is the loader.
        return nextCursor != null ? friends.size() + 1 : friends.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the friend's results plus one "load more" row when extra has a next cursor, e.g.
        // 3 results with next give 4. It gives 0 for the trailing loader group (or when friends is
        // empty), when extra is missing or when results is null.
        return groupPosition >= friends.size() ? 0 : friends.get(groupPosition).getExtra() != null && friends.get(groupPosition).getExtra().getResults() != null ? friends.get(groupPosition).getExtra().getNext() != null ? friends.get(groupPosition).getExtra().getResults().size() + 1 : friends.get(groupPosition).getExtra().getResults().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getFriend(groupPosition);
    }

    /**
     * Indexes friends directly, so callers must not pass the loader group's index, which equals
     * friends.size().
     */
    public FriendItem getFriend(int position) {
        return friends.get(position);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getItinerary(groupPosition, childPosition);
    }

    public ItineraryItem getItinerary(int groupPosition, int childPosition) {
        // Returns null for the trailing "load more" row and when extra or results are missing. For
        // example, with 3 results and a next cursor, childPosition 3 gives null and childPosition
        // 1 gives results.get(1).
        return friends.get(groupPosition).getExtra() != null && friends.get(groupPosition).getExtra().getResults() != null ? friends.get(groupPosition).getExtra().getNext() != null && childPosition == getChildrenCount(groupPosition) - 1 ? null : friends.get(groupPosition).getExtra().getResults().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        final GroupViewHolder holder;
        // Inflates and caches the views only for a fresh row, and a recycled row reuses its tagged
        // holder, so every branch below must reset any visibility that an earlier use of the row
        // may have changed.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_friends_group, parent, false);
            holder = new GroupViewHolder();
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.friendNameText = (TextView) convertView.findViewById(R.id.tv_friend_name);
            holder.cityText = (TextView) convertView.findViewById(R.id.tv_friend_city);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.checkConnectionText = (TextView) convertView.findViewById(R.id.tv_check_connection);
            holder.expandIndicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            holder.avatarProgress = (ProgressBar) convertView.findViewById(R.id.pb_avatar);
            holder.loadProgress = (ProgressBar) convertView.findViewById(R.id.pb_load);
            holder.dividerView = convertView.findViewById(R.id.iv_divider_top);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Expanding from inside the bind is guarded by the flag, so it runs only on the first bind
        // of group 0 and not on each redraw.
        if (autoExpandFirst && groupPosition == 0) {
            listView.expandGroup(0);
            autoExpandFirst = false;
        }
        // Prefetches the next page of friends when the group three rows before the loader is
        // bound, e.g. 20 friends plus the loader give 21 groups, so binding position 17 sends the
        // request with the current cursor.
        if (nextCursor != null && groupPosition == getGroupCount() - 4 && lastRequestedGroup != groupPosition) {
            lastRequestedGroup = groupPosition;
            LoomService.startSimpleSync(mContext, new FriendsResultHandler(), nextCursor, 16);
        }
        // The last group while a cursor exists is the loader row, so the friend content is hidden
        // and only the spinner or the connection hint is shown.
        if (nextCursor != null && groupPosition == getGroupCount() - 1) {
            holder.contentLayout.setVisibility(View.GONE);
            // An unchanged cursor means no new page has arrived since the spinner was first shown,
            // so the row skips straight to the connection hint.
            if (loadingCursor != null && loadingCursor.equals(nextCursor)) {
                holder.loadProgress.setVisibility(View.INVISIBLE);
                holder.checkConnectionText.setVisibility(View.VISIBLE);
            } else {
                loadingCursor = nextCursor;
                holder.loadProgress.setVisibility(View.VISIBLE);
                holder.checkConnectionText.setVisibility(View.GONE);
                if (mHandler == null) {
                    mHandler = new Handler();
                }
                // After 2000 ms, a spinner that is still visible is swapped for the connection
                // hint. A page that arrives in time rebinds the row through notifyDataSetChanged
                // first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.loadProgress.getVisibility() == View.VISIBLE) {
                            holder.checkConnectionText.setVisibility(View.VISIBLE);
                            holder.loadProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 2000);
            }
        } else {
            if (isExpanded) {
                // The selected flag stored on the friend is read by the next group's bind to
                // decide whether that group draws its top divider.
                getFriend(groupPosition).setSelected(true);
                // An expanded friend with no itineraries has no child rows under it, so it keeps
                // its city line and the normal divider rule.
                if (getFriend(groupPosition).getExtra() == null || (getFriend(groupPosition).getExtra().getResults() == null) || (getFriend(groupPosition).getExtra().getResults().size() <= 0)) {

                    // Shows the top divider unless this is the first group or the previous friend
                    // is expanded with itineraries, because that friend's child list already
                    // closes the gap above this row.
                    if (groupPosition != 0 && (groupPosition - 1 < 0 || !getFriend(groupPosition - 1).isSelected() || getFriend(groupPosition - 1).getExtra() == null || getFriend(groupPosition - 1).getExtra().getResults() == null || getFriend(groupPosition - 1).getExtra().getResults().size() <= 0)) {
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.dividerView.setVisibility(View.GONE);
                    }
                    holder.cityText.setVisibility(View.VISIBLE);
                } else {
                    // An expanded friend with itineraries shows its cities as child cards, so the
                    // summary line and the divider are hidden.
                    holder.dividerView.setVisibility(View.GONE);
                    holder.cityText.setVisibility(View.GONE);
                }
            } else {
                // Clearing the flag on collapse lets the following group draw its divider again.
                getFriend(groupPosition).setSelected(false);
                if (groupPosition != 0 && (groupPosition - 1 < 0 || !getFriend(groupPosition - 1).isSelected() || getFriend(groupPosition - 1).getExtra() == null || getFriend(groupPosition - 1).getExtra().getResults() == null || getFriend(groupPosition - 1).getExtra().getResults().size() <= 0)) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                }
                holder.cityText.setVisibility(View.VISIBLE);
            }
            // A recycled view may have served as the loader row, so the content is shown again and
            // the spinner hidden before binding.
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.loadProgress.setVisibility(View.GONE);
            bindGroupView(convertView, holder, groupPosition);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_friends_child, parent, false);
            holder.cityContent = (FrameLayout) convertView.findViewById(R.id.fl_content);
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_city);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.cityImage = (ImageView) convertView.findViewById(R.id.iv_city);
            holder.loadMoreText = (TextView) convertView.findViewById(R.id.tv_load_more);
            holder.addItineraryButton = (ImageView) convertView.findViewById(R.id.iv_add_itinerary);
            holder.loadProgress = (ProgressBar) convertView.findViewById(R.id.pb_load);
            holder.loadMoreProgress = (ProgressBar) convertView.findViewById(R.id.pb_load_more);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logotype);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // The last child gets the bottom background, which visually closes the card that starts
        // with the expanded group's top background.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            convertView.setBackgroundResource(R.drawable.bottom_select_background);
        } else {
            convertView.setBackgroundResource(R.drawable.middle_select_background);
        }
        // The "load more" row replaces the city card with a text button while the friend still has
        // a next cursor.
        if (friends.get(groupPosition).getExtra().getNext() != null && childPosition == getChildrenCount(groupPosition) - 1) {
            holder.cityContent.setVisibility(View.GONE);
            holder.loadMoreText.setVisibility(View.VISIBLE);
            holder.loadMoreProgress.setVisibility(View.GONE);
            // The listener is set again on every bind so that it captures this row's current group
            // and holder rather than those of an earlier use of the recycled view.
            holder.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadMoreClick(groupPosition, holder, v);
                }
            });
        } else {
            holder.cityContent.setVisibility(View.VISIBLE);
            holder.loadMoreText.setVisibility(View.GONE);
            holder.loadMoreProgress.setVisibility(View.GONE);
            bindChildView(convertView, holder, groupPosition, childPosition);
        }
        // The last child gets a full bottom padding instead of half, which separates it from the
        // next group.
        if (getChildrenCount(groupPosition) - 1 == childPosition) {
            convertView.setPadding(defaultSize, halfSize, defaultSize, defaultSize);
        } else {
            convertView.setPadding(defaultSize, halfSize, defaultSize, halfSize);
        }
        return convertView;
    }

    /**
     * Requests the friend's next page of itineraries with request code 21, and
     * NextItinerariesHandler appends the result to this group. The spinner stays visible until
     * the reply or a failure rebinds the row through notifyDataSetChanged.
     */
    void onLoadMoreClick(int groupPosition, ChildViewHolder holder, View view) {
        LoomService.startSimpleSync(mContext, new NextItinerariesHandler(groupPosition), friends.get(groupPosition).getExtra().getNext(), 21);
        holder.loadMoreText.setVisibility(View.INVISIBLE);
        holder.loadMoreProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private void bindGroupView(final View convertView, final GroupViewHolder holder, final int groupPosition) {
        // The name is set only when both parts are present; otherwise it is cleared, so a recycled
        // row does not keep the previous friend's name.
        if (getFriend(groupPosition).getFirstName() != null && getFriend(groupPosition).getLastName() != null) {
            holder.friendNameText.setText(getFriend(groupPosition).getFirstName().concat(" ").concat(getFriend(groupPosition).getLastName()));
        } else {
            holder.friendNameText.setText("");
        }
        // The expand arrow and the joined city list appear only for friends that have itineraries.
        if (getFriend(groupPosition).getExtra() != null && getFriend(groupPosition).getExtra().getResults() != null && getFriend(groupPosition).getExtra().getResults().size() > 0) {
            if (listView.isGroupExpanded(groupPosition)) {
                convertView.setBackgroundResource(R.drawable.top_select_background);
                holder.expandIndicator.setBackgroundResource(R.drawable.ic_up);
            } else {
                convertView.setBackgroundResource(android.R.color.white);
                holder.expandIndicator.setBackgroundResource(R.drawable.ic_down);
            }
            // Joins the short names of all itineraries with ", ", e.g. three locations give
            // "Paris, Rome, Oslo". The separator is skipped after the last item by reference
            // comparison, and an item without a short name still adds its separator.
            StringBuilder builder = new StringBuilder();
            for (ItineraryItem itineraryItem : getFriend(groupPosition).getExtra().getResults()) {
                if (itineraryItem.getLocation() != null && itineraryItem.getLocation().getShortName() != null) {
                    builder.append(itineraryItem.getLocation().getShortName());
                }
                if (itineraryItem != getFriend(groupPosition).getExtra().getResults().get(getFriend(groupPosition).getExtra().getResults().size() - 1)) {
                    builder.append(", ");
                }
            }
            holder.cityText.setText(builder.toString());
        } else {
            // With no itineraries the row stays white and the indicator is painted white, so no
            // expand arrow shows.
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            holder.expandIndicator.setBackgroundResource(android.R.color.white);
            holder.cityText.setText("");
        }
        // Both the remote avatar and the fallback are resized to the same square and cropped to a
        // circle by avatarTransform, so loaded and default avatars match in size.
        final int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.friends_image);
        if (getFriend(groupPosition).getProfileImage() != null) {
            Picasso.with(mContext)
                    .load(Uri.parse(getFriend(groupPosition).getProfileImage()))
                    .resize(imageSize, imageSize)
                    .centerInside()
                    .transform(avatarTransform)
                    .into(holder.avatarImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.avatarProgress.setVisibility(View.GONE);
                            holder.checkConnectionText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            Picasso.with(mContext).load(R.drawable.default_avatar).resize(imageSize, imageSize).centerInside().transform(avatarTransform).into(holder.avatarImage);
                            holder.avatarProgress.setVisibility(View.GONE);
                            holder.checkConnectionText.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without a profile URL the default avatar is drawn at once and no spinner is left
            // running.
            Picasso.with(mContext).load(R.drawable.default_avatar).resize(imageSize, imageSize).centerInside().transform(avatarTransform).into(holder.avatarImage);
            holder.avatarProgress.setVisibility(View.GONE);
            holder.checkConnectionText.setVisibility(View.GONE);
        }
    }

    private void bindChildView(View view, final ChildViewHolder holder, final int groupPosition, final int childPosition) {
        // Name and dates are set only when present, and the dates are shown as "start-end" in dd
        // MMM yyyy form.
        if (getItinerary(groupPosition, childPosition).getLocation() != null && getItinerary(groupPosition, childPosition).getLocation().getShortName() != null) {
            holder.cityName.setText(getItinerary(groupPosition, childPosition).getLocation().getShortName());
        }
        if (getItinerary(groupPosition, childPosition).getStartDate() != null && getItinerary(groupPosition, childPosition).getEndDate() != null) {
            holder.dateText.setText(AppUtils.formatDate(getItinerary(groupPosition, childPosition).getStartDate(), "dd MMM yyyy").concat("-").concat(AppUtils.formatDate(getItinerary(groupPosition, childPosition).getEndDate(), "dd MMM yyyy")));
        }
        // Applies the precomputed card height to the image. The else branch only stores a
        // dimension fallback, which takes effect on later binds.
        if (cityImageHeight != 0) {
            holder.cityImage.getLayoutParams().height = cityImageHeight;
        } else {
            cityImageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.icon_image_city_child);
        }
        // Text colors are reset to the over-image colors on every bind, because the error path
        // below switches them to black on this recycled view.
        holder.cityName.setTextColor(ContextCompat.getColor(mContext, R.color.white_text));
        holder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.text_select_match));
        if (getItinerary(groupPosition, childPosition).getLocation() != null && getItinerary(groupPosition, childPosition).getLocation().getImages() != null && getItinerary(groupPosition, childPosition).getLocation().getImages().getBigImage() != null) {
            // The city image is sized to the screen width and card height, center-cropped, and
            // given rounded corners by roundedTransform. NO_CACHE makes Picasso skip its memory
            // cache for both reading and storing.
            Picasso.with(mContext)
                    .load(Uri.parse(getItinerary(groupPosition, childPosition).getLocation().getImages().getBigImage()))
                    .resize(mWidth, cityImageHeight)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(roundedTransform)
                    .into(holder.cityImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.loadProgress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // When the photo fails, the default town picture is drawn instead and
                            // the text turns black.
                            holder.cityName.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            holder.dateText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                            Picasso.with(mContext)
                                    .load(R.drawable.default_town)
                                    .resize(mWidth, cityImageHeight)
                                    .centerCrop()
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .transform(roundedTransform)
                                    .into(holder.cityImage);
                            holder.loadProgress.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.default_town)
                    .resize(mWidth, cityImageHeight)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .transform(roundedTransform)
                    .into(holder.cityImage);
            holder.loadProgress.setVisibility(View.GONE);
        }
        // The whole row is clickable and leads to onChildClick with this row's positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildClick(groupPosition, childPosition, v);
            }
        });
        // The company logo is shown only when the full trip set, company, logo and URL chain is
        // present and the download succeeds. Otherwise it is hidden, so a recycled row does not
        // keep an old logo.
        if (getItinerary(groupPosition, childPosition) != null && getItinerary(groupPosition, childPosition).getTripSet() != null && getItinerary(groupPosition, childPosition).getTripSet().getOwner() != null && getItinerary(groupPosition, childPosition).getTripSet().getOwner().getBranding() != null && getItinerary(groupPosition, childPosition).getTripSet().getOwner().getBranding().getLogoUrl() != null) {
            Picasso.with(mContext).load(Uri.parse(getItinerary(groupPosition, childPosition).getTripSet().getOwner().getBranding().getLogoUrl())).transform(logoTransform).into(holder.logoImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.logoImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.logoImage.setVisibility(View.GONE);
                }
            });
        } else {
            holder.logoImage.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only inside a BaseActivity and only for itineraries with a location. The "load more"
     * row yields null and is ignored. The tapped item is kept in pendingItinerary for the
     * follow-up dialog.
     */
    void onChildClick(int groupPosition, int childPosition, View v) {
        if (mContext instanceof BaseActivity) {
            if (getItinerary(groupPosition, childPosition) != null && getItinerary(groupPosition, childPosition).getLocation() != null) {
                showItineraryDialog(getItinerary(groupPosition, childPosition));
                pendingItinerary = getItinerary(groupPosition, childPosition);
            }
        }
    }

    /**
     * Loads the next page of friends from outside the list's own prefetch, and only while a cursor
     * exists and the network is available.
     */
    public void sendRequest() {
        if (nextCursor != null && AppUtils.isNetworkAvailable(mContext)) {
            LoomService.startSimpleSync(mContext, new FriendsResultHandler(), nextCursor, 16);
        }
    }

    /**
     * Message code 109 carries the next page. It updates the cursor and appends the page, and a
     * null cursor removes the loader row on the next count. Code 204 (a 401) shows the auth error,
     * and any other code shows error 5. Returning false leaves the message unconsumed.
     */
    private class FriendsResultHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 109:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        FriendCollection collection = bundle.getParcelable("COLLECTION_FRIENDS");
                        if (collection != null) {
                            // The cursor is advanced even when the page has no results.
                            nextCursor = collection.getNext();
                            if (collection.getResults() != null) {
                                friends.addAll(collection.getResults());
                                notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showAuthError(mContext);
                    break;
                default:
                    ErrorNotifier.getInstance().showError(mContext, 5);
                    break;
            }
            return false;
        }
    }

    /**
     * Caches the group row's views through the view tag so that recycled rows skip findViewById.
     */
    class GroupViewHolder {
        LinearLayout contentLayout;
        View dividerView;
        TextView friendNameText;
        TextView cityText;
        TextView checkConnectionText;
        ImageView avatarImage;
        ImageView expandIndicator;
        ProgressBar avatarProgress;
        ProgressBar loadProgress;

        private GroupViewHolder() {}
    }

    /**
     * Caches the child row's views. addItineraryButton is looked up but not bound anywhere in this
     * adapter.
     */
    class ChildViewHolder {
        FrameLayout cityContent;
        TextView cityName;
        TextView dateText;
        TextView loadMoreText;
        ImageView cityImage;
        ImageView addItineraryButton;
        ProgressBar loadProgress;
        ProgressBar loadMoreProgress;
        ImageView logoImage;

        private ChildViewHolder() {}
    }

    /**
     * A dialog that is already showing is not rebuilt, so rapid taps open only one. No opens the
     * create screen for the location, the neutral button closes the dialog, and Yes posts a copy
     * with the same location and dates.
     */
    private void showItineraryDialog(final ItineraryItem item) {
        if (itineraryDialog == null || !itineraryDialog.isShowing()) {
            itineraryDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.add_itinerary))
                    .setMessage(mContext.getString(R.string.want_same_date))
                    .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCreateItinerary(item, dialog, which);
                        }
                    })
                    .setNeutralButton(mContext.getString(R.string.cancel_first_big), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissItineraryDialog(dialog, which);
                        }
                    })
                    .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createItinerary(item, dialog, which);
                        }
                    })
                    .create();
            itineraryDialog.show();
        }
    }

    /**
     * Sends location_id, start_date and end_date as a JSON body with request code 14, and
     * ItineraryResultHandler handles the reply. A JSONException is only logged, and the dialog
     * then stays open.
     */
    void createItinerary(ItineraryItem item, DialogInterface dialog, int which) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("location_id", item.getLocation().getId());
            jsonParams.put("start_date", item.getStartDate());
            jsonParams.put("end_date", item.getEndDate());
            LoomService.startSyncRequest(mContext, new ItineraryResultHandler(), "https://api.tripplanner.example/api/itinerary/", 14, jsonParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void dismissItineraryDialog(DialogInterface dialog, int which) {
        itineraryDialog.dismiss();
    }

    /**
     * Launches CreateItineraryActivity for a result with request code 202 when the item has a
     * location. The dialog is dismissed in every case, even when nothing is launched.
     */
    void openCreateItinerary(ItineraryItem item, DialogInterface dialog, int which) {
        if (mContext instanceof BaseActivity && item != null && item.getLocation() != null) {
            Intent createItineraryIntent = new Intent(mContext, CreateItineraryActivity.class);
            createItineraryIntent.putExtra("LOCATION", item.getLocation());
            ((AppCompatActivity) mContext).startActivityForResult(createItineraryIntent, 202);
        }
        if (itineraryDialog != null) {
            itineraryDialog.dismiss();
        }
    }

    /**
     * Shows the server's message from the create attempt. Edit reopens the create screen for
     * pendingItinerary, and Cancel closes the dialog.
     */
    private void showNewItineraryDialog(String message) {
        if (newItineraryDialog == null || !newItineraryDialog.isShowing()) {
            newItineraryDialog = new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.new_itinerary))
                    .setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissNewItineraryDialog(dialog, which);
                        }
                    })
                    .setPositiveButton(mContext.getString(R.string.edit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCreateItineraryFromPending(dialog, which);
                        }
                    })
                    .create();
            newItineraryDialog.setMessage(message);
            newItineraryDialog.show();
        }
    }

    void dismissNewItineraryDialog(DialogInterface dialog, int which) {
        newItineraryDialog.dismiss();
    }

    /**
     * Relies on pendingItinerary, which onChildClick set before the request was sent, and uses the
     * same request code 202 as openCreateItinerary.
     */
    void openCreateItineraryFromPending(DialogInterface dialog, int which) {
        if (pendingItinerary != null && pendingItinerary.getLocation() != null) {
            Intent createItineraryIntent = new Intent(mContext, CreateItineraryActivity.class);
            createItineraryIntent.putExtra("LOCATION", pendingItinerary.getLocation());
            ((AppCompatActivity) mContext).startActivityForResult(createItineraryIntent, 202);
        }
    }

    /**
     * Code 112 means a created item was returned. It switches a LoomActivity to tab 1 and posts a
     * FragmentUpdateEvent with the new id. Code 1003 swaps the first dialog for the follow-up
     * dialog with the returned text. Other codes show errors. The first dialog is dismissed after
     * every reply.
     */
    private class ItineraryResultHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 112:
                    Bundle bundle = msg.getData();
                    ItineraryItem itineraryItem = null;
                    if (bundle != null) {
                        itineraryItem = bundle.getParcelable("CREATE_ITINERARY");
                    }
                    if (mContext instanceof LoomActivity) {
                        ((LoomActivity) mContext).setCurrentTab(1);
                        if (itineraryItem != null) {
                            BusHolder.getBus().post(new FragmentUpdateEvent(MainTab.MATCH, itineraryItem.getId()));
                        }
                    }
                    break;
                case 1003:
                    // Unlike the 112 branch, this reads the bundle without a null check and passes
                    // its string straight to the dialog as the message.
                    String result = msg.getData().getString("CREATE_ITINERARY");
                    if (itineraryDialog != null) {
                        itineraryDialog.dismiss();
                    }
                    showNewItineraryDialog(result);
                    break;
                case 201:
                    ErrorNotifier.getInstance().showError(mContext, 5);
                    break;
                case 204:
                    ErrorNotifier.getInstance().showConnectionError(mContext);
                    break;
                default:
                    ErrorNotifier.getInstance().showError(mContext, 5);
                    break;
            }
            if (itineraryDialog != null) {
                itineraryDialog.dismiss();
            }
            return false;
        }


    }

    /**
     * The group index is captured when the request is sent. This adapter only ever appends to
     * friends, so the index still points to the same friend when the reply arrives.
     */
    private class NextItinerariesHandler implements Handler.Callback {
        private final int position;

        private NextItinerariesHandler(int position) {
            this.position = position;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 118:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ItineraryCollection collection = bundle.getParcelable("NEXT_ITINERARY_FRIENDS");
                        // Results are appended only when the friend's extra still exists and the
                        // reply carries a result list.
                        if (collection != null && collection.getResults() != null && friends.get(position).getExtra() != null) {
                            // Storing the new next cursor, possibly null, decides whether the
                            // "load more" row stays after the appended itineraries.
                            friends.get(position).getExtra().setNext(collection.getNext());
                            friends.get(position).getExtra().getResults().addAll(collection.getResults());
                            notifyDataSetChanged();
                        }
                    }
                    break;
                case 204:
                    ErrorNotifier.getInstance().showConnectionError(mContext);
                    notifyDataSetChanged();
                    break;
                default:
                    ErrorNotifier.getInstance().showError(mContext, 5);
                    notifyDataSetChanged();
                    break;
            }
            return false;
        }
    }
}
