/*
 * Offers a bottom sheet with three rows: take a photo, choose from the gallery, or cancel. The two
 * action rows do nothing themselves; they ask the host activity, if it implements EventObserver,
 * to request the camera or storage permission, and the permission flow continues there. Every
 * click, cancel included, dismisses the sheet.
 */
package com.zenratec.loom.ui.dialog;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.observable.EventObserver;
import com.zenratec.loom.util.AppUtils;

public class SelectTakePhotoDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private LinearLayout takePhotoLayout;

    private LinearLayout galleryLayout;

    private LinearLayout cancelLayout;

    public static SelectTakePhotoDialog newInstance() {
        return new SelectTakePhotoDialog();
    }

    /**
     * Copies the given arguments into a new bundle, so later changes to the caller's bundle do not
     * alter these arguments; a null args would throw in putAll.
     */
    public static SelectTakePhotoDialog newInstanceWithArgs(Bundle args) {
        SelectTakePhotoDialog fragment = new SelectTakePhotoDialog();
        Bundle bundle = new Bundle();
        bundle.putAll(args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_select_take_photo, container, false);
        initViews(view);
        bindClickListeners();
        loadArguments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // Widens the sheet to the screen width minus 100 pixels once a view exists.
            getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 100;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_take_photo:
                // The instanceof test also fails for null, so the null check before it adds
                // nothing; a host without EventObserver gets no callback, and the tap only
                // dismisses.
                if (getActivity() != null && getActivity() instanceof EventObserver) {
                    ((EventObserver) getActivity()).requestCameraPermission();
                }
                break;
            case R.id.ll_choose_from_gallery:
                if (getActivity() != null && getActivity() instanceof EventObserver)  {
                    ((EventObserver) getActivity()).requestStoragePermission();
                }
                break;
        }
        // Runs after any click, so the cancel row, with no case of its own, simply closes the
        // sheet.
        dismiss();
    }

    private void bindClickListeners() {
        takePhotoLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
    }

    private void initViews(View view) {
        takePhotoLayout = (LinearLayout) view.findViewById(R.id.ll_take_photo);
        galleryLayout = (LinearLayout) view.findViewById(R.id.ll_choose_from_gallery);
        cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
    }

    public void loadArguments() {

    }

}
