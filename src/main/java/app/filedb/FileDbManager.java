/*
 * Supplies the database that backs file-upload rows through a lazily created holder singleton.
 * createDatabase picks the storage engine from DbSupport flags in a fixed priority: the WCDB store
 * if enabled, else the SQLCipher store, else plain SQLite. Each store is returned as its own
 * holder singleton.
 */
package app.filedb;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.Database;
import com.vivo.vcodeimpl.db.interf.DbManager;
import com.vivo.vcodeimpl.db.interf.DbSupport;

import cipherstore.CipherFileDb;
import sqlitestore.SqliteFileDb;
import wcdbstore.WcdbFileDb;

/**
 * 文件上报数据库管理类
 *
 */
public final class FileDbManager extends DbManager<FileDbEntity> {

    public static final String TAG = RuleUtil.genTag(FileDbManager.class);

    public static final class Holder {
        public static final FileDbManager INSTANCE = new FileDbManager();

    }

    @Override
    public final Database<FileDbEntity> createDatabase() {
        LogUtil.d(TAG, "start init file db");
        // The WCDB flag is checked first, so when both flags are set the SQLCipher store is not
        // chosen.
        if (DbSupport.isWcdbEnabled()) {
            LogUtil.d(TAG, "start init file wcdb db!");
            return WcdbFileDb.Holder.INSTANCE;
        } else if (DbSupport.isSqlcipherEnabled()) {
            LogUtil.d(TAG, "start init file sqlcipher db!");
            return CipherFileDb.Holder.INSTANCE;
        }
        LogUtil.d(TAG, "start init file sqlite db!");
        return SqliteFileDb.Holder.INSTANCE;
    }
}
