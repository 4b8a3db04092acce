/*
 * Profile screen for one user. It shows the User passed in the EXTRA_USER parcelable extra. When
 * none is passed, it loads the signed-in user through an asynchronous DbQueryHandler query, using
 * the id stored in AppPreferences, and receives the result in onQueryComplete under token 23.
 * Either way, bindUserToViews fills the avatar, full name, username, email and phone fields from
 * the user field.
 */
package com.zenratec.loom.new_chat.ui.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenratec.loom.R;
import com.zenratec.loom.db.cursor.CursorMapper;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.query.DbQueryHandler;
import com.zenratec.loom.util.AppPreferences;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserActivity extends BaseActivity implements View.OnClickListener, DbQueryHandler.QueryListener {

    private static final String LOG_TAG = UserActivity.class.getSimpleName();


    // VIEWS

    private CircleImageView avatarImage;

    private TextView fullNameText;
    private TextView usernameText;
    private TextView emailText;
    private TextView numberText;


    // UTILS

    private DbQueryHandler databaseHandler;
    /**
     * Set either from the intent or from the query result; bindUserToViews reads it, so it must be
     * non-null by then.
     */
    private User user;


    // LIFECYCLE

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        bindClickListeners();
        setScreenTitle();
        // init creates databaseHandler, which loadUserFromIntent may need for the fallback query,
        // so init must run first.
        init();
        loadUserFromIntent();
    }


    // OPTIONS MENU

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // DB

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor result) {
        switch (token) {
            case 23:
                // If no user is mapped from the cursor, the views stay empty.
                user = CursorMapper.findUser(result);
                if (user != null) {
                    bindUserToViews();
                }
                break;

        }
    }


    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {

    }


    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {

    }


    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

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
        avatarImage = (CircleImageView) findViewById(R.id.iv_user_info_avatar);
        fullNameText = (TextView) findViewById(R.id.tv_user_info_last_and_firstname);
        usernameText = (TextView) findViewById(R.id.tv_user_info_username);
        emailText = (TextView) findViewById(R.id.tv_user_info_email);
        numberText = (TextView) findViewById(R.id.tv_user_info_number);

    }


    private void setScreenTitle() {
        setToolbarTitle(getString(R.string.screen_user));
    }


    private void bindUserToViews() {
        // Loads the profile image into the circular view, caching the source on disk; the same
        // blue color resource is the placeholder and the error image.
        Glide.with(this)
                .load(user.getProfileImage())
                .placeholder(R.color.custom_blue_8b9cfc)
                .error(R.color.custom_blue_8b9cfc)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(avatarImage);

        // First and last name are joined with one space, so "X" and "Y" show as "X Y".
        fullNameText.setText(user.getFirstName() + " " + user.getLastName());
        usernameText.setText(user.getName());
        emailText.setText(user.getEmail());
        numberText.setText(user.getPhoneNumber());
    }


    private void loadUserById(long userId) {
        databaseHandler.queryUser(userId);
    }


    private void init() {
        databaseHandler = new DbQueryHandler(getContentResolver(), this);
    }


    private void loadUserFromIntent() {
        if (getIntent() != null) {
            // getParcelableExtra returns null when the extra is absent, which selects the database
            // fallback below.
            user = getIntent().getParcelableExtra("EXTRA_USER");

            if (user == null) {
                // Falls back to the signed-in user's id kept in AppPreferences.
                loadUserById(AppPreferences.getInstance(this).getUserId());
            } else {
                bindUserToViews();
            }
        } else {
            finish();
        }
    }

}
