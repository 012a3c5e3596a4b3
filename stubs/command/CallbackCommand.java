/*
 * Stand-in for the push SDK's command.CallbackCommand: any other result the service sends back to the app.
 */
package command;

import core.PushCommand;

public class CallbackCommand extends PushCommand {
    public int resultCode;
    public String requestId;
}
