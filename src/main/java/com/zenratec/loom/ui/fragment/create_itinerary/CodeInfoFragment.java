/*
 * Lists the trip templates of one code and lets the user apply the whole code through the travel
 * API. newInstance stores the CodeModel in the arguments; onCreateView binds the list, and
 * setupActionBar reads the model back to fill the adapter. Tapping add shows the progress
 * indicator and a confirmation dialog. Confirming starts LoomService with CodeInfoMessageHandler,
 * which hides the progress and then either restarts into LoomActivity or shows the server's
 * message in a second dialog. Both dialogs share one field, so a new one is never built while the
 * other is still showing.
 */
package com.zenratec.loom.ui.fragment.create_itinerary;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.adapter.CodeListAdapter;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.observable.NavigationObserver;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.decoration.ColorDividerDecoration;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.CodeModel;
import com.zenratec.loom.util.entity.ItineraryItem;

import java.util.List;

/**
 * Shows the trips of a code and lets the user add them.
 */
public class CodeInfoFragment extends BaseFragment implements View.OnClickListener, NavigationObserver {

    private RecyclerView recyclerView;
    /**
     * Read from the arguments in setupActionBar; when it is null, the list never gets an adapter.
     */
    private CodeModel codeModel;
    /**
     * Holds whichever of the two dialogs was built last; showAddTripsDialog and
     * showApplyCodeDialog both check it before building.
     */
    private AlertDialog dialog;

    /**
     * The model is stored under CODE_MODEL, the key that setupActionBar reads back.
     */
    public static CodeInfoFragment newInstance(CodeModel codeModel) {
        CodeInfoFragment fragment = new CodeInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("CODE_MODEL", codeModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_code_info, container, false);

        // bindViews must run first because setupActionBar fills recyclerView.
        bindViews(rootView);
        setupDefaults();

        setupActionBar();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_add:
                // Shows the progress indicator before the dialog opens; reportScreen hides it when
                // the service replies.
                requireLogin();
                showAddTripsDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pops only when attached, because getActivity returns null otherwise.
        if (isAdded())
            getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupDefaults() {
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.lv_plan_trip);
    }


    /**
     * Configures whichever host toolbar is present, then loads the code model; any other host
     * skips the toolbar step but still gets the list.
     */
    public void setupActionBar() {
        if (getActivity() instanceof LoomActivity) {
            ((LoomActivity) getActivity()).setTabsVisible(false);
            ((LoomActivity) getActivity()).setTitle("Add Trips");
            ((LoomActivity) getActivity()).hideProfileIcon();
            ((LoomActivity) getActivity()).hideDeleteIcon();
            ((LoomActivity) getActivity()).hideDoneButton();
            ((LoomActivity) getActivity()).hideBackButton();
        } else if (getActivity() instanceof CreateItineraryActivity) {
            ((CreateItineraryActivity) getActivity()).setToolbarTitle("Add Trips");
            ((CreateItineraryActivity) getActivity()).setTabsVisible(false);
            ((CreateItineraryActivity) getActivity()).hideAddCodeButton();
            ((CreateItineraryActivity) getActivity()).setAddButtonVisibility(View.VISIBLE);
        }

        if (getArguments() != null) {
            codeModel = getArguments().getParcelable("CODE_MODEL");
            // isAdded guards the getActivity calls inside setupRecyclerView.
            if (isAdded() && codeModel != null) {
                setupRecyclerView();
            }
        }
    }

    private void setupRecyclerView() {
        // The list has one row per trip template of the code.
        CodeListAdapter adapter = new CodeListAdapter(getActivity(), codeModel.getTripTemplates());

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        // Divider color and thickness both come from resources.
        recyclerView.addItemDecoration(new ColorDividerDecoration(ContextCompat.getColor(getActivity(), R.color.back_code), getResources().getDimensionPixelSize(R.dimen.divider_line_code)));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    protected void requireLogin() {
        // The indicator is shown only when it is not already up.
        if (!ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().showProgress(getActivity());
        }
    }

    protected void reportScreen() {
        // Hides the indicator only when it is shown, passing the host class name to hideProgress.
        if (isAdded() && ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    private void showAddTripsDialog() {
        // Building is skipped while a dialog is showing, so repeated taps open only one dialog.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.add_trips))
                    .setNegativeButton(getString(android.R.string.cancel), CodeInfoFirstClickListener.create(this))
                    .setPositiveButton(getString(R.string.add), CodeInfoSecondClickListener.create(this))
                    .create();
            dialog.setMessage(getString(R.string.want_add_trip));
            dialog.show();
        }
    }

    void onAddTripsCancelled(DialogInterface dialog, int which) {
        // Dismisses the stored dialog rather than the parameter, then leaves this screen.
        reportScreen();
        this.dialog.dismiss();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    void onApplyTripSet(DialogInterface dialog, int which) {
        // For example, code AB 12 gives .../trip-sets/AB%2012/apply/, because Uri.encode escapes
        // spaces and reserved characters such as a slash. The request uses code 56, and
        // CodeInfoMessageHandler receives the reply.
        LoomService.startSimpleSync(getActivity(), new CodeInfoMessageHandler(), "http://api.travelapp.example/api/trip-sets/".concat(Uri.encode(codeModel.getCode())).concat("/apply/"), 56);
    }

    private void showApplyCodeDialog(String message) {
        // Uses the same guard as showAddTripsDialog.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.apply_code))
                    .setNegativeButton(getString(android.R.string.ok), CodeInfoThirdClickListener.create(this))
                    .create();
            dialog.setMessage(message);
            dialog.show();
        }
    }

    void onApplyCodeDismissed(DialogInterface dialog, int which) {
        // Closing the message dialog also leaves this screen.
        this.dialog.dismiss();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void requestFinish() {
        onBackPressed();
    }

    public void openAddTripsDialog() {
        showAddTripsDialog();
    }

    /**
     * Handles the service replies. It always returns false, so the Handler's own handleMessage
     * runs as well.
     */
    private class CodeInfoMessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs before any branch, so every reply ends the progress indicator.
            reportScreen();
            switch (msg.what) {
                // On success, only a CreateItineraryActivity host is restarted; under LoomActivity
                // this branch does nothing more.
                case 156: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        List<ItineraryItem> currentList = bundle.getParcelableArrayList("APPLY_CODE");
                        if (isAdded() && getActivity() instanceof CreateItineraryActivity) {
                            Intent intent = new Intent(getActivity(), LoomActivity.class);
                            // Only the first applied itinerary's id is passed; an empty or missing
                            // list sends no ITINERARY_ID.
                            if (currentList != null && currentList.size() > 0) {
                                intent.putExtra("ITINERARY_ID", currentList.get(0).getId());
                            }
                            intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                            // NEW_TASK together with CLEAR_TASK removes the creation flow from the
                            // task before finish runs.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                    break;
                }
                case 1003: {
                    Bundle bundle = msg.getData();
                    // Codes 1003 and 1006 both show the server message, read from different bundle
                    // keys.
                    String errorMessage = bundle.getString("CREATE_ITINERARY");
                    if (isAdded()) {
                        showApplyCodeDialog(errorMessage);
                    }
                    break;
                }

                case 1006:

                    Bundle bundle = msg.getData();
                    String errorMessage = bundle.getString("APPLY_CODE");
                    if (isAdded()) {
                        showApplyCodeDialog(errorMessage);
                    }
                    break;
                case 204:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showWarning(getActivity());
                    }
                    break;
                case 201:
                    if (isAdded()) {
                        // Code 201 and any unlisted code show the same error.
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                default:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }
            return false;
        }
    }
}
