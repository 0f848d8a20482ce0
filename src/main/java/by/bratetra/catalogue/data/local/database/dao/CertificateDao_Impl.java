/*
 * Stores Certificate objects in the certificates table of a Room database and reads them back. The
 * constructor builds one adapter or shared statement per write operation, each pairing its SQL
 * text with code that binds a Certificate's fields to the statement's placeholders. The public
 * methods then run those adapters inside a database transaction. The converter field is shared by
 * the insert binder, the update binder and getAll, so the image-source value is turned into a
 * stored String on the way in and back into a List<String> on the way out.
 */
package by.bratetra.catalogue.data.local.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import by.bratetra.catalogue.data.local.database.Converter;
import by.bratetra.catalogue.data.models.Certificate;

import java.util.ArrayList;
import java.util.List;

public class CertificateDao_Impl implements CertificateDao {

    /**
     * One Converter instance serves both binders and getAll, so the form in which pageImgSrc is
     * written is the same form that is read back.
     */
    private final Converter converter = new Converter();

    private final RoomDatabase db;
    /**
     * These adapters and the shared statement are created once in the constructor and reused by
     * every call, so their SQL strings are built once per DAO instance.
     */
    private final EntityInsertionAdapter insertionAdapterOfCertificate;
    private final EntityDeletionOrUpdateAdapter deletionAdapterOfCertificate;
    private final EntityDeletionOrUpdateAdapter updateAdapterOfCertificate;
    private final SharedSQLiteStatement preparedStmtOfRemoveAll;

