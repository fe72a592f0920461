/*
 * Immutable value pairing a zone string with a label string. The constructor turns null into the
 * empty string, so getters never return null and equality, hashing and text form work on non-null
 * fields. For example, new OutdoorModeRecord(null, "x") equals new OutdoorModeRecord("", "x") and
 * gives the same hash code.
 */
package com.teltario.engine.record;

import util.ObjectHasher;
import util.RecordFormatter;

import java.util.Objects;

import app.base.BaseHolder;

public final class OutdoorModeRecord extends BaseHolder {

    // region Fields
    private final String zone;
    private final String label;
    // endregion

    // region Methods
    private boolean matchesRecord(Object object) {
        // Objects.equals would also accept nulls, but after the constructor neither field can be
        // null.
        return object instanceof OutdoorModeRecord outdoorModeRecord
                && Objects.equals(this.zone, outdoorModeRecord.zone)
                && Objects.equals(this.label, outdoorModeRecord.label);
    }

    private Object[] toValues() {
        return new Object[]{this.zone, this.label};
    }


    // region Constructors
    public OutdoorModeRecord(String zone, String label) {
        // Normalizing here, before the final fields are set, is what lets equals and hashCode
        // treat a missing value and an empty one as the same record.
        if (label == null) label = "";
        if (zone == null) zone = "";
        this.zone = zone;
        this.label = label;
    }
    // endregion

    // region Getters
    public String getZone() {
        return this.zone;
    }

    public String getLabel() {
        return this.label;
    }
    // endregion

    @Override
    public final boolean equals(Object o) {
        return matchesRecord(o);
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, keeping hash codes consistent with equality.
        return ObjectHasher.hash(this.zone, this.label);
    }

    @Override
    public final String toString() {
        return RecordFormatter.format(toValues(), OutdoorModeRecord.class,"a;b");
    }
    // endregion
}
