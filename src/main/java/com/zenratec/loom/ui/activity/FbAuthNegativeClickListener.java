/*
 * Dialog listener that forwards a click, with its dialog and button id, to onCancelClicked of the
 * stored FbAuthActivity. The private constructor means instances come only from create.
 */
package com.zenratec.loom.ui.activity;

import android.content.DialogInterface;

final class FbAuthNegativeClickListener implements DialogInterface.OnClickListener
{

    private final FbAuthActivity activity;


    private FbAuthNegativeClickListener(FbAuthActivity activity)
    {
        this.activity = activity;
    }


    public static DialogInterface.OnClickListener create(FbAuthActivity activity)
    {
        return new FbAuthNegativeClickListener(activity);
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.onCancelClicked(dialog, which);
    }

}
