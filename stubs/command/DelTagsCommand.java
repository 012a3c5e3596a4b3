/*
 * Stand-in for the push SDK's command.DelTagsCommand: the result of deleting tags and aliases (entries prefixed tag/ and ali/).
 */
package command;

import java.util.List;

import core.PushCommand;

public class DelTagsCommand extends PushCommand {
    public int resultCode;
    public String requestId;
    public List<String> successItems;
    public List<String> failedItems;
}
