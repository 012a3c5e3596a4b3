/*
 * Stand-in for the push SDK's command.MessageReceivedCommand: the receipt the app's SDK sends to
 * the push service for a message that asks for one.
 */
package command;

import core.PushCommand;

public class MessageReceivedCommand extends PushCommand {
    public final String messageId;

    public MessageReceivedCommand(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "received " + messageId;
    }
}
