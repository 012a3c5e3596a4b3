/*
 * Stand-in for the push SDK's command.ReportCommand: a report the app's SDK sends to the push
 * service, a code (for example 1021 bad signature, 1031 notification taken back) and its extras.
 */
package command;

import java.util.HashMap;

import core.PushCommand;

public class ReportCommand extends PushCommand {
    public final long code;
    public HashMap<String, String> extras;

    public ReportCommand(long code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "report " + code + " " + extras;
    }
}