    public CertificateDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapterOfCertificate = new EntityInsertionAdapter<Certificate>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that conflicts with an existing one on a unique
                // constraint replaces it instead of failing the insert. The nine placeholders are
                // filled by bind in the column order listed here.
                return "INSERT OR REPLACE INTO `certificates`(`id`,`pageRegion`,`pageTitle`,`pagePublish`,`pageImgSrc`,`pageThumbnail`,`pageBody`,`pageStyleVersion`,`pageHeaderImg`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Certificate value) {
                // Placeholders are 1-based and follow the column list above. Each nullable String
                // is bound as SQL NULL instead of being passed as null to bindString.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getPageRegion() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPageRegion());
                }
                if (value.getPageTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPageTitle());
                }
                if (value.getPagePublish() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPagePublish());
                }
                // pageImgSrc is not bound directly. It goes through the converter, and the String
                // that comes back is stored in column 5, or NULL if the converter returns null;
                // getAll later turns that column back into a List<String>.
                String _tmp_pageImgSrc;
                _tmp_pageImgSrc = converter.stringToJsonArray(value.getPageImgSrc());
                if (_tmp_pageImgSrc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_pageImgSrc);
                }
                if (value.getPageThumbnail() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPageThumbnail());
                }
                if (value.getPageBody() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageBody());
                }
                if (value.getPageStyleVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPageStyleVersion());
                }
                if (value.getPageHeaderImg() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPageHeaderImg());
                }
            }
        };
        this.deletionAdapterOfCertificate = new EntityDeletionOrUpdateAdapter<Certificate>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the id identifies the row to remove. If the Certificate's id is null, the
                // WHERE clause compares with NULL, which matches no row, so nothing is deleted.
                return "DELETE FROM `certificates` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Certificate value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.updateAdapterOfCertificate = new EntityDeletionOrUpdateAdapter<Certificate>(roomDatabase) {
            @Override
            public String createQuery() {
                // Ten placeholders: nine for the SET list, in the same order as the insert, and a
                // tenth for the WHERE clause. UPDATE OR ABORT stops this statement on a constraint
                // conflict, and a Certificate whose id matches no row updates nothing.
                return "UPDATE OR ABORT `certificates` SET `id` = ?,`pageRegion` = ?,`pageTitle` = ?,`pagePublish` = ?,`pageImgSrc` = ?,`pageThumbnail` = ?,`pageBody` = ?,`pageStyleVersion` = ?,`pageHeaderImg` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Certificate value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getPageRegion() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPageRegion());
                }
                if (value.getPageTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPageTitle());
                }
                if (value.getPagePublish() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPagePublish());
                }
                String _tmp_pageImgSrc;
                _tmp_pageImgSrc = converter.stringToJsonArray(value.getPageImgSrc());
                if (_tmp_pageImgSrc == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_pageImgSrc);
                }
                if (value.getPageThumbnail() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPageThumbnail());
                }
                if (value.getPageBody() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageBody());
                }
                if (value.getPageStyleVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPageStyleVersion());
                }
                if (value.getPageHeaderImg() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getPageHeaderImg());
                }
                // The id is bound a second time for the WHERE clause, so the row is found by the
                // same id that is written back; an update cannot move a row to a different id.
                if (value.getId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getId());
                }
            }
        };
        this.preparedStmtOfRemoveAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every certificate row is deleted.
                return "DELETE FROM certificates";
            }
        };
    }

    @Override
    public void insert(Certificate certificate) {
        // Each write runs in its own transaction. setTransactionSuccessful marks it for commit,
        // and if the adapter throws first, endTransaction in the finally block rolls the change
        // back.
        db.beginTransaction();
        try {
            insertionAdapterOfCertificate.insert(certificate);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void insert(List<? extends Certificate> certificates) {
        db.beginTransaction();
        try {
            // The whole list is written in one transaction, so if any element fails, none of the
            // list's rows are kept.
            insertionAdapterOfCertificate.insert(certificates);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(Certificate certificate) {
        db.beginTransaction();
        try {
            deletionAdapterOfCertificate.handle(certificate);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void update(Certificate certificate) {
        db.beginTransaction();
        try {
            updateAdapterOfCertificate.handle(certificate);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void removeAll() {
        // The statement is taken from the shared holder before the transaction starts and handed
        // back in the finally block after it ends, so it is released for the next removeAll call
        // even when the delete throws.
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
    public List<Certificate> getAll() {
        final String _sql = "SELECT * FROM certificates";
        // The query is acquired with zero bind arguments because it has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. If the table lacks any
            // of these columns, getColumnIndexOrThrow throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPageRegion = _cursor.getColumnIndexOrThrow("pageRegion");
            final int _cursorIndexOfPageTitle = _cursor.getColumnIndexOrThrow("pageTitle");
            final int _cursorIndexOfPagePublish = _cursor.getColumnIndexOrThrow("pagePublish");
            final int _cursorIndexOfPageImgSrc = _cursor.getColumnIndexOrThrow("pageImgSrc");
            final int _cursorIndexOfPageThumbnail = _cursor.getColumnIndexOrThrow("pageThumbnail");
            final int _cursorIndexOfPageBody = _cursor.getColumnIndexOrThrow("pageBody");
            final int _cursorIndexOfPageStyleVersion = _cursor.getColumnIndexOrThrow("pageStyleVersion");
            final int _cursorIndexOfPageHeaderImg = _cursor.getColumnIndexOrThrow("pageHeaderImg");
            // The list is sized to the row count up front; an empty table gives an empty list, not
            // null.
            final List<Certificate> _result = new ArrayList<Certificate>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Certificate _item;
                final String pageId = _cursor.getString(_cursorIndexOfId);
                final String pageRegion = _cursor.getString(_cursorIndexOfPageRegion);
                final String pageTitle = _cursor.getString(_cursorIndexOfPageTitle);
                final String pagePublish = _cursor.getString(_cursorIndexOfPagePublish);
                final String pageImgSrcJson = _cursor.getString(_cursorIndexOfPageImgSrc);
                // The stored String from column 5 goes back through the converter to rebuild the
                // List<String> that the Certificate constructor takes.
                List<String> pageImgSrc = converter.stringFromJsonArray(pageImgSrcJson);
                final String pageThumbnail = _cursor.getString(_cursorIndexOfPageThumbnail);
                final String pageBody = _cursor.getString(_cursorIndexOfPageBody);
                final String pageStyleVersion = _cursor.getString(_cursorIndexOfPageStyleVersion);
                final String pageHeaderImg = _cursor.getString(_cursorIndexOfPageHeaderImg);

                // Constructor arguments follow the table's column order: id, region, title,
                // publish, image sources, thumbnail, body, style version, header image.
                _item = new Certificate(pageId, pageRegion, pageTitle, pagePublish,
                        pageImgSrc, pageThumbnail, pageBody, pageStyleVersion, pageHeaderImg);

                _result.add(_item);
            }
            return _result;
        } finally {
            // This runs even if reading a row throws, so the cursor is closed and the query object
            // is returned to Room's pool in every case.
            _cursor.close();
            _statement.release();
        }
    }
}
