/*
 * Shows SelectYourHomeFragment under a toolbar whose back arrow and title both close the activity.
 * initToolbar must run before attachClickListeners, which uses the views it finds and would throw
 * if the layout had no toolbar.
 */
package com.zenratec.loom.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratec.loom.R;
import com.zenratec.loom.ui.fragment.create_itinerary.SelectYourHomeFragment;

public class SelectCityActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar mToolbar;
    private TextView titleView;
    private ImageView backView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initToolbar();
        attachClickListeners();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is replaced on every onCreate, so a recreated activity gets a fresh
        // SelectYourHomeFragment.
        transaction.replace(R.id.fl_tab_content_select_city, SelectYourHomeFragment.newInstance());
        transaction.commit();

    }

    private void initToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.tb);
        if (mToolbar != null)
        {
            titleView = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
            titleView.setText("Profile");

            backView = (ImageView) findViewById(R.id.iv_back);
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
        switch (v.getId())
        {
            // Without a break, back falls into the title case, so both reach finish(); the empty
            // default then ends the switch.
            case R.id.iv_back:

            case R.id.tv_toolbar_title:
                finish();

            default:
                break;
        }
    }
}
