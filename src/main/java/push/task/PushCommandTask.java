/*
 * Handles one result command from the push service according to taskType, which is fixed at
 * construction and must match the concrete PushCommand subclass given to doTask, because each case
 * casts without checking. Bind and unbind results settle the pending request in PushClientManager
 * and then post follow-up runnables to TaskRunner, while arrival, click and generic callbacks are
 * only forwarded as ConfigRequestRunnable with a case-specific code. Undo and message commands are
 * first checked with verify against the app's public key. Delete results split prefixed names into
 * tags and aliases, update local storage and post callback tasks.
 */
package push.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import client.ConfigRequestRunnable;
import client.LocalAppStore;

import command.AppResultCommand;
import command.CallbackCommand;
import command.DelTagsCommand;
import command.MessageCommand;
import command.MessageReceivedCommand;
import command.NotifyArrivedCommand;
import command.NotifyClickedCommand;
import command.ReportCommand;
import command.UndoMsgCommand;

import config.CoreConfigManager;

import core.PushClientManager;
import core.PushCommand;
import core.TaskRunner;

import handler.BindResultRunnable;

import listener.PushMessageCallback;

import model.TransmissionMessage;

import util.LogUtil;
import util.NotificationHelper;
import util.PushPreferences;
import util.ReportUtil;
import util.SignatureUtil;

public final class PushCommandTask extends BaseTask {
    // Selects which kind of command result this task handles.
    public final int taskType;

    /**
     * taskType picks the branch in doTask: 0 unbind result, 1 undo message, 2 bind result, 3
     * deleted tags or aliases, 4 notification arrived, 5 notification clicked, 6 transmission
     * message, and any other value the generic callback command.
     */
    public PushCommandTask(PushCommand commandCallback, int taskType) {
        super(commandCallback);
        this.taskType = taskType;
    }

