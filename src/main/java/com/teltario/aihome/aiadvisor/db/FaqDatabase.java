/*
 * Room database declaration at schema version 1, with Faq as its single entity and no schema file
 * exported.
 */
package com.teltario.aihome.aiadvisor.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Faq.class}, version = 1, exportSchema = false)
public abstract class FaqDatabase extends RoomDatabase {
}
