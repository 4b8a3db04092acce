/*
 * Base for the app's activities that gives them a shared custom toolbar. A subclass supplies a
 * layout id; onCreate inflates it and, if it holds a toolbar with id tb, finds the title, back,
 * done, delete, profile and sharing views, sends their clicks to onClick and installs the toolbar
 * as the support action bar. The show and hide methods toggle those views and do nothing when the
 * layout has no toolbar. onClick either starts the profile or sharing activity or forwards the
 * action to the fragment currently in fl_tab_content. The profile avatar is loaded with Picasso,
 * cropped to a circle.
 */
package com.zenratec.loom.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.EditProfileFragment;
import com.zenratec.loom.ui.fragment.main.ProfileFragment;
import com.zenratec.loom.ui.observable.BackNavigable;
import com.zenratec.loom.ui.observable.DeletableFragment;
import com.zenratec.loom.util.AppUtils;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.transform.CircleTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public abstract class BaseActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;
    private ImageView deleteIcon;
    private ImageView profileIcon;
    private ImageView sharingIcon;
    private Toolbar mToolbar;
    private TextView doneButton;
    /**
     * Square pixel size the avatar is resized to in loadProfileImage; read only when a toolbar
     * exists.
     */
    private int profileSize;
    /**
     * Circle crop used for every avatar that loadProfileImage loads.
     */
    private Transformation transformation = new CircleTransformation();

    /**
     * Called once in onCreate before any view lookup; the layout may leave out the toolbar.
     */
    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initToolbar, because findViewById only searches the
        // inflated layout.
        setContentView(getLayoutResource());

        initToolbar();

        // With no toolbar in the layout every toolbar field stays null and the action bar keeps
        // its default setup.
        if (null != mToolbar) {
            setSupportActionBar(mToolbar);
            //within getSupportActionBar() null check
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                // The framework title is turned off; titles are shown in the toolbar's own title
                // view through setTitle.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Expects a layout with tb to also contain every child view looked up here; a missing title,
     * delete, done, back or sharing view makes the following listener call throw
     * NullPointerException.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.tb);
        if (mToolbar != null) {
            titleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
            titleView.setOnClickListener(this);
            profileIcon = (ImageView) mToolbar.findViewById(R.id.iv_profile);
            profileSize = getResources().getDimensionPixelSize(R.dimen.size_profile);
            deleteIcon = (ImageView) mToolbar.findViewById(R.id.iv_delete_itinerary);
            int width = getResources().getDimensionPixelSize(R.dimen.delete_icon_width);
            int height = getResources().getDimensionPixelSize(R.dimen.delete_icon);
            Drawable deleteDrawable = ContextCompat.getDrawable(this, R.drawable.ic_tarsh);
            // The delete drawable is scaled to the delete_icon_width by delete_icon dimensions
            // before it is set.
            Drawable scaled = AppUtils.scaleDrawableToSize(this, deleteDrawable, width, height);
            deleteIcon.setImageDrawable(scaled);
            deleteIcon.setOnClickListener(this);
            profileIcon.setOnClickListener(this);
            doneButton = (TextView) mToolbar.findViewById(R.id.tv_done);
            doneButton.setOnClickListener(this);
            backButton = (ImageView) mToolbar.findViewById(R.id.iv_back);
            backButton.setOnClickListener(this);
            sharingIcon = (ImageView) mToolbar.findViewById(R.id.iv_sharing);
            sharingIcon.setOnClickListener(this);
        }
    }

    protected void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * Overloads Activity.setTitle(CharSequence) instead of overriding it: an argument typed as
     * String resolves here and writes only to the custom title view, while any other CharSequence
     * goes to the framework method.
     */
    public void setTitle(String title){
        if (this.titleView != null){
            this.titleView.setText(title);
        }
    }

    /**
     * Both title aliases delegate to setTitle, so they also do nothing without a toolbar.
     */
    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }



    /**
     * Each show or hide pair below changes only visibility and does nothing when its view was not
     * found.
     */
    public void hideProfileIcon(){
        if (profileIcon != null){
            profileIcon.setVisibility(View.GONE);
        }
    }

    public void showProfileIcon(){
        if (profileIcon != null){
            profileIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    public void showBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideDeleteIcon() {
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    public void showDeleteIcon() {
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.VISIBLE);
        }
    }

    public void hideDoneButton() {
        if (doneButton != null) {
            doneButton.setVisibility(View.GONE);
        }
    }

    public void showDoneButton() {
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns off the home-as-up display that onCreate turned on; does nothing when no action bar is
     * set.
     */
    public void disableHomeUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Toolbar listeners are this instance, so a subclass that overrides onClick without calling
     * super replaces all of this handling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // initToolbar registers no view with this id; it is reached only if another view with
            // this id has this activity as its listener.
            case R.id.iv_setting_profile:
                FragmentNavigator
                        .getInstance(this)
                        .showFragment(EditProfileFragment.newInstance(), true);
                break;

            case R.id.iv_profile:
                Intent profIntent = new Intent(this, ProfileSettingActivity.class);
                startActivityForResult(profIntent, 201);
                break;

            case R.id.iv_sharing:
                Intent sharingIntent = new Intent(this, SharingActivity.class);
                startActivityForResult(sharingIntent, 203);
                break;

            case R.id.iv_back:
                // Back is forwarded only when the fragment in fl_tab_content is a ProfileFragment,
                // EditProfileFragment or BackNavigable; otherwise the click does nothing. The cast
                // assumes each accepted type extends BaseFragment.
                Fragment backFragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
                if (backFragment != null &&
                        (backFragment instanceof ProfileFragment ||
                                backFragment instanceof EditProfileFragment ||
                                backFragment instanceof BackNavigable)) {
                    ((BaseFragment) backFragment).onBackPressed();
                }
                break;

            case R.id.tv_toolbar_title:
                // A tap on the title acts exactly like the back button.
                backFragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
                if (backFragment != null &&
                        (backFragment instanceof ProfileFragment ||
                                backFragment instanceof EditProfileFragment ||
                                backFragment instanceof BackNavigable)) {
                    ((BaseFragment) backFragment).onBackPressed();
                }
                break;

            case R.id.tv_done:
                // Done only saves when the edit-profile fragment is the one showing.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
                if (f instanceof EditProfileFragment) {
                    ((EditProfileFragment) f).saveProfile();
                }
                break;

            case R.id.iv_delete_itinerary:
                // The delete icon calls onRefresh on the current fragment only if it implements
                // DeletableFragment.
                f = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
                if(f instanceof DeletableFragment) {
                    ((DeletableFragment) f).onRefresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs a toolbar with iv_profile, since the image goes into profileIcon. The image is resized
     * to profileSize square, center-cropped and circled; if the load fails the default avatar is
     * shown instead.
     */
    public void loadProfileImage(String url) {
        Picasso.with(this).load(url)
                .resize(profileSize, profileSize)
                .centerCrop()
                .transform(transformation)
                .into(profileIcon, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        profileIcon.setImageResource(R.drawable.default_avatar);
                    }
                });
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setSharingVisibility(int visibility) {
        sharingIcon.setVisibility(visibility);
    }
}
