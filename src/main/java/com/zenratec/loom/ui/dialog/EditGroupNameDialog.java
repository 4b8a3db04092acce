/*
 * Shows a centered, untitled dialog in which the user edits a group name. The factory copies the
 * caller's bundle into the arguments. onCreateView inflates the layout, binds the input and the
 * two buttons, wires their clicks and reads the current name from the "TITLE_BAR" argument;
 * onResume then sizes the view and fills the input. Confirming with a non-empty name quotes it and
 * passes it to the hosting ChatSettingActivity before dismissing, while an empty name only marks
 * the field with an error.
 */
package com.zenratec.loom.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;
import com.zenratec.loom.util.AppUtils;

public class EditGroupNameDialog extends DialogFragment implements View.OnClickListener {


    private static final String LOG_TAG = MatchSelectOptionDialog.class.getSimpleName();
    private EditText groupNameInput;
    private TextView editButton;
    private TextView cancelButton;
    private View mView;


    private String mGroupName;

    public static EditGroupNameDialog newInstance(Bundle args) {

        // Every entry of args goes into a fresh bundle, so later puts or removes on the caller's
        // bundle do not change this fragment's arguments.
        EditGroupNameDialog fragment = new EditGroupNameDialog();
        Bundle arg = new Bundle();
        arg.putAll(args);
        fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.dialog_edit_group_name, container, false);
        // Kept so onResume can resize the root view after it is laid out.
        mView = view;

        bindViews(view);

        setListeners();

        readArguments();

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Width is the screen width minus 100; for example, a screen width of 1080 gives 980.
        mView.getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 100;

        // This runs on every resume, so the argument name is written back into the field and
        // replaces any text typed before the dialog was paused.
        if (mGroupName != null) {
            groupNameInput.setText(mGroupName);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_edit:
                // Any text of at least one character is accepted, so whitespace alone still
                // passes.
                if (groupNameInput.getText() != null && groupNameInput.getText().length() > 0) {
                    // If the host is another activity, the name is sent nowhere, but the dialog
                    // still dismisses below.
                    if (getActivity() != null && getActivity() instanceof ChatSettingActivity) {
                        AppUtils.hideKeyboardForView(getActivity(), groupNameInput);
                        ((ChatSettingActivity)getActivity()).updateRoomName(AppUtils.quote(groupNameInput.getText().toString()));
                    }
                    dismiss();
                } else {
                    groupNameInput.setError(getString(R.string.field_requered));
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }

    }

    private void setListeners() {
        editButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        groupNameInput = (EditText) view.findViewById(R.id.et_edit_group_name);
        editButton = (TextView) view.findViewById(R.id.tv_edit);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

    }

    public void readArguments() {
        if (getArguments() != null) {
            // A missing key leaves mGroupName null, and onResume then leaves the input as
            // inflated.
            mGroupName = getArguments().getString("TITLE_BAR");
        }

    }
}
