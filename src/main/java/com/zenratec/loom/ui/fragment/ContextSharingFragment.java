/*
 * Shows a user's chosen itinerary items with their avatar and first name, and shares a picture of
 * them to Facebook. newInstance stores the list and picture model in the arguments, and
 * setupViews, run from onCreateView, reads them back into fields that the share flow uses later.
 * Tapping the share button runs onComplete, which downloads the picture with Picasso and opens the
 * share dialog with it. Share results reach the callback registered in onCreate only because
 * onActivityResult forwards them to the callback manager; a successful share restarts LoomActivity
 * on a fresh task.
 */
package com.zenratec.loom.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.SharingActivity;
import com.zenratec.loom.ui.adapter.ItineraryAdapter2;
import com.zenratec.loom.ui.view.FacebookSharingButton;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.entity.ItineraryItem;
import com.zenratec.loom.util.entity.SharingPictureModel;
import com.zenratec.loom.util.event.CompletionListener;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ContextSharingFragment extends BaseFragment implements View.OnClickListener, CompletionListener {

    /**
     * Argument keys written by newInstance and read back by setupViews for the itinerary list and
     * the share picture.
     */
    private static final String LIST_ITINERARY_KEY = "LIST_ITINERARY";
    private static final String SHARE_PICTURE_KEY = "SHARE_PICTURE";
    private RecyclerView itineraryList;
    private TextView nameView;
    private ImageView avatarView;
    private ArrayList<ItineraryItem> itineraryItems;
    private CircleTransformation circleTransformation;
    private FacebookSharingButton shareButton;
    private SharingPictureModel sharePicture;
    private ItineraryAdapter2 adapter;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a target with no other
     * reference could be collected before the image arrives.
     */
    private Target shareTarget;


    public static ContextSharingFragment newInstance(List<ItineraryItem> itineraryItems,
                                                     SharingPictureModel shareModel) {
        ContextSharingFragment fragment = new ContextSharingFragment();
        Bundle args = new Bundle();

        // The cast requires the caller's list to be an ArrayList; any other List implementation
        // fails here with a ClassCastException.
        args.putParcelableArrayList(LIST_ITINERARY_KEY, (ArrayList<? extends Parcelable>) itineraryItems);
        args.putParcelable(SHARE_PICTURE_KEY, shareModel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // The dialog is bound to this fragment, and its callback fires only once onActivityResult
        // hands results to callbackManager.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                handleSuccess(result);
            }

            private void handleSuccess(Sharer.Result result) {
                // After a successful share, starts LoomActivity asking for the MATCH tab, with
                // NEW_TASK plus CLEAR_TASK so the existing task is discarded, then finishes the
                // host activity.
                Intent intent = new Intent(getActivity(), LoomActivity.class);
                intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }

            @Override
            public void onCancel() {
                // do nothing
            }

            @Override
            public void onError(FacebookException exception) {
                // On a share error, retries with link content whose image and content URL are both
                // the picture's URL; this needs sharePicture to have been set by setupViews.
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setImageUrl(Uri.parse(sharePicture.getImageUrl()))
                        .setContentUrl(Uri.parse(sharePicture.getImageUrl()))
                        .build();
                shareDialog.show(shareLinkContent);
            }
        });
        circleTransformation = new CircleTransformation();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_context_sharing, container, false);

        bindViews(view);
        setListeners();
        setupViews();

        return view;
    }

    @Override
    public void onBackPressed() {

        // Back pops this fragment off the host's back stack instead of using the base no-op.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the share dialog's outcome never reaches the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sharing:
                // The share button takes the same path as the CompletionListener callback.
                onComplete();
                break;
        }
    }

    @Override
    public void onComplete() {
        // Checks only whether link content can be shown, yet shares media content; if the check
        // fails the tap does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Picasso.with(getActivity())
                    .load(Uri.parse(sharePicture.getImageUrl()))
                    .into(shareTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // Wraps the downloaded bitmap as a single photo and lets the dialog
                            // pick its mode automatically.
                            SharePhoto photo = new SharePhoto.Builder()
                                    .setBitmap(bitmap)
                                    .build();
                            ShareMediaContent shareMediaContent = new ShareMediaContent.Builder()
                                    .addMedium(photo)
                                    .build();
                            shareDialog.show(shareMediaContent, ShareDialog.Mode.AUTOMATIC);
                        }

                        // A failed download ends the share silently; no dialog is shown.
                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            // empty method body
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            // empty method body
                        }
                    });
        }
    }

    private void setListeners() {
        shareButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.iv_avatar_sharing);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        itineraryList = (RecyclerView) view.findViewById(R.id.lv_itinerary_sharing);
        shareButton = (FacebookSharingButton) view.findViewById(R.id.tv_sharing);
    }

    public void setupViews() {
        // Does nothing unless the fragment is attached and has arguments, so a fragment built
        // without newInstance leaves itineraryItems and sharePicture null.
        if (isAdded() && getArguments() != null) {
            if (getActivity() instanceof SharingActivity) {
                ((SharingActivity) getActivity()).setTitle(getString(R.string.selected_trips));
            }

            itineraryItems = getArguments().getParcelableArrayList(LIST_ITINERARY_KEY);
            sharePicture = getArguments().getParcelable(SHARE_PICTURE_KEY);
            adapter = new ItineraryAdapter2(itineraryItems);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            itineraryList.setNestedScrollingEnabled(false);
            itineraryList.setLayoutManager(linearLayoutManager);
            itineraryList.setAdapter(adapter);

            // The avatar is resized to a square of this dimension in pixels and then
            // circle-cropped.
            final int avatarSize = getActivity().getResources().getDimensionPixelSize(R.dimen.iv_avatar_sharing);
            if (AppPreferences.getInstance(getActivity()).getProfileImage() != null) {
                Picasso.with(getActivity()).load(AppPreferences.getInstance(getActivity()).getProfileImage())
                        .resize(avatarSize, avatarSize)
                        .transform(circleTransformation).centerCrop().into(avatarView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // empty method body
                    }

                    @Override
                    public void onError() {
                        // Picasso may call back after the fragment is detached, when getActivity()
                        // would be null, so the fallback load is skipped then.
                        if (!isAdded()) {
                            return;
                        }
                        Picasso.with(getActivity()).load(R.drawable.default_avatar)
                                .resize(avatarSize, avatarSize)
                                .centerCrop()
                                .transform(circleTransformation)
                                .into(avatarView);
                    }
                });
            } else {
                // Without a stored profile image, shows the default avatar straight away, without
                // the centerCrop used on the other paths.
                Picasso.with(getActivity()).load(R.drawable.default_avatar)
                        .resize(avatarSize, avatarSize)
                        .transform(circleTransformation).into(avatarView);
            }
            if (AppPreferences.getInstance(getActivity()).getFirstName() != null) {
                // Example: a stored first name "Ann" shows "Ann itinerary:"; with no first name
                // the view keeps its layout text.
                nameView.setText(AppPreferences.getInstance(getActivity()).getFirstName().concat(" itinerary:"));
            }
        }
    }

}
