/*
 * Base for screens that share a custom toolbar. onCreate sets the layout that each subclass names
 * in getLayoutResource. It then looks up an optional toolbar with id tb, along with its title and
 * subtitle text views. Subclasses call super.onCreate first so that their own findViewById calls
 * see the inflated layout.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenratec.loom.R;

public abstract class BaseActivity extends AppCompatActivity {
	private static final String LOG_TAG = BaseActivity.class.getSimpleName();
	private Toolbar mToolbar;
	private TextView titleView;
	private TextView subtitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResource());
		initViews();
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			if (getSupportActionBar() != null) {
				// The built-in title is turned off; setToolbarTitle writes to the custom title
				// view instead. Screens show Up unless they call disableHomeAsUp.
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected abstract int getLayoutResource();

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.tb);
		if (mToolbar != null) {
			titleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
			subtitleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_subtitle);
		}
	}

	public void setToolbarTitle(String title) {
		// titleView is set only when the layout contains the tb toolbar, so call this only on such
		// layouts.
		titleView.setText(title);
	}

	public void showSubtitle(String message) {
		// The subtitle is made visible before its text is set, and hideSubtitle removes it from
		// the layout with GONE.
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setText(message);
	}

	protected void hideSubtitle() {
		subtitleView.setVisibility(View.GONE);
	}

	public void disableHomeAsUp() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}
}
