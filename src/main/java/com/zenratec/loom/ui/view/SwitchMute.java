/*
 * Turns a Switch into a remote mute toggle for one room. A touch sends a sync request to the
 * service asking for the opposite of the current checked state, and the switch is set from the
 * reply that arrives as a message in handleMessage. Failures and lost connection are reported
 * through ErrorNotifier, which also records the current activity name.
 */
package com.zenratec.loom.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.util.analytics.ErrorNotifier;
import com.zenratec.loom.util.entity.MuteItem;

public class SwitchMute extends Switch implements Handler.Callback {

    /**
     * Holds 0 until setRoomId is called; it is read when building the request path.
     */
    private long roomId;
    private Context mContext;

    public SwitchMute(Context context) {
        super(context);
        mContext = context;
    }

    public SwitchMute(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SwitchMute(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClickable()) {
            ErrorNotifier.getInstance().showProgress(mContext);
            // The body negates isChecked, so a checked switch sends {"is_muted":false}. Returning
            // false without calling super skips the Switch's own toggle, which leaves the state to
            // the reply.
            LoomService.startSyncRequest(mContext, this, "http://api.chat-service.example/api/rooms/" + roomId + "/mute/", 52, "{\"is_muted\":" + (isChecked() ? "false}" : "true}"));
        }
        return false;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    protected void rememberCurrentActivity() {
        if (ErrorNotifier.getInstance().hasActivity()) {
            ErrorNotifier.getInstance().setActivityName(mContext.getClass().getName());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        rememberCurrentActivity();
        switch (msg.what) {
            // Code 152 carries the server's MuteItem; a missing parcel leaves the switch as it
            // was. Returning false below lets the Handler's own handleMessage also see the
            // message.
            case 152:
                MuteItem muteItem = msg.getData().getParcelable("UPDATE_ROOM_MUTE");
                if (muteItem != null) {
                    setChecked(muteItem.isMuted());
                }
                break;
            case 201:
                ErrorNotifier.getInstance().showError(mContext, 5);
                break;
            case 203:
                ErrorNotifier.getInstance().showError(mContext, 5);
                break;
            case 204:
                ErrorNotifier.getInstance().showNoConnection(getContext());
                break;
            default:
                break;
        }

        return false;
    }

}
