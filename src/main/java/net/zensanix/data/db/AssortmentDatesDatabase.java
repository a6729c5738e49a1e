/*
 * Keeps one row per assortment, with its last_modified and etag text, in the assortment_dates
 * table of the database named ExtraData. The schema version comes from DatabaseHelperBase.
 * clearAssortmentDates opens its own helper, deletes every row and closes the database again.
 */
package net.zensanix.data.db;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteDatabase;

public final class AssortmentDatesDatabase extends DatabaseHelperBase {
 public AssortmentDatesDatabase(Context context) {
  super(context, "ExtraData");
 }

 public static void clearAssortmentDates(Context context) {
  SQLiteDatabase writableDatabase = new AssortmentDatesDatabase(context).getWritableDatabase();
  writableDatabase.execSQL("DELETE FROM assortment_dates");
  writableDatabase.close();
 }

 @Override
 public final void onCreate(SQLiteDatabase sQLiteDatabase) {
  sQLiteDatabase.execSQL("CREATE TABLE assortment_dates (assortment TEXT PRIMARY KEY,last_modified TEXT,etag TEXT)");
 }

 @Override
 public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
  // Steps one version at a time from the old one to the new one. Upgrading from version 1 adds the
  // etag column, so an upgraded table matches what onCreate builds at version 2.
  while (i < i2) {
   switch (i) {
    case 1:
     for (String statement : new String[]{"ALTER TABLE assortment_dates ADD COLUMN etag TEXT"}) {
      sQLiteDatabase.execSQL(statement);
     }
     break;
   }
   i++;
  }
 }
}
