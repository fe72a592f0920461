/*
 * Builds a four-element unmodifiable list through ImmutableListBuilder, so null elements are
 * rejected.
 */
package com.teltario.natnl;

import java.util.List;

public abstract class ImmutableListFactory {
  public static List<?> of(Object e1, Object e2, Object e3, Object e4) {
    return ImmutableListBuilder.toImmutableList(e1, e2, e3, e4);
  }
}
