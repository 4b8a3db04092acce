/*
 * Dialog that offers three choices for the ItineraryItem passed as ITINERARY_ITEM. "No" posts a
 * create request with the item's location id and dates. "Yes" opens MonthFragment for that
 * location. "Cancel" just closes the dialog. The reply to the create request goes to
 * CreateItineraryCallback. It selects tab 1 of a LoomActivity host on code 112, reports errors or
 * shows the server message on other codes, and then dismisses the dialog.
 */
package com.zenratec.loom.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.activity.BaseActivity;
import com.zenratec.loom.ui.activity.LoomActivity;
import com.zenratec.loom.ui.fragment.create_itinerary.MonthFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.entity.ItineraryItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateItinerarySameDateDialog extends DialogFragment implements View.OnClickListener {

  private TextView yesView;
  private TextView noView;
  private TextView cancelView;

  private ItineraryItem itineraryItem;

  private AlertDialog alertDialog;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Drops the title bar. It is requested before inflating because window features must be set
    // before the dialog's content is attached.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View view = inflater.inflate(R.layout.dialog_same_date, container, false);

    findViews(view);
    bindListeners();

    loadArguments();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (getView() != null) {
      // Sets the width in onResume, once the view and its layout params exist. The width is the
      // screen width minus 100 px, so a 1080-px screen gives 980.
      getView().getLayoutParams().width = AppUtils.getScreenWidth(getActivity()) - 100;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_no:
        if (isAdded()) {
          // The body has three fields, location_id, start_date and end_date, all read from the
          // item passed in the arguments.
          JSONObject object = new JSONObject();
          try {
            object.put("location_id", itineraryItem.getLocation().getId());
            object.put("start_date", itineraryItem.getStartDate());
            object.put("end_date", itineraryItem.getEndDate());
            // The dialog stays open while the request runs. The reply reaches
            // CreateItineraryCallback, tagged with request id 14.
            LoomService.startSyncRequest(
                    getActivity(),
                    new CreateItineraryCallback(),
                    "http://api.travelapp.example/api/itinerary/",
                    14,
                    object.toString()
            );
          } catch (JSONException ex) {
            // On a JSON error nothing is sent and the dialog stays open.
            ex.printStackTrace();
          }
        }
        break;
      case R.id.tv_yes:
        if (isAdded() && getActivity() instanceof BaseActivity) {
          // Without an item or a location, "yes" only closes the dialog.
          if (itineraryItem != null && itineraryItem.getLocation() != null) {
            FragmentNavigator
                    .with((BaseActivity) getActivity())
                    .showFragment(MonthFragment.newInstance(itineraryItem.getLocation(), null), true);
            ((BaseActivity) getActivity()).setTitle("Itinerary");
          }
        }

        // Runs whether or not MonthFragment was shown.
        dismiss();
        break;
      case R.id.tv_cancel:
        dismiss();
        break;
    }
  }

  private void bindListeners() {
    noView.setOnClickListener(this);
    yesView.setOnClickListener(this);
    cancelView.setOnClickListener(this);
  }

  private void findViews(View view) {
    noView = (TextView) view.findViewById(R.id.tv_no);
    yesView = (TextView) view.findViewById(R.id.tv_yes);
    cancelView = (TextView) view.findViewById(R.id.tv_cancel);
  }

  public void loadArguments() {
    if (getArguments() != null) {
      // With no arguments, itineraryItem stays null.
      itineraryItem = getArguments().getParcelable("ITINERARY_ITEM");
    }
  }

  private void showMessage(String message) {
    // Builds one alert on first use and reuses it afterwards. Later calls only swap the message
    // before showing it again.
    if (alertDialog == null) {
      alertDialog = new AlertDialog.Builder(getActivity())
              .setTitle(getString(R.string.new_itinerary))
              .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  alertDialog.dismiss();
                }
              })
              .create();
    }

    alertDialog.setMessage(message);
    alertDialog.show();
  }

  private class CreateItineraryCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 112:
          // instanceof is false when getActivity() returns null, so a detached fragment skips the
          // tab switch.
          if (getActivity() instanceof LoomActivity) {
            ((LoomActivity) getActivity()).selectTab(1);
          }
          break;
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
        case 1003:
          if (isAdded()) {
            String message = msg.getData().getString("CREATE_ITINERARY");
            dismiss();
            showMessage(message);
          }
          break;
        default:
          if (isAdded()) {
            ErrorNotifier.getInstance().showError(getActivity(), 5);
          }
          break;
      }

      // Runs after every reply code; for 1003 it follows the dismiss that came before showMessage.
      dismiss();

      // Returning false lets the Handler's own handleMessage also process the message.
      return false;
    }
  }
}
