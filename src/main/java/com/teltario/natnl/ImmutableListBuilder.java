/*
 * Copies its arguments, in order, into a new list and wraps it as unmodifiable; any null argument
 * throws NullPointerException before a list is returned.
 */
package com.teltario.natnl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListBuilder {
  public static List<?> toImmutableList(Object... var) {
    List<Object> list = new ArrayList<>(var.length);
    for (Object one : var) {
      list.add(Objects.requireNonNull(one));
    }
    return Collections.unmodifiableList(list);
  }
}
