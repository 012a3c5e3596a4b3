/*
 * Cuts the references a finished dialog keeps to its listeners. callDestroy dismisses a showing
 * dialog and clears the listeners on a VController's three button messages. It then uses
 * reflection to null the listener inside HookListener wrappers held by Dialog's dismiss, cancel
 * and show messages. Finally it removes every pending callback and message from the dialog's
 * listeners handler. Each tool owns a LifecycleListener that calls callDestroy, and
 * ActivityLifecycle fans activity-destroyed events out to listeners that it holds only weakly.
 */
package com.torviria.widget.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torviria.core.utils.BlurLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 释放dialog关联的消息与监听，避免泄漏
 */
class DialogLeakTool {
    /**
     * 对应的dialog
     */
    public final Dialog dialog;

    /**
     * Reflected Dialog fields are cached by name. A failed lookup stores null, which get cannot
     * tell apart from a missing key, so that name is looked up and logged again on each call.
     */
    public static final HashMap<String, Field> fieldCache = new HashMap<>();


    /**
     * This field holds the listener strongly, so ActivityLifecycle's weak set keeps it only as
     * long as this tool stays reachable.
     */
    public final LifecycleListener listener = new LifecycleListener() {
        @Override
        public void onDestroy() {
            callDestroy();
        }
    };


    public DialogLeakTool(Dialog dialog) {
        this.dialog = dialog;
    }


    /**
     * Walks the chain of base contexts and returns the first one that is an Activity; the wrapper
     * passed in is never tested itself. Each visited wrapper is recorded as its class name plus a
     * hex identity hash, so a cycle returns null instead of recursing forever. A chain that ends
     * in a context that is not a wrapper also returns null.
     */
    public static Activity findActivity(ContextWrapper wrapper, HashSet<String> sets) {
        Context context = wrapper.getBaseContext();
        if (context instanceof Activity)
            return (Activity) context;

        String key = wrapper.getClass().getName() + "@" + Integer.toHexString(wrapper.hashCode());
        if (sets.contains(key))
            return null;
        sets.add(key);
        return (context instanceof ContextWrapper ? findActivity((ContextWrapper) context, sets) : null);
    }


    public interface LifecycleListener {
        void onDestroy();
    }


    /**
     * Forwards dismiss, cancel and show only when the wrapped object implements that interface.
     * Once releaseMessage sets listener to null, every callback does nothing and the old listener
     * is no longer referenced from here.
     */
    public static class HookListener implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
        public Object listener;

        public HookListener(Object listener) {
            this.listener = listener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnDismissListener)
                ((DialogInterface.OnDismissListener) listener).onDismiss(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnCancelListener)
                ((DialogInterface.OnCancelListener) listener).onCancel(dialog);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener instanceof DialogInterface.OnShowListener)
                ((DialogInterface.OnShowListener) listener).onShow(dialog);
        }
    }


    public static class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
        /**
         * The set is backed by a WeakHashMap, so registering a listener does not by itself keep it
         * alive.
         */
        public final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());

        ActivityLifecycle() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        /**
         * Runs for every destroyed activity, not only the one that shows a given dialog. Each
         * registered listener then calls callDestroy on its tool.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            for (LifecycleListener listener : listeners) {
                if (listener != null)
                    listener.onDestroy();
            }
        }
    }


    /**
     * Looks up a declared field of android.app.Dialog by name and makes it accessible. If Dialog
     * declares no such field, it logs the failure and returns null.
     */
    public static Field getDialogField(String fieldName) {
        Field field = fieldCache.get(fieldName);
        if (field == null) {
            try {
                field = Dialog.class.getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                BlurLog.logError("DialogLifecycle", "getField(), failed.", e);
            }
            fieldCache.put(fieldName, field);
        }
        return field;
    }

    /**
     * When the Message's obj is a HookListener, only the wrapped listener is cleared in place and
     * the message itself is left alone. A null dialog, a missing field, a null message or any
     * other obj type changes nothing.
     */
    public static void releaseMessage(Dialog dialog, String field) {
        Message message = null;
        try {
            Field dialogField = getDialogField(field);
            if (dialogField != null && dialog != null)
                message = (Message) dialogField.get(dialog);
        } catch (IllegalAccessException e) {
            BlurLog.logError("DialogLifecycle", "getMessage(), failed.", e);
        }

        if (message != null) {
            Object object = message.obj;
            if (object instanceof HookListener) {
                ((HookListener) object).listener = null;
                BlurLog.logDebug("DialogLifecycle", "releaseMsg(), name:" + field);
            }
        }
    }


    /**
     * 调用此方法，在对应的destroy方法中。
     */
    public final void callDestroy() {
        final String tag = "DialogLifecycle";
        BlurLog.logInfo(tag, "callDestroy(), for-release");

        final Dialog dialog = this.dialog;
        // Only a showing dialog is dismissed. A null dialog skips this step, and the reflective
        // steps below then do nothing or return early.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            BlurLog.logInfo(tag, "dismiss(), for-release");
        }

        // Only VDialog instances carry a VController, whose positive, negative and neutral button
        // messages are released here.
        VController controller = dialog instanceof VDialog ? ((VDialog) dialog).controller : null;
        if (controller != null) {
            VController.releaseMessageListener(controller.positiveButtonMessage);
            VController.releaseMessageListener(controller.negativeButtonMessage);
            VController.releaseMessageListener(controller.neutralButtonMessage);
        }

        // 释放此dialog关联消息中的监听
        DialogLeakTool.releaseMessage(dialog, "mDismissMessage");
        DialogLeakTool.releaseMessage(dialog, "mCancelMessage");
        DialogLeakTool.releaseMessage(dialog, "mShowMessage");
        BlurLog.logInfo(tag, "releaseMsg(), for-release");

        // 清空此dialog关联的ListenersHandler
        try {
            Field field = getDialogField("mListenersHandler");
            // This returns before the final log line when the field is missing or the dialog is
            // null.
            if (field == null || dialog == null) {
                return;
            }
            field.setAccessible(true);
            Handler handler = (Handler) field.get(dialog);
            // Passing null removes every pending callback and message on this handler, not only
            // those tied to one token.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (IllegalAccessException e) {
            BlurLog.logError(tag, "getListenerHandler(), failed.", e);
        }
        BlurLog.logInfo(tag, "clearHandler(), for-release");
    }
}
