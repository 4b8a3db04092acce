/*
 * Collects a six-character trip code, looks it up over the network and opens its details in the
 * itinerary tab. onCreate builds an Authorization header from the stored user token, and
 * onCreateView binds the TripCode input and two buttons. onResume sizes the dialog and posts a
 * keyboard request 100 ms later; onPause cancels that request and hides the keyboard. The confirm
 * button and the keyboard's Enter or Done action both run sendRequest, which shows the progress
 * and fetches with request type 55. The shared subscriber hides the progress again and either
 * replaces the tab content with CodeInfoFragment or shows an error.
 */
package com.zenratec.loom.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenratec.loom.R;
import com.zenratec.loom.logic.retrofitTemplate.ApiResult;
import com.zenratec.loom.logic.retrofitTemplate.RetrofitClient;
import com.zenratec.loom.ui.fragment.create_itinerary.CodeInfoFragment;
import com.zenratec.loom.ui.view.TripCode;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.ApiResponse;
import com.zenratec.loom.util.entity.CodeModel;

import rx.Subscriber;

import java.util.HashMap;

public class EnterCodeDialog extends DialogFragment implements View.OnClickListener {


    private TripCode codeInput;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Held so showErrorDialog can skip building a second alert while one is still on screen.
     */
    private AlertDialog errorDialog;

    /**
     * Bound to the looper of the thread that creates the fragment; it is used only for the delayed
     * keyboard call and is cleared in onPause.
     */
    private Handler handler = new Handler();

    /**
     * Filled once in onCreate and reused for every lookup from this dialog.
     */
    HashMap<String, String> headers = new HashMap<>();

