/*
 * Implements the app's Room database with two tables, files and certificates, at schema version
 * 64. createOpenHelper wires a delegate that creates, drops and validates these tables and stamps
 * an identity hash when the database is opened. The invalidation tracker watches both tables and
 * clearAllTables empties them. The DAO getters lazily create one DAO per database instance.
 */
package by.bratetra.catalogue.data.local.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import by.bratetra.catalogue.data.local.database.dao.CertificateDao;
import by.bratetra.catalogue.data.local.database.dao.CertificateDao_Impl;
import by.bratetra.catalogue.data.local.database.dao.FileDao;
import by.bratetra.catalogue.data.local.database.dao.FileDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class DataBase_Impl extends DataBase {
  /**
   * Volatile so the unsynchronized fast path in fileDao sees a fully built DAO published by
   * another thread.
   */
  private volatile FileDao _fileDao;

  private volatile CertificateDao _certificateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 64 is the schema version and matches VERSION_DATABASE in BuildConfig. The two strings after
    // the delegate are the identity hash and the legacy hash, checked against room_master_table on
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(64) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with validateMigration below, or opening
        // a migrated database throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `files` (`oldName` TEXT, `id` INTEGER NOT NULL, `modelType` TEXT NOT NULL, `modelId` INTEGER NOT NULL, `originalName` TEXT NOT NULL, `path` TEXT NOT NULL, `pathThumbnail` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `certificates` (`id` TEXT NOT NULL, `pageRegion` TEXT NOT NULL, `pageTitle` TEXT NOT NULL, `pagePublish` TEXT NOT NULL, `pageImgSrc` TEXT NOT NULL, `pageThumbnail` TEXT NOT NULL, `pageBody` TEXT NOT NULL, `pageStyleVersion` TEXT NOT NULL, `pageHeaderImg` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash must equal the first hash passed to RoomOpenHelper, or the open
        // fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cd5dfc7c5c3887cc8074c62d22af784e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when the schema is rebuilt instead of migrated; only these two tables are
        // dropped, and room_master_table remains.
        _db.execSQL("DROP TABLE IF EXISTS `files`");
        _db.execSQL("DROP TABLE IF EXISTS `certificates`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the database builder and is null when none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker set up before user callbacks
        // run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Describes the expected files table, giving each column its name, SQL type, not-null flag
        // and primary key position. Only id has position 1, and oldName is the only nullable
        // column.
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(8);
        _columnsFiles.put("oldName", new TableInfo.Column("oldName", "TEXT", false, 0));
        _columnsFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFiles.put("modelType", new TableInfo.Column("modelType", "TEXT", true, 0));
        _columnsFiles.put("modelId", new TableInfo.Column("modelId", "INTEGER", true, 0));
        _columnsFiles.put("originalName", new TableInfo.Column("originalName", "TEXT", true, 0));
        _columnsFiles.put("path", new TableInfo.Column("path", "TEXT", true, 0));
        _columnsFiles.put("pathThumbnail", new TableInfo.Column("pathThumbnail", "TEXT", true, 0));
        _columnsFiles.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        // Reads the actual schema from the database. Any difference, such as a missing column or
        // changed nullability, throws and stops the open.
        final TableInfo _existingFiles = TableInfo.read(_db, "files");
        if (! _infoFiles.equals(_existingFiles)) {
          throw new IllegalStateException("Migration didn't properly handle files(by.bratetra.catalogue.data.models.File).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        // Same check for certificates, whose primary key is the text column id and whose nine
        // columns are all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCertificates = new HashMap<String, TableInfo.Column>(9);
        _columnsCertificates.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCertificates.put("pageRegion", new TableInfo.Column("pageRegion", "TEXT", true, 0));
        _columnsCertificates.put("pageTitle", new TableInfo.Column("pageTitle", "TEXT", true, 0));
        _columnsCertificates.put("pagePublish", new TableInfo.Column("pagePublish", "TEXT", true, 0));
        _columnsCertificates.put("pageImgSrc", new TableInfo.Column("pageImgSrc", "TEXT", true, 0));
        _columnsCertificates.put("pageThumbnail", new TableInfo.Column("pageThumbnail", "TEXT", true, 0));
        _columnsCertificates.put("pageBody", new TableInfo.Column("pageBody", "TEXT", true, 0));
        _columnsCertificates.put("pageStyleVersion", new TableInfo.Column("pageStyleVersion", "TEXT", true, 0));
        _columnsCertificates.put("pageHeaderImg", new TableInfo.Column("pageHeaderImg", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCertificates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCertificates = new TableInfo("certificates", _columnsCertificates, _foreignKeysCertificates, _indicesCertificates);
        final TableInfo _existingCertificates = TableInfo.read(_db, "certificates");
        if (! _infoCertificates.equals(_existingCertificates)) {
          throw new IllegalStateException("Migration didn't properly handle certificates(by.bratetra.catalogue.data.models.Certificate).\n"
                  + " Expected:\n" + _infoCertificates + "\n"
                  + " Found:\n" + _existingCertificates);
        }
      }
    }, "cd5dfc7c5c3887cc8074c62d22af784e", "ef587f0cac18569a5c1618400cc65d72");
    // Builds the platform open helper with the configured file name and the callback above, using
    // the helper factory from the Room configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to either table notify observers registered on that table name.
    return new InvalidationTracker(this, "files","certificates");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure leaves both tables unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `files`");
      _db.execSQL("DELETE FROM `certificates`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally after the transaction ends, where a full WAL checkpoint folds pending
      // changes into the main file. VACUUM is skipped while an outer transaction is still open,
      // because SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileDao fileDao() {
    // Double-checked locking: the fast path avoids the lock, and the second null check inside it
    // stops two threads from each creating a DAO.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  @Override
  public CertificateDao certificateDao() {
    // Same lazy creation as fileDao, also locking on this database instance.
    if (_certificateDao != null) {
      return _certificateDao;
    } else {
      synchronized(this) {
        if(_certificateDao == null) {
          _certificateDao = new CertificateDao_Impl(this);
        }
        return _certificateDao;
      }
    }
  }
}
