/*
 * Immutable pair of a percent and a type code. Equality, hashing and text all use both fields, so
 * two beans holding the same two numbers are equal and hash alike.
 */
package com.vivo.familycare.widget.bean;

public final class ProgressBean {

    private final int percent;

    private final int type;

    public ProgressBean(int percent, int type) {
        this.percent = percent;
        this.type = type;
    }

    public final int getPercent() {
        return this.percent;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so percent 50 and type 2 hash to 50 * 31 + 2
        // = 1552.
        int percentHash = Integer.hashCode(this.percent);
        return (percentHash * 31 + Integer.hashCode(this.type));
    }

    @Override
    public String toString() {
        return "ProgressBean(percent=" + this.percent + ", type=" + this.type + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof ProgressBean)) {
            return false;
        } else {
            ProgressBean bean = (ProgressBean) o;
            if (this.percent != bean.percent) {
                return false;
            } else
                return this.type == bean.type;
        }
    }
}
