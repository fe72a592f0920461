/*
 * Room DAO implementation that reports which type converters the DAO needs. The list is empty, so
 * FaqDatabase_Impl registers none for FaqDao.
 */
package com.teltario.aihome.aiadvisor.db;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaqDao_Impl implements FaqDao {
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
