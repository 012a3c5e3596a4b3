/*
 * Stand-in for the push SDK's command.UndoMsgCommand: the service's order to take back a shown notification, signed over the id.
 */
package command;

import core.PushCommand;

public class UndoMsgCommand extends PushCommand {
    public long undoMsgId;
    public long messageId;
    public String signature;
}
