/*
 * Stand-in for the push SDK's command.MessageCommand: a transparent message and the service's signature over its sign content.
 */
package command;

import core.PushCommand;

import model.TransmissionMessage;

public class MessageCommand extends PushCommand {
    public TransmissionMessage message;
    public long messageId;
    public String signature;
}
