/*
 * SQLite helper for partycly.db. onCreate builds every table and fills them from the themes.json
 * asset, and the public methods are thin queries and writes over those tables. Reads return open
 * cursors that the caller must close. Writes go through replaceOrThrow, so a row with an existing
 * primary key is replaced instead of duplicated. Theme downloads are keyed by theme row id and
 * particle downloads by particle id; the URL checks tell whether a stored download came from the
 * same source URL.
 */
package com.pelrevan.partycly.master.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The app's tables: the theme catalogue, loaded from assets when the database is created, the
 * particle catalogue as last fetched, what has been downloaded, the current theme and the grid
 * positions already animated.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String CATALOGUE = "themes.json";
    private final Context context;

    public DatabaseManager(Context context) {
        // Version 1 with an empty onUpgrade, so the schema and catalogue are built only when the
        // database file is first created.
        super(context, "partycly.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category (Id INTEGER PRIMARY KEY, Cat_Name TEXT)");
        db.execSQL("CREATE TABLE theme (Id INTEGER PRIMARY KEY, Cat_Id INTEGER, Theme_Name TEXT, Thumnail_Big TEXT,"
                + " Thumnail_Small TEXT, SoundFile TEXT, sound_size TEXT, GameobjectName TEXT, Theme_Id INTEGER,"
                + " counter INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE theme_download (id INTEGER PRIMARY KEY, image TEXT, sound TEXT, name TEXT,"
                + " gameobject TEXT, image_url TEXT, sound_url TEXT)");
        // This table has no primary key; setcurrenttheme keeps it to one row by deleting before
        // inserting.
        db.execSQL("CREATE TABLE current_theme (id INTEGER, image TEXT, sound TEXT, name TEXT, gameobject TEXT,"
                + " theme_id INTEGER)");
        db.execSQL("CREATE TABLE particle_category (category_id INTEGER PRIMARY KEY, category_name TEXT, icon_url TEXT)");
        db.execSQL("CREATE TABLE particle (id INTEGER PRIMARY KEY, category_id INTEGER, theme_name TEXT,"
                + " prefab_name TEXT, theme_url TEXT, thumb_url TEXT, particle_url TEXT)");
        db.execSQL("CREATE TABLE particle_download (id INTEGER PRIMARY KEY, category_id INTEGER, particle TEXT,"
                + " thumb TEXT, theme_name TEXT, prefab_name TEXT, thumb_url TEXT, particle_url TEXT)");
        // Holds one row per grid position already animated.
        db.execSQL("CREATE TABLE anims (position INTEGER PRIMARY KEY)");
        // The catalogue names each table with its rows, each row a column-to-value object.
        try (Scanner scanner = new Scanner(context.getAssets().open(CATALOGUE), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // asset as one token.
            JSONObject catalogue = new JSONObject(scanner.useDelimiter("\\A").next());
            // Every top-level key must name an existing table and every row key one of its
            // columns, or insertOrThrow throws.
            for (Iterator<String> tables = catalogue.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONArray rows = catalogue.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext(); ) {
                        String column = columns.next();
                        // Every value is stored as its string form; SQLite's column affinity turns
                        // numeric text back into numbers in INTEGER columns.
                        values.put(column, row.getString(column));
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
        } catch (IOException | JSONException e) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so this throw rolls back the
            // tables and creation runs again on the next open.
            throw new IllegalStateException("Cannot load " + CATALOGUE, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private Cursor query(String sql, Object... args) {
        // Arguments are bound as text through String.valueOf, so the int 5 becomes "5" and a null
        // argument becomes "null".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return getReadableDatabase().rawQuery(sql, values);
    }

    private boolean exists(String sql, Object... args) {
        Cursor cursor = query(sql, args);
        // Only whether a first row exists matters, and the cursor is closed here.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /** Inserts a row, replacing one with the same key; values go in the order of the columns. */
    private void replace(String table, String columns, Object... values) {
        ContentValues row = new ContentValues();
        // Column names must be comma-separated without spaces, with at least as many values;
        // "id,image" with 7 and "a.png" gives id "7" and image "a.png".
        String[] names = columns.split(",");
        for (int i = 0; i < names.length; i++) {
            row.put(names[i], String.valueOf(values[i]));
        }
        // A row that conflicts on a key is deleted, and the new row is inserted in its place.
        getWritableDatabase().replaceOrThrow(table, null, row);
    }

    public Cursor featchCatagarytable() {
        // Returned in Id order, the order HomeActivity builds its tabs in.
        return query("SELECT * FROM category ORDER BY Id");
    }

    public Cursor featchThemetable(int catId) {
        return query("SELECT * FROM theme WHERE Cat_Id = ? ORDER BY Id", catId);
    }

    public void updatethemecounter(int id, int counter) {
        ContentValues values = new ContentValues();
        values.put("counter", counter);
        // Matches by theme Id; an unknown id updates no row.
        getWritableDatabase().update("theme", values, "Id = ?", new String[]{String.valueOf(id)});
    }

    public void insertdownload(int id, String image, String sound, String name, String gameobject, String imageUrl, String soundUrl) {
        replace("theme_download", "id,image,sound,name,gameobject,image_url,sound_url", id, image, sound, name, gameobject, imageUrl, soundUrl);
    }

    public boolean checktheme(int id) {
        return exists("SELECT id FROM theme_download WHERE id = ?", id);
    }

    /** Columns: id, image path, sound path, name, game object name. */
    public Cursor getdownloads(int id) {
        return query("SELECT id, image, sound, name, gameobject FROM theme_download WHERE id = ?", id);
    }

    public boolean checkthemeimageurl(int id, String url) {
        // True only when a download exists for the id and came from this exact image URL, so a
        // changed URL reads as not downloaded.
        return exists("SELECT id FROM theme_download WHERE id = ? AND image_url = ?", id, url);
    }

    public boolean checkthemesongurl(int id, String url) {
        return exists("SELECT id FROM theme_download WHERE id = ? AND sound_url = ?", id, url);
    }

    /** The current theme is the one row of current_theme. */
    public void setcurrenttheme(int id, String image, String sound, String name, String gameobject, int themeId) {
        // Emptying the table first keeps the current theme to a single row.
        getWritableDatabase().delete("current_theme", null, null);
        replace("current_theme", "id,image,sound,name,gameobject,theme_id", id, image, sound, name, gameobject, themeId);
    }

    public Cursor getcurrenttheme() {
        return query("SELECT * FROM current_theme");
    }

    public Cursor featchparticleCatagarytable() {
        return query("SELECT * FROM particle_category");
    }

    public Cursor featchParticletable(int catId) {
        return query("SELECT * FROM particle WHERE category_id = ?", catId);
    }

    public Cursor getparticleCategorybyid(int catId) {
        return query("SELECT * FROM particle_category WHERE category_id = ?", catId);
    }

    /**
     * Clears only the category catalogue; particle_download rows stay, so downloads survive a
     * catalogue refresh.
     */
    public void removeparticlecatagorytable() {
        getWritableDatabase().delete("particle_category", null, null);
    }

    /**
     * Clears only the particle catalogue; downloaded particles in particle_download are kept.
     */
    public void removeparticletable() {
        getWritableDatabase().delete("particle", null, null);
    }

    public void insertParticlecatagorytable(int id, String name, String iconUrl) {
        replace("particle_category", "category_id,category_name,icon_url", id, name, iconUrl);
    }

    public void insertparticle(int id, int catId, String name, String prefab, String themeUrl, String thumbUrl, String particleUrl) {
        replace("particle", "id,category_id,theme_name,prefab_name,theme_url,thumb_url,particle_url", id, catId, name, prefab, themeUrl, thumbUrl, particleUrl);
    }

    public void insertparticledownload(int id, int catId, String particle, String thumb, String name, String prefab, String thumbUrl, String particleUrl) {
        replace("particle_download", "id,category_id,particle,thumb,theme_name,prefab_name,thumb_url,particle_url", id, catId, particle, thumb, name, prefab, thumbUrl, particleUrl);
    }

    public boolean checkparticle(int id) {
        return exists("SELECT id FROM particle_download WHERE id = ?", id);
    }

    public Cursor getparticledownloads(int id) {
        // Returns only the id and the two stored paths, while getparticlebyid returns the whole
        // row.
        return query("SELECT id, particle, thumb FROM particle_download WHERE id = ?", id);
    }

    public Cursor getparticlebyid(int id) {
        return query("SELECT * FROM particle_download WHERE id = ?", id);
    }

    public Cursor getparticledownloadsbycategory(int catId) {
        return query("SELECT * FROM particle_download WHERE category_id = ?", catId);
    }

    public boolean checktparticlethumburl(int id, String url) {
        // Like the theme URL checks: a stored thumb from a different URL reads as false.
        return exists("SELECT id FROM particle_download WHERE id = ? AND thumb_url = ?", id, url);
    }

    public boolean checkparticleurl(int id, String url) {
        return exists("SELECT id FROM particle_download WHERE id = ? AND particle_url = ?", id, url);
    }

    public void insertanims(int position) {
        // Because the row is replaced, inserting a position that is already recorded leaves a
        // single row.
        replace("anims", "position", position);
    }

    public boolean checkanims(int position) {
        return exists("SELECT position FROM anims WHERE position = ?", position);
    }
}
