/*
 * Wraps one object in a one-element list through ImmutableListBuilder.toImmutableList.
 */
package com.valvibex.aiwizard.newble;

import com.teltario.natnl.ImmutableListBuilder;

import java.util.List;

public abstract class ObjectListHelper {
    public static List wrapAsList(Object element) {
        return ImmutableListBuilder.toImmutableList(new Object[]{element});
    }
}
