/*
 * Entry screen that shows a splash fragment, waits for the Facebook SDK to finish initializing,
 * and then decides where the user goes. The SDK callback posts checkAuthState to the UI thread.
 * That check forces the login fragment, goes straight to LoomActivity when a stored user token
 * exists, or sends the live Facebook access token to the backend through LoomService. Replies
 * arrive as Message codes in AuthMessageHandler, and a network dialog lets the user retry the
 * request or quit.
 */
package com.zenratec.loom.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.zenratec.loom.R;
import com.zenratec.loom.io.gcm.GcmRegistrar;
import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.ui.fragment.SplashFragment;
import com.zenratec.loom.ui.fragment.facebook.FbAuthorizingFragment;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.manager.FragmentTransactions;

public class FbAuthActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Wrapped in a Runnable so postAuthCheck can hand the check to the UI thread, where its
	 * fragment transactions and dialogs must run.
	 */
	private Runnable checkAuthTask = new Runnable() {
		@Override
		public void run() {
			checkAuthState();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		setupListeners();
		hideActionBar();
		FragmentTransactions.replaceFragment(getSupportFragmentManager(), SplashFragment.newInstance(), R.id.fl_container_fb_auth, false);
		// The splash is placed before SDK init starts, so it stays until the init callback calls
		// postAuthCheck.
		FacebookSdk.sdkInitialize(getApplicationContext(), this::postAuthCheck);
	}

	void postAuthCheck() {
		runOnUiThread(checkAuthTask);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_fb_auth;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
	}

	private void setupListeners() {

	}

	private void initToolbar() {
	}

	private void checkAuthState() {
		// A SHOW_LOGIN extra overrides any saved state. The current Facebook token is cleared so
		// the login fragment starts fresh.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("SHOW_LOGIN", false)) {
			AccessToken.setCurrentAccessToken(null);
			FragmentTransactions.replaceFragment(getSupportFragmentManager(), FbAuthorizingFragment.newInstance(), R.id.fl_container_fb_auth, false);
		} else {
			// A stored app token counts as signed in, so this screen closes and LoomActivity opens
			// without contacting the backend.
			if (AppPreferences.getInstance(FbAuthActivity.this).getUserToken() != null) {
				FbAuthActivity.this.finish();
				FbAuthActivity.this.startActivity(new Intent(FbAuthActivity.this, LoomActivity.class));
			} else {
				// Backend login needs all three: an SDK access token, its token string and the
				// saved logged-in flag. If any is missing, the token is cleared and the login
				// fragment is shown.
				if (AccessToken.getCurrentAccessToken() != null
						&& AccessToken.getCurrentAccessToken().getToken() != null
						&& AppPreferences.getInstance(FbAuthActivity.this).isLoggedIn()) {
					if (AppUtils.isNetworkAvailable(FbAuthActivity.this)) {
						// The body is JSON wrapping the token string; for example, a token abc
						// gives {"access_token":"abc"}.
						LoomService.startSyncRequest(FbAuthActivity.this, new FbAuthActivity.AuthMessageHandler(), "https://api.service.example/api/auth/login/facebook/",
								8, "{\"access_token\":\"" + AccessToken.getCurrentAccessToken().getToken() + "\"}");
					} else {
						showDialog();
					}
				} else {
					AccessToken.setCurrentAccessToken(null);
					FragmentTransactions.replaceFragment(getSupportFragmentManager(), FbAuthorizingFragment.newInstance(), R.id.fl_container_fb_auth, false);
				}
			}
		}
	}


	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.check_your_network_connection))
				.setPositiveButton(getString(android.R.string.ok), this::onRetryClicked)
				.setNegativeButton(getString(R.string.quite), this::onCancelClicked)
				.create();
		// The dialog can be closed only with its buttons; touching outside it does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
			AppUtils.setDialogFonts(this, dialog);
		}
	}

	/**
	 * Retry sends the same request if the network is back, or shows a new dialog if not. It reads
	 * the current access token again, so that token must still be set.
	 */
	void onRetryClicked(DialogInterface dialog, int which) {
		if (AppUtils.isNetworkAvailable(FbAuthActivity.this)) {
			LoomService.startSyncRequest(FbAuthActivity.this, new FbAuthActivity.AuthMessageHandler(), "https://api.service.example/api/auth/login/facebook/",
					8, "{\"access_token\":\"" + AccessToken.getCurrentAccessToken().getToken() + "\"}");
		} else {
			showDialog();
		}
	}

	void onCancelClicked(DialogInterface dialog, int which) {
		finish();
	}


	private class AuthMessageHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Code 105 finishes into LoomActivity. Code 107 passes this handler to
			// GcmRegistrar.register. Code 201 shows the network dialog, and code 1001 returns to
			// the login fragment. Other codes are ignored, and false is always returned.
			switch (msg.what) {
				case 105: {
					FbAuthActivity.this.finish();
					FbAuthActivity.this.startActivity(new Intent(FbAuthActivity.this, LoomActivity.class));
					break;
				}
				case 107:
					GcmRegistrar.register(FbAuthActivity.this, this);
					break;
				case 203: {
					FragmentTransactions.replaceFragment(getSupportFragmentManager(), FbAuthorizingFragment.newInstance(), R.id.fl_container_fb_auth, false);
				}
				// falls through to also show the network dialog
				case 201: {
					showDialog();
					break;
				}
				case 1001: {
					FragmentTransactions.replaceFragment(getSupportFragmentManager(), FbAuthorizingFragment.newInstance(), R.id.fl_container_fb_auth, false);
					break;
				}

			}
			return false;
		}
	}


}
