package com.vivo.vcodeimpl.db.interf;

/**
 * Stand-in for the analytics (vcode) SDK: the base of its stored records.
 */
public abstract class DbEntity {
    public long id;
    public String rid;
    public String moduleId;
    public String eventId;
    public long eventTime;

    public abstract String getType();
}
