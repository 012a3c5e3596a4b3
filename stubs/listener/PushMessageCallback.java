/*
 * Stand-in for the push SDK's listener.PushMessageCallback: what the SDK's tasks report to. The
 * receiver base I0.a_2 implements it, so the app's receiver gets these calls.
 */
package listener;

import android.content.Context;

import java.util.List;

import model.TransmissionMessage;
import z0.b_2;
import z0.c_2;
import z0.d_2;

public interface PushMessageCallback {
    void onTransmissionMessage(Context context, d_2 message);

    void onTransmissionMessageExpired(TransmissionMessage message);

    b_2 onNotificationMessageArrived(Context context, c_2 message);

    void onNotificationMessageClicked(Context context, c_2 message);

    void onReceiveRegId(Context context, String regId);

    void onSetAlias(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId);

    void onDelAlias(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId);

    void onSetTags(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId);

    void onDelTags(Context context, int errorCode, List<String> successItems, List<String> failedItems, String requestId);
}
