package cipherstore;

import app.filedb.FileDbEntity;

import com.vivo.vcodeimpl.db.interf.Database;

/**
 * Stand-in for the analytics (vcode) SDK: the file-upload record store on SQLCipher.
 */
public final class CipherFileDb implements Database<FileDbEntity> {
    public static final class Holder {
        public static final CipherFileDb INSTANCE = new CipherFileDb();
    }
}
