package com.vivo.vcodeimpl.db.interf;

/**
 * Stand-in for the analytics (vcode) SDK: a store of records of one type.
 */
public interface Database<T extends DbEntity> {
}
