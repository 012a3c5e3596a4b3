package app.download;

import task.TaskProgress;

/**
 * One status event of a download: flag 9990 none, 9992 in progress, 9994 done, 9995 failed.
 */
public final class Results {
    public int flag;
    public String url;
    public String file;
    public Throwable error;
    public TaskProgress progress;

    public static Results create(int flag, String url, String file, Throwable error, TaskProgress progress) {
        Results results = new Results();
        results.flag = flag;
        results.url = url;
        results.file = file;
        results.error = error;
        results.progress = progress;
        return results;
    }
}
