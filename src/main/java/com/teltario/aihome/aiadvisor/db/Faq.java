/*
 * Room entity class whose rows are stored in the faq_table table.
 */
package com.teltario.aihome.aiadvisor.db;

import androidx.room.Entity;

@Entity(tableName = "faq_table")
public class Faq {
}
