/*
 * Receives push callbacks from the a_2 superclass. For a pass-through message, its content is
 * forwarded to ReceiveMsgManager. Notification arrival, notification clicks and registration ids
 * are only logged.
 */
package com.vivo.familycare.widget.push;

import I0.a_2;

import android.content.Context;

import com.vivo.common.util.FCWLogUtil;
import com.vivo.notification.manager.ReceiveMsgManager;

import z0.b_2;
import z0.c_2;
import z0.d_2;

public final class PushReceiver extends a_2 {
    private final String TAG = "FCW.PushReceiver";

    public PushReceiver() {
    }

    @Override
    public void onTransmissionMessage(Context context, d_2 unvarnishedMessage) {
        // The superclass handler runs first, before any content is forwarded.
        super.onTransmissionMessage(context, unvarnishedMessage);
        String content = null;
        if (unvarnishedMessage != null) {
            // Field c is read as the content. A null message leaves content null, and that null is
            // still passed to receiveMessage.
            content = unvarnishedMessage.c;
        }

        ReceiveMsgManager.INSTANCE.receiveMessage(content);
        FCWLogUtil.INSTANCE.d(this.TAG, "onTransmissionMessage unvarnishedMessage: " + unvarnishedMessage);
    }

    @Override
    public b_2 onNotificationMessageArrived(Context context, c_2 vivoNotificationMessage) {
        FCWLogUtil.INSTANCE.d(this.TAG, "onNotificationMessageArrived");
        // Returns null rather than a b_2 object for every arriving notification.
        return null;
    }

    @Override
    public void onNotificationMessageClicked(Context context, c_2 vivoNotificationMessage) {
        FCWLogUtil.INSTANCE.d(this.TAG, "onNotificationMessageClicked");
        // Reading field i and logging it sit inside a try, so any exception here becomes an error
        // log instead of leaving the callback.
        try {
            String skipContent = null;
            if (vivoNotificationMessage != null) {
                skipContent = vivoNotificationMessage.i;
            }
            FCWLogUtil.INSTANCE.d(this.TAG, "onNotificationMessageClicked skipContent: " + skipContent);
        } catch (Exception e) {
            FCWLogUtil.INSTANCE.e(this.TAG, "onNotificationMessageClicked e:" + e);
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regid) {
        FCWLogUtil.INSTANCE.d(this.TAG, "onNotificationMessageArrived");
    }

}
