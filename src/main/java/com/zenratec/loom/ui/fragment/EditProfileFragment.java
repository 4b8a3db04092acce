/*
 * Lets the user edit first and last name, status, home city and avatar, send the changes to the
 * server, and log out. setupViews fills the inputs from AppPreferences. Each edit, new avatar or
 * selected location then runs updateSaveState, which shows the host's done view only while
 * something differs from the stored values. saveProfile builds a JSON body of just the changed
 * fields and starts a LoomService request. The reply comes back through handleMessage, which first
 * hides the progress shown when the request began and then acts on the message code.
 */
package com.zenratec.loom.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.activity.ProfileSettingActivity;
import com.zenratec.loom.ui.activity.SelectCityActivity;
import com.zenratec.loom.ui.dialog.SelectTakePhotoDialog;
import com.zenratec.loom.ui.observable.LocationItineraryObserver;
import com.zenratec.loom.ui.view.NotificationSwitch;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.LocationItineraryItem;
import com.zenratec.loom.util.entity.LoginItem;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileFragment extends BaseFragment implements Handler.Callback, TextWatcher,
        View.OnClickListener, LocationItineraryObserver {

    private ImageView avatarView;

    private EditText firstNameInput;

    private EditText lastNameInput;

    private TextView editCityView;

    private TextView privacyPolicyView;

    private TextView livingInView;

    private EditText statusInput;

    private TextView logoutView;

    private NotificationSwitch notificationSwitch;

    /**
     * Set only by setAvatarUri; while non-null it keeps the done view enabled and makes
     * saveProfile send the image along with the fields.
     */
    private Uri avatarUri;

    private Transformation transformation;

    /**
     * Built on first use by showLogoutDialog and reused for later logouts.
     */
    private AlertDialog logoutDialog;

    /**
     * Avatar edge length in pixels, set in setupViews and reused by setAvatarUri; it stays 0 until
     * setupViews has run.
     */
    private int mSize;

    /**
     * Home city to save: it starts from the LOCATION argument, is replaced by onLocationSelected,
     * and is sent only when its short name differs from the stored town.
     */
    private LocationItineraryItem homeLocation;

    private ProgressBar avatarProgress;

    private TextView editImageView;

    public EditProfileFragment() {
        // The circle transform is made once here and shared by every avatar load of this fragment.
        transformation = new CircleTransformation();

    }

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        bindViews(view);
        // Listeners are attached before setupViews fills the inputs, so each setText there already
        // fires afterTextChanged and runs updateSaveState.
        setListeners();
        setupViews();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks after detaching are ignored because every branch needs the host activity.
        if (!isAdded()) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_avatar:
            case R.id.tv_edit_image:
                if (isAdded()) {
                    SelectTakePhotoDialog.newInstance()
                            .show(getActivity().getSupportFragmentManager(),
                                    SelectTakePhotoDialog.class.toString());
                }
                break;
            case R.id.tv_edit_city:
                if (isAdded()) {
                    // Started from the activity with request code 50, so the result goes to the
                    // activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(new Intent(
                                    getActivity(), SelectCityActivity.class),
                            50);
                }
                break;
            case R.id.tv_privacy_policy:
                if (isAdded()) {
                    // Opens the privacy policy link in whichever app handles ACTION_VIEW for it.
                    String url = getString(R.string.link_privacy_policy);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                break;
            case R.id.tv_logout:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.logout))
                    .setMessage(getString(R.string.you_want_logout))
                    .setNegativeButton(getString(R.string.cancel), EditProfileClickListener.create(this))
                    .setPositiveButton(getString(R.string.logout), EditProfileCancelListener.create(this))
                    .create();
        }
        logoutDialog.show();
    }

    /**
     * Only dismisses the logout dialog; the dialog and button index passed in are not used.
     */
    void onLogoutCancelled(DialogInterface dialog, int which) {
        logoutDialog.dismiss();
    }

    void onLogoutConfirmed(DialogInterface dialog, int which) {
        // Logging out needs the network: it shows progress, stops any running sync and sends the
        // logout request with request code 9, whose reply arrives in handleMessage. Offline, it
        // only shows the error with code 5.
        logoutDialog.dismiss();

        if (AppUtils.isNetworkAvailable(getActivity())) {
            ErrorNotifier.getInstance().showProgress(getActivity());
            LoomService.stopSync(getActivity());
            LoomService.startSimpleSync(getActivity(), this, "https://api.app.example/api/auth/logout/",
                    9);
        } else {
            ErrorNotifier.getInstance().showError(getActivity(), 5);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (notificationSwitch != null) {
            // Re-runs the switch's onPreDraw on every resume, including returns from other
            // screens.
            notificationSwitch.onPreDraw();
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any reply ends the progress that saveProfile or onLogoutConfirmed showed when the
        // request started.
        recordCurrentScreen();
        Bundle bundle = message.getData();
        switch (message.what) {
            case 108:
                if (isAdded()) {
                    // Code 108 logs the user out through AppUtils, but only while attached.
                    AppUtils.logoutUser(getActivity());
                }
                break;
            case 150:
                // Code 150 carries the updated user under UPDATE_USER_INFO. Its profile image goes
                // back to the host as USER_IMAGE with RESULT_OK, then the fragment pops itself;
                // with no user, RESULT_OK is still set with an empty intent.
                LoginItem updatedUser = bundle.getParcelable("UPDATE_USER_INFO");
                Intent intentResult = new Intent();
                if (updatedUser != null) {
                    intentResult.putExtra("USER_IMAGE", updatedUser.getProfileImage());
                }
                if (isAdded()) {
                    getActivity().setResult(Activity.RESULT_OK, intentResult);
                }
                onBackPressed();
                break;
            // Code 201 and every unlisted code show the same error 5; code 204 shows the auth
            // error instead.
            case 201:
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
                break;
            case 204:
                if (isAdded()) {
                    ErrorNotifier.getInstance().showAuthError(getActivity());
                }
                break;
            default:
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the view still exists, before the super call tears it down.
        AppUtils.hideKeyboardForView(getActivity(), firstNameInput);
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any change to the three text inputs re-checks whether there is anything to save.
        updateSaveState();
    }

    private void setListeners() {
        logoutView.setOnClickListener(this);
        editImageView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        editCityView.setOnClickListener(this);
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        statusInput.addTextChangedListener(this);
        privacyPolicyView.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        avatarProgress = (ProgressBar) rootView.findViewById(R.id.pb_avatar);
        editImageView = (TextView) rootView.findViewById(R.id.tv_edit_image);
        firstNameInput = (EditText) rootView.findViewById(R.id.et_firstname);
        lastNameInput = (EditText) rootView.findViewById(R.id.et_lastname);
        livingInView = (TextView) rootView.findViewById(R.id.tv_living_in);
        editCityView = (TextView) rootView.findViewById(R.id.tv_edit_city);
        statusInput = (EditText) rootView.findViewById(R.id.et_status);
        logoutView = (TextView) rootView.findViewById(R.id.tv_logout);
        notificationSwitch = (NotificationSwitch) rootView.findViewById(R.id.sv_notification);
        privacyPolicyView = (TextView) rootView.findViewById(R.id.tv_privacy_policy);
    }

    public void setupViews() {
        // Adapts the host's chrome to the host type. Inside LoomActivity it hides the tabs and
        // icons and shows the done and back buttons. Inside ProfileSettingActivity it hides the
        // setting and done views until an edit enables done.
        if (getActivity() instanceof LoomActivity) {
            ((LoomActivity) getActivity()).setTabsVisible(false);
            ((LoomActivity) getActivity()).setToolbarTitle("Edit Profile");
            ((LoomActivity) getActivity()).hideProfileIcon();
            ((LoomActivity) getActivity()).hideDeleteIcon();
            ((LoomActivity) getActivity()).showDoneButton();
            ((LoomActivity) getActivity()).showBackButton();
        } else if (getActivity() instanceof ProfileSettingActivity) {
            ((ProfileSettingActivity) getActivity()).hideSettingView();
            ((ProfileSettingActivity) getActivity()).hideDoneView();
        }
        if (isAdded()) {
            AppPreferences mPrefs = AppPreferences.getInstance(getActivity());
            mSize = getResources().getDimensionPixelSize(R.dimen.avatar_edit_profile);

            // Loads the stored avatar circle-cropped and hides the spinner on success; a failed
            // load falls back to the default avatar.
            if (mPrefs.getProfileImage() != null) {
                Picasso.with(getActivity()).load(AppPreferences.getInstance(getActivity()).getProfileImage())
                        .resize(mSize, mSize).centerInside().transform(transformation)
                        .into(avatarView, new Callback() {
                            @Override
                            public void onSuccess() {
                                avatarProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // The callback can arrive after detach, when getActivity() is
                                // null; the fallback is then skipped and the spinner is left as it
                                // was.
                                if (!isAdded()) {
                                    return;
                                }
                                Picasso.with(getActivity()).load(R.drawable.default_avatar)
                                        .resize(mSize, mSize)
                                        .centerInside().transform(transformation)
                                        .into(avatarView);
                                avatarProgress.setVisibility(View.GONE);
                            }
                        });
            } else {
                Picasso.with(getActivity()).load(R.drawable.default_avatar).resize(mSize, mSize)
                        .centerInside().transform(transformation).into(avatarView);
                avatarProgress.setVisibility(View.GONE);
            }

            // Stored nulls show as empty text here, but updateSaveState still compares the text
            // against the null, so such a field counts as changed.
            firstNameInput.setText(mPrefs.getFirstName() != null ? mPrefs.getFirstName() : "");
            lastNameInput.setText(mPrefs.getLastName() != null ? mPrefs.getLastName() : "");
            if (getArguments() != null) {
                homeLocation = getArguments().getParcelable("LOCATION");
            }
            // A LOCATION argument takes precedence over the stored town for the living-in text.
            if (homeLocation != null) {
                livingInView.setText(homeLocation.getShortName());
            } else {
                livingInView.setText(mPrefs.getYourTown() != null ? mPrefs.getYourTown() : "");
            }
            statusInput.setText(mPrefs.getStatus() != null ? mPrefs.getStatus() : "");
        }
    }

    /**
     * Expects the view to exist, since it writes to avatarView and uses mSize from setupViews.
     */
    public void setAvatarUri(Uri photoUri) {
        avatarUri = photoUri;
        Picasso.with(getActivity()).load(photoUri).resize(mSize, mSize).centerInside()
                .transform(transformation)
                .into(avatarView, new Callback() {
                    @Override
                    public void onSuccess() {
                        avatarProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) {
                            return;
                        }
                        Picasso.with(getActivity()).load(R.drawable.default_avatar)
                                .resize(mSize, mSize)
                                .centerInside().transform(transformation)
                                .into(avatarView);
                        avatarProgress.setVisibility(View.GONE);
                    }
                });
        // With a non-null photoUri this always enables the done view, because avatarUri is now
        // set.
        updateSaveState();
    }

    public void saveProfile() {
        if (isAdded()) {
            // Both branches build the same JSON of changed fields. With a new avatar the body goes
            // to startSyncWithDataAndAdditional together with the image URI and request code 48;
            // otherwise it goes to startSyncRequest as a plain string with request code 49.
            if (avatarUri != null) {
                final AppPreferences mPrefs = AppPreferences.getInstance(getActivity());
                final JSONObject jsonObject = new JSONObject();
                putFieldIfChanged(mPrefs.getFirstName(), jsonObject, firstNameInput, "first_name");
                putFieldIfChanged(mPrefs.getLastName(), jsonObject, lastNameInput, "last_name");
                putFieldIfChanged(mPrefs.getStatus(), jsonObject, statusInput, "citate");
                // Sends the location only when its short name differs from the stored town, and
                // prefers the place id over getId().
                if (this.homeLocation != null && this.homeLocation.getShortName() != null &&
                        !this.homeLocation.getShortName().equals(mPrefs.getYourTown())) {
                    try {
                        if (homeLocation.getPlaceId() != null) {
                            jsonObject.put("home_location_place_id", homeLocation.getPlaceId());
                        } else {
                            jsonObject.put("home_location_id", homeLocation.getId());
                        }
                    } catch (JSONException ignored) {
                    }
                }

                LoomService.stopSync(getActivity());
                // the closing brace is dropped from the JSON body sent with the image
                LoomService.startSyncWithDataAndAdditional(getActivity(), this, "https://api.app.example/api/users/me/",
                        jsonObject.toString().substring(0, jsonObject.toString().length() - 1), avatarUri,
                        48);
                // Progress is shown once the request has started and is hidden by handleMessage
                // when the reply arrives.
                ErrorNotifier.getInstance().showProgress(getActivity());

            } else {
                final AppPreferences mPrefs = AppPreferences.getInstance(getActivity());
                final JSONObject jsonObject = new JSONObject();
                putFieldIfChanged(mPrefs.getFirstName(), jsonObject, firstNameInput, "first_name");
                putFieldIfChanged(mPrefs.getLastName(), jsonObject, lastNameInput, "last_name");
                putFieldIfChanged(mPrefs.getStatus(), jsonObject, statusInput, "citate");

                if (homeLocation != null && homeLocation.getShortName() != null &&
                        !homeLocation.getShortName().equals(mPrefs.getYourTown())) {
                    try {
                        if (homeLocation.getPlaceId() != null) {
                            jsonObject.put("home_location_place_id", homeLocation.getPlaceId());
                        } else {
                            jsonObject.put("home_location_id", homeLocation.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LoomService.stopSync(getActivity());
                LoomService.startSyncRequest(getActivity(), this, "https://api.app.example/api/users/me/",
                        49, jsonObject.toString());
                ErrorNotifier.getInstance().showProgress(getActivity());
            }
        }
    }

    /**
     * Hides the progress indicator, passing the host activity's class name, only if one is
     * showing; when detached it does nothing.
     */
    protected void recordCurrentScreen() {
        if (isAdded() && ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    /**
     * Adds the input's text under key when it differs from the stored value. Example: stored "Ann"
     * with input "Ann" adds nothing, while input "Anna" adds first_name "Anna". A null stored
     * value never equals the text, so that field is always added.
     */
    private void putFieldIfChanged(String from, JSONObject jsonObject, EditText editText, String key) {
        if (!editText.getText().toString().equals(from)) {
            try {
                jsonObject.put(key, editText.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationSelected(LocationItineraryItem locationItem) {
        // A null location clears the pending choice but leaves the previous city text on screen.
        homeLocation = locationItem;
        if (homeLocation != null) {
            livingInView.setText(homeLocation.getShortName());
        }
        updateSaveState();
    }

    /**
     * Only ProfileSettingActivity reacts; with any other host the done state is left as it is.
     */
    private void updateActionState(boolean enabled) {
        if (enabled) {
            if (getActivity() instanceof ProfileSettingActivity) {
                ((ProfileSettingActivity) getActivity()).showDoneView();
            }
        } else {
            if (getActivity() instanceof ProfileSettingActivity) {
                ((ProfileSettingActivity) getActivity()).hideDoneView();
            }
        }
    }

    /**
     * Compares first name, last name, status, location and avatar in that order and enables done
     * at the first difference; done is disabled only when all match.
     */
    private void updateSaveState() {
        AppPreferences mPrefs = AppPreferences.getInstance(getActivity());

        if (!firstNameInput.getText().toString().equals(mPrefs.getFirstName())) {
            updateActionState(true);
        } else if (!lastNameInput.getText().toString().equals(mPrefs.getLastName())) {
            updateActionState(true);
        } else if (!statusInput.getText().toString().equals(mPrefs.getStatus())) {
            updateActionState(true);
        } else if (homeLocation != null && homeLocation.getShortName() != null &&
                !homeLocation.getShortName().equals(mPrefs.getYourTown())) {
            updateActionState(true);
        } else if (avatarUri != null) {
            updateActionState(true);
        } else {
            updateActionState(false);
        }
    }
}