    @Override
    public final void doTask(PushCommand command) {
        // Each case first casts command to the type it expects, so a command of another type for
        // this taskType throws ClassCastException before any work is done.
        switch (this.taskType) {
            case 0:
                AppResultCommand commandCallback = (AppResultCommand) command;
                LogUtil.info("OnUnBindTask", "doTask,解订阅APP结果 = " + commandCallback.resultCode + " clientToken= " + commandCallback.clientToken);
                // An unbind result resolves the pending request by its result code and requestId,
                // then posts a ConfigRequestRunnable built with code 4.
                PushClientManager.getInstance().handleRequestResult(commandCallback.resultCode, commandCallback.requestId);
                TaskRunner.post(new ConfigRequestRunnable(this, commandCallback, 4,
                        false));
                return;
            case 1:
                UndoMsgCommand unBindCallback = (UndoMsgCommand) command;
                PushClientManager.getInstance();
                Context context = this.context;
                PublicKey cert = SignatureUtil.getPublicKey(context);
                long msgId = unBindCallback.undoMsgId;
                // An undoMsgId of -1 counts as absent, so verify gets null as the signed content;
                // any other id is verified as its decimal string, e.g. 123 against "123".
                String signedMsgId = msgId != -1L ? String.valueOf(msgId) : null;
                boolean verifySuccess = this.verify(cert, signedMsgId, unBindCallback.signature);
                // On a failed signature nothing is cancelled; a ReportCommand with code 1021 is
                // sent instead, carrying the messageID and the remote app id when one is stored.
                if (!verifySuccess) {
                    LogUtil.debug("OnUndoMsgTask", " vertify msg is error ");
                    ReportCommand transError = new ReportCommand(1021L);
                    HashMap<String, String> healthMsg = new HashMap<String, String>();
                    healthMsg.put("messageID", String.valueOf(unBindCallback.messageId));
                    String remoteAppId = ((LocalAppStore) (CoreConfigManager.Holder.INSTANCE.getAppStore())).getRemoteAppId();
                    if (!TextUtils.isEmpty(remoteAppId)) {
                        healthMsg.put("remoteAppId", remoteAppId);
                    }
                    transError.extras = healthMsg;
                    PushClientManager.getInstance().sendCommand(transError);
                    return;
                }

                long id = unBindCallback.undoMsgId;
                PushClientManager.getInstance();
                boolean hasUndo = true;
                // Only the notification whose id was last stored under the notify key can be
                // undone. Since -1 is the default when nothing was stored, a mismatch, including
                // the case where nothing is shown, leaves hasUndo false and skips cancelling.
                long currentMsgId = PushPreferences.getInstance().getLong("com.vivo.push.notify_key", -1L);
                if (currentMsgId != id) {
                    LogUtil.debug("NotifyManager", "current showing message id " + currentMsgId + " not match " + id);
                    LogUtil.clientLog(context, "与已展示的通知" + currentMsgId + "与待回收的通知" + id + "不匹配");
                    hasUndo = false;
                } else {
                    StringBuilder channelLog;
                    LogUtil.debug("NotifyManager", "undo showed message " + id);
                    channelLog = new StringBuilder();
                    LogUtil.clientLog(context, "回收已展示的通知： ".concat(String.valueOf(id)));
                    // Make sure the push channel exists before cancelling the shown notification.
                    synchronized (NotificationHelper.class) {
                        // The NotificationManager is cached in a static field of
                        // NotificationHelper and filled lazily under the class lock, so concurrent
                        // callers share one instance.
                        if (NotificationHelper.manager == null) {
                            NotificationHelper.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        }

                        if (NotificationHelper.manager != null) {
                            // A channel with id "default" is deleted only if it carries one of the
                            // two names this code gives its own channel; a default channel with
                            // any other name is kept.
                            NotificationChannel oldNotifyChannel = NotificationHelper.manager.getNotificationChannel("default");
                            if (oldNotifyChannel != null) {
                                CharSequence oldChannelName = oldNotifyChannel.getName();
                                if ("推送通知".equals(oldChannelName) || "PUSH".equals(oldChannelName)) {
                                    NotificationHelper.manager.deleteNotificationChannel("default");
                                }
                            }

                            NotificationChannel channel = NotificationHelper.manager.getNotificationChannel("vivo_push_channel");
                            channelLog.append("initAdapter PRIMARY_CHANNEL yi exist ？= ").append(channel == null);
                            channelLog.append(" 是否支持创建推送通知渠道= ");
                            CoreConfigManager coreConfigManager = CoreConfigManager.Holder.INSTANCE;
                            // Flag 32 is read twice, once for the log line and once for the
                            // decision; only the second read decides below.
                            int canCreate =  coreConfigManager.flags.get(32);
                            LogUtil.debug("CoreConfigManager", "isSupportCreateNotifyChannel : ".concat(String.valueOf(canCreate)));
                            channelLog.append(canCreate == 0);
                            LogUtil.info("NotifyManager", channelLog.toString());
                            int canCreateAfter =  coreConfigManager.flags.get(32);
                            LogUtil.debug("CoreConfigManager", "isSupportCreateNotifyChannel : ".concat(String.valueOf(canCreateAfter)));
                            // The channel is created when flag 32 is non-zero or when it does not
                            // exist yet, so with the flag at 0 an existing channel keeps its
                            // settings.
                            if (0 != canCreateAfter || channel == null) {
                                String language = context.getResources().getConfiguration().locale.getLanguage();
                                // A language code ending in "zh" gets the Chinese label and any
                                // other language gets "PUSH".
                                String channelName = language.endsWith("zh") ? "推送通知" : "PUSH";
                                NotificationChannel mChannel = new NotificationChannel("vivo_push_channel", channelName, NotificationManager.IMPORTANCE_HIGH);
                                mChannel.setLightColor(Color.GREEN);
                                mChannel.enableVibration(true);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                NotificationHelper.manager.createNotificationChannel(mChannel);
                            }
                        }
                    }

                    NotificationManager notificationManager = NotificationHelper.manager;
                    if (notificationManager != null) {
                        // Cancels the notification with the fixed id 20000000; if no
                        // NotificationManager could be obtained, the undo counts as failed.
                        notificationManager.cancel(20000000);
                    } else {
                        hasUndo = false;
                    }
                }

                LogUtil.debug("OnUndoMsgTask", "undo message " + unBindCallback.undoMsgId + ", " + hasUndo);
                // Only a successful cancel is reported, as event 1031 with the undone message id;
                // a failure is only logged.
                if (hasUndo) {
                    LogUtil.clientInfo(context, "回收client通知成功, 上报埋点 1031, messageId = " + unBindCallback.undoMsgId);
                    ReportUtil.report(unBindCallback.undoMsgId, 1031L);
                } else {
                    LogUtil.debug("OnUndoMsgTask", "undo message fail，messageId = " + unBindCallback.undoMsgId);
                    LogUtil.clientError(context, "回收client通知失败，messageId = " + unBindCallback.undoMsgId);
                }

                return;
            case 2:
                AppResultCommand bindCallback = (AppResultCommand) command;
                String clientToken = bindCallback.clientToken;
                LogUtil.debug("OnBindTask", "doTask,订阅APP结果 = " + bindCallback.resultCode + " clientToken= " + clientToken);
                // A bind result also passes the client token to PushClientManager before
                // BindResultRunnable is posted with the same token and command.
                PushClientManager.getInstance().handleRequestResult(bindCallback.resultCode, bindCallback.requestId, clientToken);
                BindResultRunnable registerCallback = new BindResultRunnable(this, clientToken, bindCallback);
                TaskRunner.post(registerCallback);
                return;
            case 3:
                DelTagsCommand delTagsCallback = (DelTagsCommand) command;
                List<String> successTags = delTagsCallback.successItems;
                List<String> failTags = delTagsCallback.failedItems;
                ArrayList<String> tList = new ArrayList<String>();
                ArrayList<String> aList = new ArrayList<String>();
                ArrayList<String> tFailList = new ArrayList<String>();
                ArrayList<String> aFailList = new ArrayList<String>();
                int errorCode = delTagsCallback.resultCode;
                LogUtil.info("OnDelTagsTask", "doTask,删除成功的标签 = " + successTags + " 删除失败的= " + failTags + " 错误码= " + errorCode);
                String requestId = delTagsCallback.requestId;

                // Entries are prefixed with "ali/" for aliases and "tag/" for tags.
                if (successTags != null) {
                    // Null lists are treated as empty and items with neither prefix are dropped.
                    // replace removes every occurrence of the prefix, not only the leading one, so
                    // "tag/a/tag/b" becomes "a/b".
                    for (String str : successTags) {
                        if (str.startsWith("ali/")) {
                            aList.add(str.replace("ali/", ""));
                        } else if (str.startsWith("tag/")) {
                            tList.add(str.replace("tag/", ""));
                        }
                    }
                }

                if (failTags != null) {
                    for (String str : failTags) {
                        if (str.startsWith("ali/")) {
                            aFailList.add(str.replace("ali/", ""));
                        } else if (str.startsWith("tag/")) {
                            tFailList.add(str.replace("tag/", ""));
                        }
                    }
                }

                CoreConfigManager configManager = CoreConfigManager.Holder.INSTANCE;
                // The tag branch runs when at least one tag, deleted or failed, is present;
                // aliases are handled separately below, so one command can trigger both callbacks.
                if (tList.size() > 0 || tFailList.size() > 0) {
                    LogUtil.info("OnDelTagsTask", "doTask1,删除成功的别名 = " + tList + " 删除失败的别名= " + tFailList + " 错误码= " + errorCode);
                    if (tList.size() > 0) {
                        PushClientManager.getInstance();
                        try {
                            if (tList.size() > 0) {
                                // Stored tags are a JSON object under APP_TAGS keyed by tag name;
                                // each deleted tag's key is removed and the rest is written back,
                                // e.g. keys a and b minus tag a leaves only b.
                                String storedTags = ((LocalAppStore) configManager.getAppStore()).prefs.getString("APP_TAGS", null);
                                JSONObject tags;
                                if (TextUtils.isEmpty(storedTags)) {
                                    tags = new JSONObject();
                                } else {
                                    tags = new JSONObject(storedTags);
                                }
                                for (String tag : tList) {
                                    tags.remove(tag);
                                }
                                String updatedTags = tags.toString();
                                if (TextUtils.isEmpty(updatedTags)) {
                                    ((LocalAppStore) configManager.getAppStore()).clearTags();
                                } else {
                                    ((LocalAppStore) configManager.getAppStore()).prefs.putString("APP_TAGS", updatedTags);
                                }
                            }
                        } catch (JSONException ex) {
                            // Stored tags that cannot be parsed are discarded by clearing them.
                            ex.printStackTrace();
                            ((LocalAppStore) configManager.getAppStore()).clearTags();
                        }
                    }

                    // completeRequest runs in each branch that is taken, so a command with both
                    // tags and aliases completes the same requestId twice. Kind 1 makes
                    // AliasTagCallbackTask call onDelTags.
                    PushClientManager.getInstance().completeRequest(delTagsCallback.requestId, errorCode);
                    AliasTagCallbackTask cbTask = new AliasTagCallbackTask(
                            this, errorCode, tList, tFailList, requestId, 1
                    );
                    TaskRunner.post(
                            cbTask
                    );
                }

                if (aList.size() > 0 || aFailList.size() > 0) {
                    LogUtil.info("OnDelTagsTask", "doTask1,删除成功的别名 = " + aList + " 删除失败的别名= " + aFailList + " 错误码= " + errorCode);
                    if (aList.size() > 0) {
                        PushClientManager clientManager = PushClientManager.getInstance();
                        // The in-memory alias and the stored APP_ALIAS are cleared only when the
                        // current alias is among the deleted ones; deleting another alias leaves
                        // them unchanged.
                        if (aList.contains(clientManager.alias)) {
                            clientManager.alias = null;
                            ((LocalAppStore) configManager.getAppStore()).prefs.remove("APP_ALIAS");
                        }
                    }

                    PushClientManager.getInstance().completeRequest(delTagsCallback.requestId, errorCode);
                    // Kind 1 makes TagAliasCallbackTask deliver this result through onDelAlias.
                    TagAliasCallbackTask cbTask = new TagAliasCallbackTask(this, errorCode, aList,
                            aFailList, requestId, 1);
                    TaskRunner.post(cbTask);
                }
                return;
            case 4:
                NotifyArrivedCommand notificationArriveCallback = (NotifyArrivedCommand) command;
                // Arrival and click commands are only forwarded, with codes 6 and 7.
                TaskRunner.post(new ConfigRequestRunnable(this, notificationArriveCallback, 6, false));
                return;
            case 5:
                NotifyClickedCommand notificationClickCallback = (NotifyClickedCommand) command;
                TaskRunner.post(new ConfigRequestRunnable(this, notificationClickCallback, 7, false));
                return;
            case 6:
                MessageCommand messageCallback = (MessageCommand) command;
                TransmissionMessage message = messageCallback.message;
                // A message in state 0 is acknowledged with a MessageReceivedCommand before its
                // signature is checked, so the acknowledgement is sent even if verification then
                // fails.
                if (message != null && message.state == 0) {
                    MessageReceivedCommand oldReportCallback = new MessageReceivedCommand(String.valueOf(messageCallback.messageId));
                    PushClientManager.getInstance().sendCommand(oldReportCallback);
                }

                PushClientManager.getInstance();
                context = this.context;
                cert = SignatureUtil.getPublicKey(context);
                message = messageCallback.message;
                // A null message gives null sign content. errorCode records the outcome: 1021 for
                // a failed signature, 2807 for a null message that passed verify, and 0 once the
                // app callback has run.
                String signContent = message == null ? null : message.getSignContent();
                boolean isVertifyOK = this.verify(cert, signContent, messageCallback.signature);
                if (!isVertifyOK) {
                    this.errorCode = 1021;
                } else if (message != null) {
                    PushMessageCallback pushCallback = this.callback;
                    // State 1 marks an expired message, which goes to onTransmissionMessageExpired
                    // instead of onTransmissionMessage.
                    if (message.state == 1) {
                        LogUtil.debug("OnMessageTask", "tragetType is Expired msg =" + message.msgId);
                        pushCallback.onTransmissionMessageExpired(message);
                        this.errorCode = 0;
                    } else {
                        LogUtil.debug("OnMessageTask", "tragetType is " + message.targetType + " ; messageId is " + message.msgId);
                        pushCallback.onTransmissionMessage(context, message);
                        this.errorCode = 0;
                    }
                } else {
                    this.errorCode = 2807;
                    LogUtil.error("OnMessageTask", " message is null");
                }
                return;
            default:
                // Every other taskType is treated as a generic CallbackCommand and forwarded with
                // code 8.
                CallbackCommand callbackCommand = (CallbackCommand) command;
                ConfigRequestRunnable cfgTask = new ConfigRequestRunnable(this, callbackCommand, 8, false);
                TaskRunner.post(cfgTask);
                return;
        }
    }
}