    /**
     * One subscriber instance receives the results of every request this dialog sends.
     */
    Subscriber<ApiResult> subscriber = new Subscriber<ApiResult>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // A failed request still hides the progress that sendRequest showed before the error
            // is reported.
            notifySessionEnd();
            if (isAdded()) {
                ErrorNotifier.getInstance().showError(getActivity(), 5);
            }
        }

        @Override
        public void onNext(ApiResult apiResult) {

            handleResult(apiResult);
        }

        // Only results tagged 55 are handled. notifySessionEnd hides the progress after every
        // response code within that type.
        public void handleResult(ApiResult result) {

            switch (result.getRequestType()) {
                case 55: {
                    CodeModel code;

                    switch (result.getResponseCode()) {

                        case 1000:
                            // sendRequest passes CodeModel.class with request type 55, which is
                            // what this cast expects.
                            code = (CodeModel) result.getData();

                            // When the dialog is detached or there is no data, nothing is shown.
                            // The break leaves only the inner switch, so notifySessionEnd still
                            // runs, and it does nothing while detached.
                            if (!isAdded() || code == null) {
                                break;
                            }

                            // A code already marked as applied only gets the alert, and this
                            // dialog stays open so another code can be entered.
                            if (code.isWasApplied()) {
                                showErrorDialog(getString(R.string.cannot_apply_code));
                            } else {
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                                fragmentTransaction.replace(
                                        R.id.fl_tab_content_itinerary,
                                        CodeInfoFragment.newInstance(code));

                                fragmentTransaction.addToBackStack(CodeInfoFragment.class.getName());
                                // commitAllowingStateLoss lets the replacement go through even if
                                // the activity's state was saved before the response arrived. The
                                // back-stack entry lets Back return to the previous tab content.
                                fragmentTransaction.commitAllowingStateLoss();
                                dismiss();
                            }
                            break;

                        case 1001:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showError(getActivity(), 5);
                            }
                            break;

                        case 1002:
                            // The error message is a JSON body; parse it off the main thread and show its message
                            rx.Observable.just(result.getErrorMessage())
                                    .map(message -> new Gson().fromJson(message, ApiResponse.class))
                                    .subscribeOn(rx.schedulers.Schedulers.io())
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(this::handleResponse, throwable -> {
                                        // A body that fails to parse ends up here and shows the
                                        // generic error instead of the alert.
                                        if (isAdded()) {
                                            ErrorNotifier.getInstance().showError(getActivity(), 5);
                                        }
                                    });
                            break;

                        // Response code 1003 shows nothing; only the progress is hidden below.
                        case 1003:
                            break;

                        case 1004:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().handleSessionExpired(getActivity());
                                // On session expiry, ErrorNotifier takes over and this dialog
                                // closes.
                                dismiss();
                            }
                            break;

                        default:
                            if (isAdded()) {
                                ErrorNotifier.getInstance().showError(getActivity(), 5);
                            }
                            break;
                    }

                    notifySessionEnd();
                }
            }

        }

        // A body that parses but has no detail shows nothing at all.
        public void handleResponse(ApiResponse response) {
            if (response != null && response.getDetail() != null) {
                showErrorDialog(response.getDetail());
            }
        }
    };


    public static EnterCodeDialog newInstance() {

        return new EnterCodeDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String userToken = AppPreferences.getInstance(getActivity()).getUserToken();
        // The value is "Token", a space and the stored token; for example, token abc123 gives
        // "Token abc123".
        headers.put("Authorization", "Token".concat(" ").concat(userToken));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_enter_code, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.CENTER);
        }
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (isAdded()) {
            // The window background is made transparent, so only the inflated layout's own
            // background shows.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        bindViews(view);
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null && isAdded()) {
            // Width is 80% of the screen's x size, truncated; for example, 1080 gives 864.
            getView().getLayoutParams().width = (int) (AppUtils.getScreenSize(getActivity()).x * 0.8);
        }

        // The keyboard is requested 100 ms after resume, and onPause removes the pending call so
        // it cannot run once the dialog is paused.
        handler.postDelayed(this::showKeyboard, 100);
    }

    void showKeyboard() {
        codeInput.requestFocusFromTouch();
        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        lManager.showSoftInput(codeInput, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input's window token is used, so this closes the keyboard that showKeyboard opened.
        inputMethodManager.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
    }

    final void showErrorDialog(String message) {

        // A new alert is built only when none exists or the last one is gone, so repeated errors
        // never stack alerts.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.add_code))
                    .setNegativeButton(getString(android.R.string.ok), this::onErrorDismiss)
                    .create();
            errorDialog.setMessage(message);
            errorDialog.show();
        }
    }


    void onErrorDismiss(DialogInterface dialog, int which) {

        errorDialog.dismiss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_ok:
                sendRequest();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }


    private void setListeners() {

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        codeInput.setOnEditorActionListener(this::onEditorAction);
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // A hardware Enter key-down or the IME Done action sends the request. Returning false
        // leaves the event to the default editor handling.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && event.getAction() == KeyEvent.ACTION_DOWN)
                || actionId == EditorInfo.IME_ACTION_DONE) {

            sendRequest();
        }
        return false;
    }

    private void bindViews(View view) {

        codeInput = (TripCode) view.findViewById(R.id.et_code);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) view.findViewById(R.id.tv_ok);
    }

    protected void ensureLoggedIn() {
        // The progress is shown only if it is not already up, so pressing confirm twice does not
        // add a second one.
        if (!ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().showProgress(getActivity());
        }
    }

    protected void notifySessionEnd() {
        // Hides the progress under the host activity's class name, but only while attached and
        // only when it is up.
        if (isAdded() && ErrorNotifier.getInstance().isProgressShown()) {
            ErrorNotifier.getInstance().hideProgress(getActivity().getClass().getName());
        }
    }

    private void sendRequest() {

        // The array has one slot per code character, and a null slot means that position is still
        // empty. The URL below reads slots 0 to 5.
        Character[] arrayText = codeInput.getArrayText();

        // With no array at all, nothing is sent and no message appears.
        if (arrayText != null) {
            for (Character character : arrayText) {
                // Any empty position rejects the whole code: a toast is shown and the input is
                // cleared, so the user starts over.
                if (character == null) {
                    Toast.makeText(getActivity(), getString(R.string.fill_fields), Toast.LENGTH_SHORT).show();
                    codeInput.clearText();
                    return;
                }
            }

            // The progress shows while the code is looked up; the result hides it.
            ensureLoggedIn();

            // The code is sent as two groups of three characters separated by a space
            RetrofitClient.getInstance().fetchXml(subscriber,
                    55,
                    CodeModel.class,
                    "https://api.service.example/api/trip-sets/"
                            .concat(String.valueOf(arrayText[0]))
                            .concat(String.valueOf(arrayText[1]))
                            .concat(String.valueOf(arrayText[2]))
                            .concat(" ")
                            .concat(String.valueOf(arrayText[3]))
                            .concat(String.valueOf(arrayText[4]))
                            .concat(String.valueOf(arrayText[5]))
                            .concat("/"), headers);
        }
    }
}
