/*
 * Stand-in for the push SDK's command.NotifyClickedCommand: a notification message that the user clicked.
 */
package command;

import core.PushCommand;

import z0.c_2;

public class NotifyClickedCommand extends PushCommand {
    public c_2 message;
}
