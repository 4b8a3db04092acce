/*
 * Dialog that describes a trip code and, when confirmed, asks the server to apply it, then acts on
 * the reply. onCreateView first finds the three text views, then makes this fragment their click
 * listener, then reads the CODE_MODEL argument to fill the description. Tapping add shows the
 * shared progress indicator and starts a LoomService sync with an ApplyCodeCallback. That callback
 * hides the progress and dismisses the dialog before branching on msg.what. On success inside
 * CreateItineraryActivity it restarts LoomActivity; other codes show an error or an alert with the
 * server's message.
 */
package com.zenratec.loom.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.CreateItineraryActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.UiEnums;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.CodeModel;
import com.zenratec.loom.util.entity.ItineraryItem;

public class CodeInfoDialog extends DialogFragment implements View.OnClickListener {

    private static final String LOG_TAG = CodeInfoDialog.class.getSimpleName();

    private TextView addView;
    private TextView cancelView;
    private TextView descText;

    /**
     * Set by loadArguments. It is read by showTripDescription and by the add click, which puts its
     * code into the request path.
     */
    private CodeModel codeModel;

    /**
     * Kept so that showMessage does not open a second alert while the previous one is still
     * showing.
     */
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_code_info, container, false);

        findViews(view);
        bindListeners();

        // Runs after findViews because showTripDescription writes into descText, which findViews
        // assigns.
        loadArguments();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_add:
                requireLogin();

                // The path is the trip-sets base, then the code, then /apply/, so code X targets
                // .../trip-sets/X/apply/. The reply arrives at ApplyCodeCallback, tagged with
                // request id 56.
                LoomService.startSimpleSync(
                        getActivity(),
                        new ApplyCodeCallback(),
                        "http://api.travelapp.example/api/trip-sets/"
                                .concat(codeModel.getCode())
                                .concat("/apply/"),
                        56);
                break;
        }
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        addView.setOnClickListener(this);
    }

    private void findViews(View view) {
        descText = (TextView) view.findViewById(R.id.tv_desc_trip);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        addView = (TextView) view.findViewById(R.id.tv_add);
    }

    public void loadArguments() {
        // Without arguments, codeModel stays null and the add click would have no code to send.
        if (getArguments() != null) {
            codeModel = getArguments().getParcelable("CODE_MODEL");
            // showTripDescription calls getString, which needs the fragment to be attached to an
            // activity.
            if (isAdded()) {
                if (codeModel != null) {
                    showTripDescription();
                }
            }
        }
    }

    private void showTripDescription() {
        descText.setText(getString(R.string.your_trip).concat(" "));

        // Builds the highlighted middle part: a newline, the first trip template's location short
        // name, then both dates formatted with the pattern dd MMM and lowercased, then a newline.
        // For example, Rome with dates formatting as 03 Mar and 09 Mar gives "\nRome (03 mar <to>
        // 09 mar)\n".
        Spannable wordtoSpan = new SpannableString(
                "\n"
                        .concat(codeModel.getTripTemplates()
                                .get(0).getLocation().getShortName())
                        .concat(" (")
                        .concat(AppUtils.formatDate(codeModel.getStartDate(), "dd MMM")
                                .toLowerCase())
                        .concat(" ")
                        .concat(getString(R.string.to))
                        .concat(" ")
                        .concat(AppUtils.formatDate(codeModel.getEndDate(), "dd MMM")
                                .toLowerCase())
                        .concat(")")
                        .concat("\n")
        );
        // The span covers this whole string, newlines included. The leading your_trip text and the
        // trailing will_be_added text keep the view's default colour.
        wordtoSpan.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                0,
                wordtoSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descText.append(wordtoSpan);
        descText.append(getString(R.string.will_be_added));
    }

    /**
     * Shows the progress indicator only when none is showing, so repeated taps do not call
     * showProgress again. rememberActivity hides it when the reply arrives.
     */
    protected void requireLogin() {
        if (!ErrorNotifier.getInstance().isProgressShowing()) {
            ErrorNotifier.getInstance().showProgress(getActivity());
        }
    }

    protected void rememberActivity() {
        // Skipped when the fragment is detached, because getActivity() would then return null.
        if (isAdded()) {
            if (ErrorNotifier.getInstance().isProgressShowing()) {
                ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
            }
        }
    }

    /**
     * Builds a new alert for each message. If the previous alert is still visible, or the fragment
     * is detached, the message is dropped.
     */
    private void showMessage(String message) {
        if (isAdded() && (alertDialog == null || !alertDialog.isShowing())) {
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.apply_code))
                    .setNegativeButton(getString(android.R.string.ok), CodeInfoDialogClickListener.create(this))
                    .create();

            alertDialog.setMessage(message);
            alertDialog.show();
        }
    }

    /**
     * Dismisses the alert most recently built by showMessage.
     */
    void onNegativeClick(DialogInterface dialog, int id) {
        alertDialog.dismiss();
    }

    private class ApplyCodeCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Progress is hidden and this dialog dismissed before any branch, so every reply code
            // leaves the code dialog closed.
            rememberActivity();
            dismiss();
            switch (msg.what) {
                case 156: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ItineraryItem item = bundle.getParcelable("APPLY_CODE");
                        // Only a CreateItineraryActivity host is redirected. Any other host just
                        // sees the dialog close.
                        if (isAdded() && getActivity() instanceof CreateItineraryActivity) {
                            Intent intent = new Intent(getActivity(), LoomActivity.class);
                            if (item != null) {
                                intent.putExtra("ITINERARY_ID", item.getId());
                            }
                            intent.putExtra("LOOM_ACTION", UiEnums.HomeTab.MATCH);
                            // NEW_TASK combined with CLEAR_TASK empties the current task, so
                            // pressing Back in LoomActivity cannot return to the screen that
                            // opened this dialog.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                    break;
                }
                // Codes 201 and the default branch show the same error, number 5.
                case 201:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
                case 204:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showServerError(getActivity());
                    }
                    break;
                // The message is stored under a different key per code: APPLY_CODE for 1006,
                // CREATE_ITINERARY for 1003.
                case 1006: {
                    String message = msg.getData().getString("APPLY_CODE");
                    showMessage(message);
                    break;
                }
                case 1003: {
                    String message = msg.getData().getString("CREATE_ITINERARY");
                    dismiss();
                    showMessage(message);
                    break;
                }
                default:
                    if (isAdded()) {
                        ErrorNotifier.getInstance().showError(getActivity(), 5);
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    }
}
