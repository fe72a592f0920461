/*
 * Room database implementation that creates, validates and tracks the single faq_table. When the
 * database opens, Room uses the delegate from createOpenDelegate. createAllTables runs for a fresh
 * file, onValidateSchema compares the live table with the expected columns, and onOpen starts the
 * invalidation tracker that createInvalidationTracker set up for faq_table. The identity hash
 * written into room_master_table is what Room compares with the delegate's hash to detect a schema
 * change made without a version bump.
 */
package com.teltario.aihome.aiadvisor.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaqDatabase_Impl extends FaqDatabase {
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because the database declares no auto-migrations.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The map is keyed by DAO class; FaqDao needs no converters, so its entry is an empty list.
    _typeConvertersMap.put(FaqDao.class, FaqDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument is the schema version 1 from @Database. The two strings are schema
    // identity hashes that Room checks against the value stored in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "b0cfd90756e6a9e3a6519944557b7a86", "4e04e5159e093437698b98a5af4a8a40") {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // id is an autoincrementing, non-null key. question, answer and question_vector are
        // nullable TEXT, so the vector is stored as text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `faq_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `question` TEXT, `answer` TEXT, `question_vector` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 holds the identity hash, and INSERT OR REPLACE keeps only one such
        // row across repeated creation.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b0cfd90756e6a9e3a6519944557b7a86')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only faq_table is dropped; room_master_table stays in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `faq_table`");
      }

      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // This must run on every open so that change notifications for faq_table reach observers.
        FaqDatabase_Impl.this.internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
        // Room's standard cleanup of full-text-search sync triggers; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Expected shape of faq_table. Each Column gives the name, SQL type, not-null flag,
        // primary-key position (1 for id, 0 otherwise), default value, and how it was created.
        final Map<String, TableInfo.Column> _columnsFaqTable = new HashMap<String, TableInfo.Column>(4);
        _columnsFaqTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFaqTable.put("question", new TableInfo.Column("question", "TEXT", false, 0, null, 1));
        _columnsFaqTable.put("answer", new TableInfo.Column("answer", "TEXT", false, 0, null, 1));
        _columnsFaqTable.put("question_vector", new TableInfo.Column("question_vector", "TEXT", false, 0, null, 1));
        final Set<TableInfo.ForeignKey> _foreignKeysFaqTable = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFaqTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaqTable = new TableInfo("faq_table", _columnsFaqTable, _foreignKeysFaqTable, _indicesFaqTable);
        // Reads the live table's columns, foreign keys and indices from the open connection.
        final TableInfo _existingFaqTable = TableInfo.read(connection, "faq_table");
        // Any difference, such as a missing question_vector column or a nullable id, fails
        // validation. The message then prints both the expected and found shapes.
        if (!_infoFaqTable.equals(_existingFaqTable)) {
          return new RoomOpenDelegate.ValidationResult(false, "faq_table(com.teltario.aihome.aiadvisor.db.Faq).\n"
                  + " Expected:\n" + _infoFaqTable + "\n"
                  + " Found:\n" + _existingFaqTable);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  public void clearAllTables() {
    // The false argument means the schema has no foreign keys, and faq_table is the only table
    // emptied.
    super.performClear(false, "faq_table");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches only faq_table itself.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(FaqDatabase_Impl.this, _shadowTablesMap, _viewTables, "faq_table");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Empty because there are no auto-migrations for Room to run.
    return new ArrayList<Migration>();
  }
}
