/*
 * Room data-access interface for the FAQ database, declaring no queries.
 */
package com.teltario.aihome.aiadvisor.db;

import androidx.room.Dao;

@Dao
public interface FaqDao {
}
