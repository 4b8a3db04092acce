/*
 * Home screen. On a fresh start it places RoomsFragment in the main container and titles the
 * toolbar with the app name, without an Up arrow. It listens on the event bus for its whole
 * lifetime. ResultEvents tagged with this class's simple name clear the progress indicator and
 * show a toast for network or unknown errors, while TypedEvents are accepted but change nothing.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.common.eventbus.Subscribe;
import com.zenratec.loom.R;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.io.event.model.TypedEvent;
import com.zenratec.loom.new_chat.ui.fragment.RoomsFragment;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.manager.FragmentTransactions;
import com.zenratec.loom.util.analytics.ToastUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }


    // LIFECYCLE

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed instance no longer receives
        // events.
        EventManager.unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventManager.register(this);

        initViews();
        bindClickListeners();
        setScreenTitle();
        init();

        showRoomsFragment(savedInstanceState);
    }


    // OPTIONS MENU

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply closes the screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // EVENTS

    @Subscribe
    public void onEventReceived(BaseEvent event) {
        // Only ResultEvents whose message equals this class's simple name are treated as replies
        // to this screen.
        if (event instanceof TypedEvent) {
            handleGenericEvent((TypedEvent) event);
        } else if (event instanceof ResultEvent && event.getMessage().equals(MainActivity.class.getSimpleName())) {
            handleTaggedEvent((ResultEvent) event);
        }
    }


    private void handleGenericEvent(TypedEvent event) {
        switch (event.getEventType()) {
            default:

                break;
        }
    }


    private void handleTaggedEvent(ResultEvent event) {
        // Any tagged reply first hides a progress indicator shown for this class, whatever its
        // type.
        ErrorNotifier.getInstance().hideProgress(getClass());

        switch (event.getEventType()) {
            case 201:
                ToastUtils.show(this, getString(R.string.msg_network_connection_error), 4000);
                break;
            case 203:
                String errorMessage = (String) event.getPayload();
                ToastUtils.show(this, getString(R.string.msg_bad_request), 4000);
                break;
            case 299:
                ToastUtils.show(this, getString(R.string.msg_unknown_error), 4000);
                break;

            default:
                break;
        }
    }


    // CLICK LISTENERS

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    // HELPERS

    private void bindClickListeners() {

    }


    private void initViews() {

    }


    private void setScreenTitle() {
        setToolbarTitle(getString(R.string.app_name));
        // This is the top-level screen, so the toolbar shows no Up arrow.
        disableHomeAsUp();
    }


    private void init() {

    }


    private void showRoomsFragment(Bundle savedInstanceState) {
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second RoomsFragment.
        if (savedInstanceState == null) {
            FragmentTransactions.showFragment(getSupportFragmentManager(), RoomsFragment.newInstance(), R.id.fl_main_container, false);
        }
    }

}
