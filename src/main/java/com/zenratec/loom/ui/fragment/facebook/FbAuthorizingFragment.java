/*
 * Runs the Facebook login screen and hands a successful login to the backend. onAttach creates the
 * CallbackManager, and onActivityResult feeds login results into it. The manager dispatches them
 * to this fragment's onSuccess, onCancel or onError, the callback every login button registers. A
 * success posts the current access token as JSON through LoomService.startSyncRequest.
 * AuthorizingHandler then opens LoomActivity and finishes this activity on code 105, starts
 * GcmRegistrar registration on 107, or shows an error on 201. The button container is hidden while
 * a request is in flight and shown again whenever login or the backend step ends without leaving
 * the screen.
 */
package com.zenratec.loom.ui.fragment.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zenratec.loom.R;
import com.zenratec.loom.io.gcm.GcmRegistrar;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.ToastUtils;

/**
 * Fragment which provides possibility to authorize users via Facebook.
 */
public class FbAuthorizingFragment extends BaseFragment
    implements View.OnClickListener, FacebookCallback<LoginResult> {

    //region Views
    private LinearLayout loginButtonsContainer;

    private LoginButton facebookLoginButton;

    private LoginButton currentAccountButton;

    private LoginButton otherAccountButton;

    private TextView privacyPolicyView;
    //endregion

    //region Facebook Members
    private CallbackManager callbackManager;
    //endregion

    //region Private Members
    private static final String LOG_TAG = FbAuthorizingFragment.class.getSimpleName();

    private String valueData;
    //endregion

    //region Constructor
    public static FbAuthorizingFragment newInstance() {
        return new FbAuthorizingFragment();
    }
    //endregion

    //region Lifecycle
    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Created in onAttach so it exists before setupMainLogin registers the main button in
        // onCreateView, and before onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fb_authorizing, container, false);

        bindViews(v);
        setListeners();

        readArguments();

        setupMainLogin();

        return v;
    }
    //endregion

    //region Processing onActivityResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This forwarding is what makes the login buttons' callbacks (onSuccess, onCancel,
        // onError) fire at all.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    //region Facebook Log In Logic
    public void handleLoginResult(LoginResult loginResult) {
        // Hidden first so no second login can start while the token is sent; the else branch
        // restores it when there is no usable token.
        loginButtonsContainer.setVisibility(View.INVISIBLE);
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken() != null) {
            // Sends a one-field JSON body carrying the token string; the outcome arrives as
            // messages on a new AuthorizingHandler.
            LoomService.startSyncRequest(getActivity(), new AuthorizingHandler(),
                    "https://api.backend.example/api/auth/login/facebook/", 8,
                    "{\"access_token\": \"" + AccessToken.getCurrentAccessToken().getToken() + "\"}");
        } else {
            loginButtonsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
    }

    @Override public void onCancel() {
        // After a cancel with the Facebook app present, the single button is swapped for two
        // buttons: one that logs in only through the native app and one that uses only the web
        // dialog.
        if (isAppInstalled("com.facebook.katana")) {
            setupFallbackLogins();
        }
        loginButtonsContainer.setVisibility(View.VISIBLE);
    }

    @Override public void onError(FacebookException error) {
        if (isAdded()) {
            // isAdded guards getString and getContext, which need an attached fragment; -1 is
            // passed straight through to ToastUtils.
            ToastUtils.show(getView(), getContext(), getString(R.string.fb_login_failed), -1);
        }
        loginButtonsContainer.setVisibility(View.VISIBLE);
    }

    private void setupMainLogin() {
        facebookLoginButton.registerCallback(callbackManager, this);

        // The main button also requests location and hometown, on top of the three permissions the
        // fallback buttons ask for.
        facebookLoginButton.setReadPermissions("email", "public_profile", "user_friends", "user_location", "user_hometown");
        facebookLoginButton.setFragment(this);
    }

    private void setupFallbackLogins() {
        facebookLoginButton.setVisibility(View.GONE);
        currentAccountButton.setVisibility(View.VISIBLE);
        otherAccountButton.setVisibility(View.VISIBLE);

        currentAccountButton.registerCallback(callbackManager, this);
        currentAccountButton.setReadPermissions("email", "public_profile", "user_friends");
        // NATIVE_ONLY restricts this button to the installed app, while WEB_ONLY below restricts
        // the other button to the web dialog.
        currentAccountButton.setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        currentAccountButton.setFragment(this);

        otherAccountButton.registerCallback(callbackManager, this);
        otherAccountButton.setReadPermissions("email", "public_profile", "user_friends");
        otherAccountButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
        otherAccountButton.setFragment(this);
    }
    //endregion

    //region Event Listening
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_policy:
                if (isAdded()) {
                    String uri = getString(R.string.link_privacy_policy);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
                break;
            // Only the main login button and the privacy view have this listener, so this branch
            // hides the container while the login flow runs.
            default:
                loginButtonsContainer.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void setListeners() {
        facebookLoginButton.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
    }
    //endregion

    //region Bind Members
    private void bindViews(View v) {
        facebookLoginButton = (LoginButton) v.findViewById(R.id.btn_fb_login);
        currentAccountButton = (LoginButton) v.findViewById(R.id.btn_fb_login_current);
        otherAccountButton = (LoginButton) v.findViewById(R.id.btn_fb_login_another);

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.letter_f);
        // One scaled icon, four_size pixels square, is shared by all three buttons as their left
        // drawable.
        Drawable scaledDrawable = AppUtils.scaleDrawableToSize(getActivity(), drawable,
                getResources().getDimensionPixelSize(R.dimen.four_size),
                getResources().getDimensionPixelSize(R.dimen.four_size));

        facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(scaledDrawable, null, null, null);
        currentAccountButton.setCompoundDrawablesWithIntrinsicBounds(scaledDrawable, null, null, null);
        otherAccountButton.setCompoundDrawablesWithIntrinsicBounds(scaledDrawable, null, null, null);

        loginButtonsContainer = (LinearLayout) v. findViewById(R.id.ll_login_button);
        privacyPolicyView = (TextView) v. findViewById(R.id.tv_privacy_policy);
    }
    //endregion

    //region Read Arguments
    public void readArguments() {
        if (getArguments() != null) {
            // valueData stays null when no arguments were supplied.
            valueData = getArguments().getString("VALUE_DATA");
        }
    }
    //endregion

    private class AuthorizingHandler implements Handler.Callback {

        @Override public boolean handleMessage(Message message) {
            switch (message.what) {
                case 105:
                    if (isAdded()) {
                        startActivity(new Intent(getActivity(), LoomActivity.class));
                        // The login activity is finished once the main activity starts, and
                        // returning here skips re-showing the buttons.
                        getActivity().finish();
                    }
                    return false;
                case 107:
                    if (isAdded()) {
                        // Code 107 does not leave the screen: GCM registration is started and the
                        // buttons are shown again below.
                        GcmRegistrar.register(getActivity(), this);
                    }
                    break;
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }

            // Reached for 107, 201 and any unmatched code; only 105 returns early, so the
            // container stays hidden in that case.
            loginButtonsContainer.setVisibility(View.VISIBLE);

            return false;
        }
    }

    private boolean isAppInstalled(String uri) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that is mapped to false; getActivity must be non-null here.
        PackageManager pm = getActivity().getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
