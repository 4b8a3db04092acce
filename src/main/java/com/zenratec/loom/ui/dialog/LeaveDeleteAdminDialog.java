/*
 * Offers a cancel button and an appoint button for a chat room whose id comes from the "ID_ROOM"
 * argument, which is read in onCreateView. The appoint button opens ManagerSubscriberChatActivity
 * in APPOINT_USER mode for that room. It is started from the host activity with request code 41,
 * so the result goes to the activity. Every click closes the dialog.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.ManagerSubscriberChatActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;

public class LeaveDeleteAdminDialog extends DialogFragment implements View.OnClickListener {

    private TextView cancelButton;
    private TextView appointButton;

    /**
     * Stays 0 when the arguments are missing or lack the key, since getInt defaults to 0.
     */
    private int roomId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_leave_delete_admin, container, false);
        bindViews(view);
        setListeners();
        readArguments();
        return view;

    }

    @Override
    public void onResume() {

        super.onResume();
        if (getView() != null) {
            // Width is the screen width minus 200; for example, 1080 gives 880.
            getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 200;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_appoint:
                Intent intent = new Intent(getActivity(), ManagerSubscriberChatActivity.class);
                intent.putExtra("PARTICIPANT_FRAGMENT", UiEnums.ChatPermission.APPOINT_USER);
                intent.putExtra("ID_ROOM", roomId);
                getActivity().startActivityForResult(intent, 41);
                break;
        }

        // Every click reaches this line, so the appoint path also closes the dialog right after
        // starting the activity.
        dismiss();
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        appointButton.setOnClickListener(this);
    }

    private void bindViews(View view) {

        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        appointButton = (TextView) view.findViewById(R.id.tv_appoint);
    }

    public void readArguments() {
        if (getArguments() != null) {
            roomId = getArguments().getInt("ID_ROOM");
        }
    }

}
