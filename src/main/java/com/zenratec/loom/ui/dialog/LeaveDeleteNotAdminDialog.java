/*
 * Sends a leave request for a chat room after the user presses the delete button, and reacts to
 * the reply. The room id comes from the "ID_ROOM" argument, read in onCreateView. The delete
 * button calls ErrorNotifier.showLoginPrompt and starts a LoomService sync request with request
 * type 44, passing this dialog as the Handler.Callback. handleMessage switches on the reply code:
 * 147 restarts LoomActivity on its chat tab in a cleared task, 204 goes to session-expiry
 * handling, and the other codes show the generic error. notifySessionEnd runs after every reply.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;

public class LeaveDeleteNotAdminDialog extends DialogFragment implements Handler.Callback, View.OnClickListener {

    private TextView cancelButton;
    private TextView deleteButton;
    /**
     * Read from the arguments in onCreateView and placed in the request path; it is 0 if absent.
     */
    private int roomId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_leave_delete_not_admin, container, false);
        bindViews(view);
        setListeners();
        readArguments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 200;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_delete:
                ErrorNotifier.getInstance().showLoginPrompt(getActivity());
                // The dialog stays open while the request runs, and the reply comes back through
                // handleMessage because this dialog is the callback.
                LoomService.startSyncRequest(getActivity(), this,
                        "https://api.service.example/api/rooms/" + roomId + "/leave/",
                        44, "");
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        // msg.what carries the reply code from the sync request.
        switch (msg.what) {
            case 147:
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), LoomActivity.class);
                    intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.CHAT);
                    // NEW_TASK together with CLEAR_TASK drops the current task, so the new
                    // LoomActivity becomes its only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // The success branch checks isAdded(), so it only acts while the fragment is
                    // still attached when the reply arrives.
                    getActivity().finish();
                }
                break;

            // Code 201 and any code not listed both show the same generic error.
            case 201:
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
                break;

            case 204:
                if (isAdded()) {
                    ErrorNotifier.getInstance().handleSessionExpired(getActivity());
                }
                break;

            default:
                if (isAdded()) {
                    ErrorNotifier.getInstance().showError(getActivity(), 5);
                }
                break;
        }

        notifySessionEnd();
        // Returning false tells the dispatching Handler that this callback did not consume the
        // message, so the Handler's own handleMessage also runs.
        return false;
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        deleteButton = (TextView) view.findViewById(R.id.tv_delete);
    }

    public void readArguments() {
        if (getArguments() != null) {
            roomId = getArguments().getInt("ID_ROOM");
        }
    }

    protected void notifySessionEnd() {
        if (isAdded()) {
            // Passes the host activity's class name to trackScreen, only while attached and only
            // when ErrorNotifier reports itself active.
            if (isAdded() && ErrorNotifier.getInstance().isActive()) {
                ErrorNotifier.getInstance().trackScreen(getActivity().getClass().getName());
            }
        }
    }
}
