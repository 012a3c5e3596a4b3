/*
 * Stand-in for the push SDK's command.NotifyArrivedCommand: a notification message that has arrived.
 */
package command;

import core.PushCommand;

import z0.c_2;

public class NotifyArrivedCommand extends PushCommand {
    public c_2 message;
}
