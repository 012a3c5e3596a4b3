/*
 * Singleton that implements DataCollectKey.SingleID and DataCollectKey.ParamKey and adds no
 * members of its own; the nested Config is also a bare singleton.
 */
package com.vivo.familycare.widget.dataReport.version;

import com.vivo.common.dataReport.version.DataCollectKey;

public final class DataCollector implements DataCollectKey.SingleID, DataCollectKey.ParamKey {
    public static final DataCollector INSTANCE = new DataCollector();

    private DataCollector() {
    }

    public static final class Config {
        public static final Config INSTANCE = new Config();

        private Config() {
        }
    }
}
