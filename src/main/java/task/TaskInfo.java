package task;

/**
 * One stored download record, as NetUtils2.cursorToTaskInfo reads it.
 */
public final class TaskInfo {
    public int flag;
    public String saveName;
    public String savePath;
    public TaskProgress progress;
}
