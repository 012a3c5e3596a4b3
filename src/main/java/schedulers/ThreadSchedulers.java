package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class ThreadSchedulers {
    public static Scheduler background() {
        return Schedulers.io();
    }
}
