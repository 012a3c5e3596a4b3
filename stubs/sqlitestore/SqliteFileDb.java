package sqlitestore;

import app.filedb.FileDbEntity;

import com.vivo.vcodeimpl.db.interf.Database;

/**
 * Stand-in for the analytics (vcode) SDK: the file-upload record store on SQLite.
 */
public final class SqliteFileDb implements Database<FileDbEntity> {
    public static final class Holder {
        public static final SqliteFileDb INSTANCE = new SqliteFileDb();
    }
}
