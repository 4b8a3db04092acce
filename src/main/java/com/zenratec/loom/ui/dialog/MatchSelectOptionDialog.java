/*
 * Shows a bottom-sheet menu of actions for one itinerary item read from the fragment arguments:
 * edit the trip, start a group chat, share to Facebook, or read the trip description. onCreateView
 * inflates the layout, wires every row to this fragment as click listener, loads the item and then
 * decides whether the about row shows, so the item must be loaded before that last step. Every
 * click, whatever row it came from, ends by dismissing the sheet. Sharing first saves a screenshot
 * of the host window to storage and then opens the Facebook share dialog with a link built from
 * the item's location.
 */
package com.zenratec.loom.ui.dialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.ui.fragment.main.MatchesFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.io.File;
import java.io.FileOutputStream;

public class MatchSelectOptionDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private LinearLayout editTripLayout;

    private LinearLayout startChatLayout;

    private LinearLayout shareTripLayout;

    private LinearLayout aboutTripLayout;

    private LinearLayout cancelLayout;

    private ItineraryItem itineraryItem;

    private ShareDialog shareDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised with the host activity before any Facebook class is used
        // below.
        FacebookSdk.sdkInitialize(getActivity());

        CallbackManager callbackManager = CallbackManager.Factory.create();
        // The share dialog is bound to this fragment, and the callbacks registered next receive
        // the outcome of the share started in shareScreenshot.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        handleResult(result);
                    }

                    public void handleResult(Sharer.Result result) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here because it has to be set before the dialog's
        // content is added; the null checks cover the case where no dialog window exists.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_matches, container, false);
        // Views must be found before listeners are bound, and the item must be loaded before
        // showAboutIfDescribed reads it.
        initViews(view);
        bindClickListeners();
        loadArguments();
        showAboutIfDescribed();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Widens the sheet to the screen width minus 100 pixels, for example 1080 becomes 980;
            // it runs on each resume once a view exists.
            getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 100;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit_trip:
                // Editing needs an attached fragment, a loaded item with a location, and a host
                // that is a BaseActivity; if any check fails the click only dismisses the sheet.
                if (isAdded() && itineraryItem != null &&
                        getActivity() instanceof BaseActivity && itineraryItem.getLocation() != null) {
                    Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                    intent.putExtra("LOCATION", itineraryItem.getLocation());
                    intent.putExtra("ITINERARY_ITEM", itineraryItem);
                    // Started from the activity rather than the fragment, so request code 202 and
                    // its result go to the host activity, which outlives this sheet.
                    getActivity().startActivityForResult(intent, 202);
                }
                break;
            case R.id.ll_start_chat:
                if (isAdded()) {
                    // The chat screen opens even with no item; room name, image and user ids are
                    // added only when the item and its parts are present.
                    Intent intentStartChat = new Intent(getActivity(), ManagerSubscriberChatActivity.class);
                    intentStartChat.putExtra("PARTICIPANT_FRAGMENT", UiEnums.ChatPermission.ADD_FRIENDS_IN_NEW_ROOM);
                    if (itineraryItem != null) {
                        if (itineraryItem.getLocation() != null) {
                            intentStartChat.putExtra("ROOM_NAME", itineraryItem.getLocation().getShortName());
                            if (itineraryItem.getLocation().getImages() != null) {
                                intentStartChat.putExtra("URL_IMAGE", itineraryItem.getLocation().getImages().getBigImage());
                            }
                        }
                        if (itineraryItem.getExtra() != null) {
                            intentStartChat.putExtra("IDS_USER", itineraryItem.getExtra().getIds());
                        }
                    }
                    // Started through the fragment with request code 34, unlike the edit action,
                    // which goes through the activity.
                    startActivityForResult(intentStartChat, 34);
                }
                break;
            case R.id.ll_share_trip:
                if (isAdded()) {
                    shareScreenshot();
                }
                break;
            case R.id.ll_about_trip:
                // The about row is visible only when the description is non-empty, so this dialog
                // normally gets text; its button closes the message dialog using MatchesFragment
                // as the key.
                ErrorNotifier.getInstance().showMessageDialog(getContext(), getString(R.string.dialog_title_about_trip), itineraryItem.getDescription(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ErrorNotifier.getInstance().dismissDialog(MatchesFragment.class);
                            }
                        }, 7, true);
                break;
        }
        // Reached after every case, including the cancel row, which has no case of its own and so
        // only dismisses.
        dismiss();
    }

    private void bindClickListeners() {
        editTripLayout.setOnClickListener(this);
        startChatLayout.setOnClickListener(this);
        shareTripLayout.setOnClickListener(this);
        aboutTripLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    private void initViews(View view) {
        editTripLayout = (LinearLayout) view.findViewById(R.id.ll_edit_trip);
        startChatLayout = (LinearLayout) view.findViewById(R.id.ll_start_chat);
        shareTripLayout = (LinearLayout) view.findViewById(R.id.ll_share_trip);
        aboutTripLayout = (LinearLayout) view.findViewById(R.id.ll_about_trip);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
    }

    public void loadArguments() {
        if (getArguments() != null) {
            // Without arguments the item stays null.
            itineraryItem = getArguments().getParcelable("ITINERARY_ITEM");
        }
    }

    private void showAboutIfDescribed() {
        // The about row is made visible only here; an empty or null description leaves it in its
        // inflated state.
        if (itineraryItem.getDescription() != null && !itineraryItem.getDescription().isEmpty()) {
            aboutTripLayout.setVisibility(View.VISIBLE);
        }
    }

    private void shareScreenshot() {
        try {
            View view = getActivity().getWindow().getDecorView().getRootView();
            // createBitmap copies the drawing cache, so the bitmap stays valid after the cache is
            // turned off on the next line.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            // The screenshot goes to the external storage root only when both read and write
            // permissions are granted; otherwise it goes to the app's private files directory.
            String path = (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    ? Environment.getExternalStorageDirectory().toString()
                    : getActivity().getFilesDir().toString();

            File dir = new File(path, "/Loom/");
            // mkdirs creates the folder and any missing parents, and its result is not checked; a
            // missing folder makes the stream below throw.
            dir.mkdirs();
            File file = new File(dir, "Antisocial.jpg");
            FileOutputStream fOut = new FileOutputStream(file);
            // The finally block closes the stream even when compressing or flushing throws; the
            // JPEG is written at full quality, 100.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            // The share dialog opens only when the device can show link content; if it cannot, the
            // screenshot is still saved but nothing else happens.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // Title and description come from string resources plus the location's short name,
                // and the big image URL serves as both the preview image and the link.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.i_going)
                                + " " + itineraryItem.getLocation().getShortName() + getString(R.string.hey_go))
                        .setContentDescription(getString(R.string.i_travel_with))
                        .setImageUrl(Uri.parse(itineraryItem.getLocation().getImages().getBigImage()))
                        .setContentUrl(Uri.parse(itineraryItem.getLocation().getImages().getBigImage()))
                        .build();
                shareDialog.show(linkContent);
            }
        } catch (Exception e) {
            // Any exception from capture, file writing or building the link is printed and
            // swallowed, so the sheet closes with no message to the user.
            e.printStackTrace();
        }

    }

}
