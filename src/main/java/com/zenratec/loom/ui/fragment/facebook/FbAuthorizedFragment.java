/*
 * Shows the signed-in Facebook user's name, email and profile picture and lets them continue into
 * the app. onCreateView binds the views and wires the continue button. When a current access token
 * exists, it then fires an asynchronous Graph "me" request for id, name and email, and that
 * request's callback fills the views. Pressing continue starts a sync call through LoomService,
 * whose result messages arrive at AuthorizedHandler: code 107 opens LoomActivity and code 201
 * shows error 5 via ErrorNotifier. Both the Graph callback and the handler check isAdded, since
 * either can run after the fragment has been detached.
 */
package com.zenratec.loom.ui.fragment.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.ProfilePictureView;
import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.util.analytics.ErrorNotifier;

import org.json.JSONObject;

/**
 * Fragment which provides Facebook authorized user information and authorization options for continue.
 */
public class FbAuthorizedFragment extends BaseFragment implements View.OnClickListener {

    //region Views
    private TextView nameView;

    private TextView emailView;

    private ProfilePictureView profilePictureView;

    private Button continueButton;
    //endregion

    //region Private Members
    private static final String LOG_TAG = FbAuthorizedFragment.class.getSimpleName();

    /**
     * Comma-joined field list, giving "id,name,email", sent as the Graph request's fields
     * parameter; showUserInfo reads these same three keys.
     */
    private static final String REQUESTED_FIELDS = TextUtils.join(",", new String[] { "id", "name", "email" });
    //endregion

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fb_authorized, container, false);

        // bindViews must run before setListeners, which dereferences continueButton.
        bindViews(v);
        setListeners();

        readArguments();

        // The request is sent on every view creation, so a recreated view fetches the profile
        // again.
        requestUserInfo();
        return v;
    }

    //region Event Listening
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fb_authorized_continue:
                LoomService.startSimpleSync(getActivity(), new AuthorizedHandler(),
                        "https://api.backend.example/api/auth/login/facebook/", 8);
                break;
        }
    }

    private void setListeners() {
        continueButton.setOnClickListener(this);
    }
    //endregion

    //region Bind Members
    private void bindViews(View v) {
        continueButton = (Button) v.findViewById(R.id.btn_fb_authorized_continue);
        nameView = (TextView) v.findViewById(R.id.tv_fb_authorized_name);
        emailView = (TextView) v.findViewById(R.id.tv_fb_authorized_mail);
        profilePictureView = (ProfilePictureView) v.findViewById(R.id.ppv_fb_authorized);
    }
    //endregion

    //region Read Arguments
    public void readArguments() {
        if (getArguments() != null) {
        }
    }
    //endregion

    //region Facebook User Info Request
    private void requestUserInfo() {
        // Without a token no request is made and the views keep their layout defaults.
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override public void onCompleted(JSONObject object, GraphResponse response) {
                        handleUserInfoResponse(object, response);
                    }
                });

            Bundle parameters = new Bundle();
            parameters.putString("fields", REQUESTED_FIELDS);

            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);
        }
    }

    void handleUserInfoResponse(JSONObject jsonObject, GraphResponse response) {
        showUserInfo(jsonObject);
    }

    private void showUserInfo(JSONObject profile) {
        // The callback can arrive after the fragment is removed or the user has logged out; in
        // those cases, or when the response carried no JSON object, nothing is shown.
        if (isAdded() && AccessToken.getCurrentAccessToken() != null && profile != null) {
            // optString avoids a JSONException when a key is missing from the profile.
            nameView.setText(profile.optString("name"));
            emailView.setText(profile.optString("email"));
            profilePictureView.setProfileId(profile.optString("id"));
        }
    }
    //endregion

    private class AuthorizedHandler implements Handler.Callback {

        @Override public boolean handleMessage(Message message) {
            switch (message.what) {
                case 107:
                    // Like the 201 branch, this call checks isAdded first.
                    if (isAdded()) {
                        startActivity(new Intent(getActivity(), LoomActivity.class));
                    }
                    break;
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }
            // Returning false leaves the message unconsumed, so the Handler's own handleMessage
            // still runs.
            return false;
        }
    }
}
