package com.vivo.vcodeimpl.db.interf;

/**
 * Stand-in for the analytics (vcode) SDK: a manager of records of one type over the store it creates.
 */
public abstract class DbManager<T extends DbEntity> {
    public abstract Database<T> createDatabase();
}
