/*
 * Stand-in for the push SDK's util.ReportUtil: sends a report about one message to the push
 * service.
 */
package util;

import java.util.HashMap;

import command.ReportCommand;
import core.PushClientManager;

public final class ReportUtil {
    private ReportUtil() {
    }

    public static void report(long messageId, long code) {
        ReportCommand command = new ReportCommand(code);
        HashMap<String, String> extras = new HashMap<String, String>();
        extras.put("messageID", String.valueOf(messageId));
        command.extras = extras;
        PushClientManager.getInstance().sendCommand(command);
    }
}
