/*
 * Runnable that picks its work by kind: kind 0 casts target to ConfigUpdater and runs updateConfig
 * on it, and any other kind casts target to TypePair and calls only getClass on it when it is
 * non-null.
 */
package app.dns;

import app.timer.TypePair;

public final class ConfigUpdateTask implements Runnable {

    public final int kind;
    public final Object target;

    public ConfigUpdateTask(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConfigUpdater updater = (ConfigUpdater)this.target;
                updater.updateConfig();
                return;
            }
            default: {
                TypePair pair = (TypePair)this.target;
                if (pair != null) {
                    pair.getClass();
                }

            }
        }
    }
}
