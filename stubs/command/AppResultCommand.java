/*
 * Stand-in for the push SDK's command.AppResultCommand: the result of a bind (turn on) or unbind (turn off) request.
 */
package command;

import core.PushCommand;

public class AppResultCommand extends PushCommand {
    public int resultCode;
    public String requestId;
    public String clientToken;
}
