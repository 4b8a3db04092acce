/*
 * Shows a centered message dialog whose text and optional itinerary item come from arguments set
 * by newInstance. When an item is present, a button row offers cancel and edit, and edit opens the
 * itinerary editor for the item's location. Views are found, listeners bound and arguments read in
 * onCreateView, in that order, because loadArguments writes into the views.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.entity.ItineraryItem;

public class PlainedTripDialog extends DialogFragment implements View.OnClickListener {

    private TextView messageView;

    private TextView editButton;

    private TextView cancelButton;

    private LinearLayout buttonLayout;

    private ItineraryItem itineraryItem;

    /**
     * Stores the text and item under the keys loadArguments reads; a null item hides the button
     * row.
     */
    public static PlainedTripDialog newInstance(String text, ItineraryItem itineraryItem) {
        PlainedTripDialog dialog = new PlainedTripDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", text);
        bundle.putParcelable("ITINERARY_ITEM", itineraryItem);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check guards only the gravity call, while the next two lines use the window
        // directly; requestFeature has to run before the dialog's content is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_plained_trip, container, false);
        initViews(view);
        bindClickListeners();
        loadArguments();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Same sizing rule as the other dialogs: screen width minus 100 pixels.
            getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 100;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_edit:
                // Only the location is passed to the editor, not the whole item, and request code
                // 202 goes through the host activity so the result reaches it after this dialog
                // closes.
                if (isAdded() && getActivity() instanceof BaseActivity && itineraryItem != null && itineraryItem.getLocation() != null) {
                    Intent intent = new Intent(getActivity(), CreateItineraryActivity.class);
                    intent.putExtra("LOCATION", itineraryItem.getLocation());
                    getActivity().startActivityForResult(intent, 202);
                }
                // Dismisses even when the checks fail, so an edit tap always closes the dialog.
                dismiss();
                break;
        }
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    private void initViews(View view) {
        messageView = (TextView) view.findViewById(R.id.tv_message);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_button);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        editButton = (TextView) view.findViewById(R.id.tv_edit);
    }

    public void loadArguments() {
        if (getArguments() != null) {
            String text = getArguments().getString("TEXT");
            if (text != null) {
                messageView.setText(text);
            }
            itineraryItem = getArguments().getParcelable("ITINERARY_ITEM");
            // The button row is shown only when an item was supplied; with no arguments at all,
            // neither branch runs and the row keeps its inflated state.
            if (itineraryItem != null) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }
}
