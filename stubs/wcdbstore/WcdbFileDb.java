package wcdbstore;

import app.filedb.FileDbEntity;

import com.vivo.vcodeimpl.db.interf.Database;

/**
 * Stand-in for the analytics (vcode) SDK: the file-upload record store on WCDB.
 */
public final class WcdbFileDb implements Database<FileDbEntity> {
    public static final class Holder {
        public static final WcdbFileDb INSTANCE = new WcdbFileDb();
    }
}
