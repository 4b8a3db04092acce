/*
 * Hosts the profile screen and its edit mode in one container, starting with ProfileFragment and
 * swapping in EditProfileFragment from the settings icon. Toolbar clicks, back presses and
 * activity results go to whatever fragment currently sits in R.id.fl_tab_content, which is looked
 * up by type each time rather than held in a field. Avatar images come from the system content
 * picker (request code 2) or from TakePhotoActivity (request code 1). Each is launched only after
 * the storage permissions, plus camera for the capture, are found granted. The public show and
 * hide methods let other code toggle the settings and done icons.
 */
package com.zenratec.loom.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.zenratec.loom.ui.observable.EventObserver;
import com.zenratec.loom.ui.observable.LocationItineraryObserver;
import com.zenratec.loom.util.analytics.FragmentNavigator;
import com.zenratec.loom.util.entity.LocationItineraryItem;

public class ProfileSettingActivity extends AppCompatActivity implements View.OnClickListener, EventObserver
{
    /**
     * Assigned only when the layout contains a toolbar; otherwise they stay null, which is why the
     * show and hide methods check for null.
     */
    private TextView titleView, doneView;
    private ImageView backView, settingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        initToolbar();
        // Must run after initToolbar because it dereferences titleView and backView, which that
        // call assigns; with no toolbar they are null and this throws.
        attachClickListeners();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // ProfileFragment is placed only on first start; on recreation the restored fragment
        // is kept.
        if (savedInstanceState == null)
        {
            transaction.replace(R.id.fl_tab_content, ProfileFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back handling is handed to the fragment when it extends BaseFragment; the default back
        // behaviour only runs for other fragments or an empty container.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);
        if (fragment != null && fragment instanceof BaseFragment)
        {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is never examined; a cancelled pick is skipped only because its Intent, or
        // the Intent's data, is null.
        switch (requestCode)
        {
            // Code 1 is the capture started by launchCameraCapture; TakePhotoActivity returns the
            // saved file's Uri as the Intent data.
            case 1:
                if (data != null && data.getData() != null)
                    handleImageResult(data.getData());
                break;

            // Code 2 is the content picker started by launchGalleryPicker, whose result Intent
            // carries the chosen image Uri.
            case 2:
                if (data != null && data.getData() != null)
                    handleImageResult(data.getData());
                break;

            // Code 50 carries a LocationItineraryItem under "LOCATION". It is delivered only if
            // the fragment on screen implements LocationItineraryObserver; otherwise it is
            // dropped.
            case 50:
                if (data != null)
                {
                    LocationItineraryItem locationItineraryItem = data.getParcelableExtra("LOCATION");
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);

                    if (locationItineraryItem != null && fragment != null && fragment instanceof LocationItineraryObserver)
                    {
                        (((LocationItineraryObserver) fragment)).onLocationSelected(locationItineraryItem);
                    }
                }
                break;

            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void requestStoragePermission()
    {
        // launchGalleryPicker returns false without starting anything when either storage
        // permission is missing, and then both are requested with code 2.
        if (!launchGalleryPicker())
        {
            ActivityCompat.requestPermissions(
                    this, new String[]
                            {
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 2);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void requestCameraPermission()
    {
        // The camera needs all three permissions, so one missing permission triggers a request for
        // all three with code 1.
        if (!launchCameraCapture())
        {
            ActivityCompat.requestPermissions(
                    this, new String[]
                            {
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each launcher checks the permissions again and starts nothing if any were denied.
        if (requestCode == 2)
            launchGalleryPicker();
        else if (requestCode == 1)
            launchCameraCapture();
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb);
        if (toolbar != null)
        {
            titleView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            titleView.setText("Profile");

            backView = (ImageView) findViewById(R.id.iv_back);
            settingView = (ImageView) findViewById(R.id.iv_setting_profile);
            settingView.setOnClickListener(this);

            doneView = (TextView) toolbar.findViewById(R.id.tv_done);
            doneView.setOnClickListener(this);
        }
    }

    private void attachClickListeners()
    {
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Fragment fragment;
        switch (v.getId())
        {
            // This case has no body and falls through, so the back arrow and the title run the
            // same back handling.
            case R.id.iv_back:

            case R.id.tv_toolbar_title:
                onBackPressed();
                break;

            case R.id.iv_setting_profile:
                FragmentNavigator.with(this).openFragment(EditProfileFragment.newInstance(), true);
                break;

            // Done only acts while EditProfileFragment is on screen; on the plain profile it does
            // nothing.
            case R.id.tv_done:
                fragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);

                if (fragment instanceof EditProfileFragment)
                    ((EditProfileFragment) fragment).saveProfile();
                break;

            default:
                break;
        }
    }

    /**
     * The null check lets these four methods be called even when initToolbar found no toolbar.
     */
    public void hideSettingView()
    {
        if (settingView != null)
            settingView.setVisibility(View.GONE);
    }

    public void showSettingView()
    {
        if (settingView != null)
            settingView.setVisibility(View.VISIBLE);
    }

    public void hideDoneView()
    {
        if (doneView != null)
            doneView.setVisibility(View.GONE);
    }

    public void showDoneView()
    {
        if (doneView != null)
            doneView.setVisibility(View.VISIBLE);
    }

    /**
     * The avatar Uri is applied only to an EditProfileFragment in the container; if edit mode has
     * been left, the Uri is ignored.
     */
    private void handleImageResult(Uri uri)
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_tab_content);

        if (fragment != null && fragment instanceof EditProfileFragment)
            ((EditProfileFragment) fragment).setAvatarUri(uri);
    }

    private boolean launchGalleryPicker()
    {
        boolean permissionGranted = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            permissionGranted = true;

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(intent, 2);
        }

        return permissionGranted;
    }

    /**
     * Works like launchGalleryPicker but also requires CAMERA, and starts TakePhotoActivity with
     * request code 1 instead of a system picker.
     */
    private boolean launchCameraCapture()
    {
        boolean permissionGranted = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
        {
            permissionGranted = true;
            startActivityForResult(new Intent(this, TakePhotoActivity.class), 1);
        }

        return permissionGranted;
    }
}
