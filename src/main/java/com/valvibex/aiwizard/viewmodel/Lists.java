/*
 * Returns a raw List of the two arguments, in order, built by
 * ImmutableListBuilder.toImmutableList.
 */
package com.valvibex.aiwizard.viewmodel;

import com.teltario.natnl.ImmutableListBuilder;

import java.util.List;

public abstract class Lists {
    public static List listOf(Object el1, Object el2) {
        return ImmutableListBuilder.toImmutableList(new Object[] {el1, el2});
    }
}
