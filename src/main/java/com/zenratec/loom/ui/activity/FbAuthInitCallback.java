/*
 * Adapter that calls postAuthCheck on the FbAuthActivity it was created with once the Facebook SDK
 * finishes initializing, so the check does not run before the SDK is ready.
 */
package com.zenratec.loom.ui.activity;

import com.facebook.FacebookSdk;

final class FbAuthInitCallback implements FacebookSdk.InitializeCallback
{

    private final FbAuthActivity activity;


    private FbAuthInitCallback(FbAuthActivity activity)
    {
        this.activity = activity;
    }


    public static FacebookSdk.InitializeCallback create(FbAuthActivity activity)
    {
        return new FbAuthInitCallback(activity);
    }


    @Override
    public void onInitialized()
    {
        activity.postAuthCheck();
    }

}
