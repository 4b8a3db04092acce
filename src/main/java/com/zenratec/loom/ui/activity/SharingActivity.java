/*
 * Hosts SharingFragment in R.id.fl_sharing below a toolbar with back, title and share controls.
 * Back presses and the back and title clicks go to the fragment when it is a BaseFragment. The
 * share control calls onComplete on the fragment when it implements CompletionListener. Views are
 * looked up in initViews before listeners are attached, and the public setters let other code
 * change the title and the share control's visibility.
 */
package com.zenratec.loom.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.fragment.BaseFragment;
import com.zenratec.loom.ui.fragment.SharingFragment;
import com.zenratec.loom.util.event.CompletionListener;

public class SharingActivity extends AppCompatActivity implements View.OnClickListener
{

    private static final String LOG_TAG = SharingActivity.class.getSimpleName();

    private TextView titleView, shareView;
    private ImageView backView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);
        initViews();
        attachClickListeners();
        showSharingFragment();
    }

    @Override
    public void onBackPressed()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_sharing);

        // With no BaseFragment on screen, the default back first pops the back-stack entry added
        // by showSharingFragment, and only a later press finishes the activity.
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
    public void onClick(View v)
    {
        Fragment fragment;
        switch (v.getId())
        {
            case R.id.iv_back:

            case R.id.tv_toolbar_title:
                onBackPressed();
                break;

            // Share does nothing unless the current fragment implements CompletionListener.
            case R.id.tv_share:
                fragment = getSupportFragmentManager().findFragmentById(R.id.fl_sharing);

                if (fragment != null && fragment instanceof CompletionListener)
                    ((CompletionListener) fragment).onComplete();
                break;

            default:
                break;
        }
    }

    private void attachClickListeners()
    {
        shareView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        backView = (ImageView) findViewById(R.id.iv_back);
        shareView = (TextView) findViewById(R.id.tv_share);
    }

    public void showSharingFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_sharing, SharingFragment.newInstance());
        // The transaction is added to the back stack under the name "1", so the default back
        // behaviour can pop the sharing fragment.
        transaction.addToBackStack("1");
        // commitAllowingStateLoss lets this run even after state has been saved, at the price that
        // the transaction can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, and is ignored until initViews has run.
     */
    public void setShareVisibility(int visibility)
    {
        if (shareView != null)
        {
            shareView.setVisibility(visibility);
        }
    }

    /**
     * This overloads Activity.setTitle(CharSequence) rather than overriding it, so String
     * arguments land here and change only the toolbar text view; without a null check, it must
     * follow initViews.
     */
    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
