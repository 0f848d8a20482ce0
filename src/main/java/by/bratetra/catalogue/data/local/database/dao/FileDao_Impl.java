/*
 * Stores File records in the files table of a Room database and reads them back. The constructor
 * prepares one adapter or shared statement per write, each pairing SQL text with code that binds a
 * File's fields to placeholders. Every public write method runs one of them inside its own
 * transaction. Besides whole-entity insert, update and delete, the class can delete a single row
 * by a bare id or clear the table, and getAll rebuilds File objects from every row.
 */
package by.bratetra.catalogue.data.local.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import by.bratetra.catalogue.data.models.File;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FileDao_Impl implements FileDao {

    private final RoomDatabase db;
    /**
     * These are created once in the constructor and reused across calls. The two
     * SharedSQLiteStatement fields hand out a statement for each call through acquire and release.
     */
    private final EntityInsertionAdapter insertionAdapterOfFile;
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfFile;
    private final EntityDeletionOrUpdateAdapter updateAdapterOfFile;
    private final SharedSQLiteStatement preparedStmtOfDeleteById;
    private final SharedSQLiteStatement preparedStmtOfRemoveAll;

    public FileDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapterOfFile = new EntityInsertionAdapter<File>(roomDatabase) {
            @Override
            public String createQuery() {
                // Eight columns, with oldName first. INSERT OR REPLACE replaces a row that
                // conflicts on a unique constraint instead of failing the insert.
                return "INSERT OR REPLACE INTO `files`(`oldName`,`id`,`modelType`,`modelId`,`originalName`,`path`,`pathThumbnail`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, File value) {
                if (value.getOldName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getOldName());
                }
                // id, modelId and createdAt are bound as numbers with no null branch. The String
                // fields, by contrast, are bound as SQL NULL when they are null.
                stmt.bindLong(2, value.getId());
                if (value.getModelType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getModelType());
                }
                stmt.bindLong(4, value.getModelId());
                if (value.getOriginalName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriginalName());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPath());
                }
                if (value.getPathThumbnail() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPathThumbnail());
                }
                stmt.bindLong(8, value.getCreatedAt());
            }
        };
        this.deletionAdapterOfFile = new EntityDeletionOrUpdateAdapter<File>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `files` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, File value) {
                // Only the id is bound, so delete removes the row whose id equals this File's id,
                // whatever its other fields hold.
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapterOfFile = new EntityDeletionOrUpdateAdapter<File>(roomDatabase) {
            @Override
            public String createQuery() {
                // Nine placeholders: eight for the SET list, in insert order, and a ninth for the
                // WHERE id.
                return "UPDATE OR ABORT `files` SET `oldName` = ?,`id` = ?,`modelType` = ?,`modelId` = ?,`originalName` = ?,`path` = ?,`pathThumbnail` = ?,`createdAt` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, File value) {
                if (value.getOldName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getOldName());
                }
                stmt.bindLong(2, value.getId());
                if (value.getModelType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getModelType());
                }
                stmt.bindLong(4, value.getModelId());
                if (value.getOriginalName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriginalName());
                }
                if (value.getPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPath());
                }
                if (value.getPathThumbnail() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPathThumbnail());
                }
                stmt.bindLong(8, value.getCreatedAt());
                // The ninth placeholder repeats the id, so the row is found by the same id it is
                // given, and no row changes if no id matches.
                stmt.bindLong(9, value.getId());
            }
        };
        // Unlike delete, this removes a row by id alone and needs no File object.
        this.preparedStmtOfDeleteById = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM files WHERE id = ?";
            }
        };
        this.preparedStmtOfRemoveAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM files";
            }
        };
    }

    @Override
    public void insert(File file) {
        db.beginTransaction();
        try {
            insertionAdapterOfFile.insert(file);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insert(List<? extends File> files) {
        db.beginTransaction();
        try {
            insertionAdapterOfFile.insert(files);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(File file) {
        db.beginTransaction();
        try {
            deletionAdapterOfFile.handle(file);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(File file) {
        db.beginTransaction();
        try {
            updateAdapterOfFile.handle(file);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteById(int id) {
        final SupportSQLiteStatement stmt = preparedStmtOfDeleteById.acquire();
        db.beginTransaction();
        try {
            // The statement is shared, so each call binds its own id to the single placeholder
            // before executing.
            int _argIndex = 1;
            stmt.bindLong(_argIndex, id);
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            // The transaction ends before the statement is released, so the statement stays held
            // for the whole transaction. Releasing it in finally frees it even if the delete
            // throws.
            db.endTransaction();
            preparedStmtOfDeleteById.release(stmt);
        }
    }

    @Override
    public void removeAll() {
        // Same acquire, transaction and release sequence as deleteById, with nothing to bind. The
        // DELETE has no WHERE clause, so every file row is removed.
        final SupportSQLiteStatement stmt = preparedStmtOfRemoveAll.acquire();
        db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfRemoveAll.release(stmt);
        }
    }

    @Override
    public List<File> getAll() {
        final String _sql = "SELECT * FROM files";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = db.query(_statement);
        try {
            // All column indexes are resolved once, before the loop. A missing column makes
            // getColumnIndexOrThrow throw before any row is read.
            final int _cursorIndexOfOldName = _cursor.getColumnIndexOrThrow("oldName");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfModelType = _cursor.getColumnIndexOrThrow("modelType");
            final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
            final int _cursorIndexOfOriginalName = _cursor.getColumnIndexOrThrow("originalName");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfPathThumbnail = _cursor.getColumnIndexOrThrow("pathThumbnail");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
            final List<File> _result = new ArrayList<File>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final File _item;
                // Each row's values are read through the cached indexes. An empty table skips the
                // loop and returns an empty list.
                final int id = _cursor.getInt(_cursorIndexOfId);
                final String modelType = _cursor.getString(_cursorIndexOfModelType);
                final int modelId = _cursor.getInt(_cursorIndexOfModelId);
                final String originalName = _cursor.getString(_cursorIndexOfOriginalName);
                final String path = _cursor.getString(_cursorIndexOfPath);
                final String pathThumbnail = _cursor.getString(_cursorIndexOfPathThumbnail);
                final int createdAt = _cursor.getInt(_cursorIndexOfCreatedAt);
                // The File constructor takes every column except oldName, so oldName is read
                // afterwards and applied through setOldName before the item is added.
                _item = new File(id, modelType, modelId, originalName, path, pathThumbnail, createdAt);
                final String oldName;
                oldName = _cursor.getString(_cursorIndexOfOldName);
                _item.setOldName(oldName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both happen in finally, so they
            // are done even if building an item throws.
            _cursor.close();
            _statement.release();
        }
    }
}
