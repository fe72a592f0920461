/*
 * Immutable value holding two ints, a schedule type and a schedule value. Equality, hashing and
 * text form all come from the same two fields, so two records built with equal ints are
 * interchangeable as map keys or set members.
 */
package com.teltario.engine.record;

import util.IntHasher;
import util.RecordFormatter;

import app.base.BaseHolder;

public final class EnergySavingSchedTypeRecord extends BaseHolder {

    // region Fields
    private final int schedType;
    private final int schedValue;
    // endregion

    // region Methods
    private boolean matchesRecord(Object object) {
        // Pattern-matching instanceof makes null or any other type unequal without a separate
        // check; both ints must match.
        return object instanceof EnergySavingSchedTypeRecord energySavingSchedTypeRecord
                && this.schedType == energySavingSchedTypeRecord.schedType
                && this.schedValue == energySavingSchedTypeRecord.schedValue;
    }

    private Object[] toValues() {
        return new Object[]{this.schedType, this.schedValue};
    }


    // region Constructors
    public EnergySavingSchedTypeRecord(int schedType, int schedValue) {
        this.schedType = schedType;
        this.schedValue = schedValue;
    }
    // endregion

    // region Getters
    public int getSchedType() {
        return this.schedType;
    }

    public int getSchedValue() {
        return this.schedValue;
    }
    // endregion

    @Override
    public final boolean equals(Object o) {
        return matchesRecord(o);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields equals compares, so equal records always give equal hash
        // codes.
        return IntHasher.hash(this.schedType, this.schedValue);
    }

    @Override
    public final String toString() {
        // Formats the values from toValues together with the class and the format string, so the
        // text follows the field order type, then value.
        return RecordFormatter.format(toValues(), EnergySavingSchedTypeRecord.class,"a;b");
    }
    // endregion
}
