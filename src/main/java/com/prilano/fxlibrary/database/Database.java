package com.prilano.fxlibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prilano.library.util.Logs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Database operations for the library.
 */
public final class Database
    extends SQLiteOpenHelper
{
    /**
     * The name of this object.
     */
    public static final String NAME = Database.class.getSimpleName();

    /**
     * This is the name of the database file for the app.
     * <p/>
     */
    public final String databaseName;

    /**
     * A weak reference to the event bus for the app.
     * <p/>
     */
    private WeakReference<EventBus> mEventBus;

    /**
     * The version of the database.
     * <p/>
     */
    public final int databaseVersion;

    /**
     * Show ids mapped to the season ids whose videos have been stored.
     */
    private HashMap<Long,ArrayList<Long>> showsAndSeasons = new HashMap<>();

    /**
     * Constructor.
     *
     * @param eventBus The event bus for the app.
     * @throws IllegalArgumentException If 'eventBus' is null.
     *                                  <p/>
     */
    public Database(
        final Context context,
        final EventBus eventBus,
        final String databaseName,
        final int databaseVersion)
    {
        // A null cursor factory selects the framework's default cursors. The database file is not
        // opened until getReadableDatabase or getWritableDatabase is first called.
        super(
            context,
            databaseName,
            null,
            databaseVersion);

        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(NAME);
        stringBuilder.append(" constructor :: ");

        if (eventBus == null)
        {
            throw new IllegalArgumentException(stringBuilder.toString() + "'eventBus is null");
        }

        // Only a weak reference is kept, so this helper does not keep the event bus alive.
        this.mEventBus = new WeakReference<>(eventBus);

        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }

    /**
     * Returns true if a (database) table exists.
     *
     * @param tableName The name of the table.
     * @return True if there is a database table with the name passed in, otherwise false.
     * <p/>
     */
    public boolean hasTable(final String tableName)
    {
        if (TextUtils.isEmpty(tableName))
        {
            return false;
        }

        final SQLiteDatabase database = this.getReadableDatabase();

        if (database == null)
        {
            return false;
        }

        final StringBuilder rawQuery = new StringBuilder();

        // Index and trigger rows also carry their table's name in tbl_name. DISTINCT folds them
        // together, and any returned row means the name is in use.
        rawQuery.append("select DISTINCT tbl_name from sqlite_master where tbl_name = ?;");

        final Cursor cursor = database.rawQuery(rawQuery.toString(), new String[] { tableName });

        if (cursor == null)
        {
            return false;
        }

        final boolean hasTable = (cursor.getCount() > 0);

        cursor.close();

        return hasTable;
    }

    /**
     * Creates the application specific tables for the database. This method is called from the framework.
     *
     * @param database The database for this implementation of Model.
     * <p/>
     */
    @Override
    public void onCreate(final SQLiteDatabase database)
    {
        Logs.w(NAME + ".onCreate()");
        // The framework calls this only when the database file has no schema yet.
        this.createTable(VideoTable.NAME, database);
    }

    /**
     * Drops and re-creates the video table.
     *
     * @param database The database to upgrade.
     * @param oldVer Ver.
     * @param newVer Ver.
     *
     */
    @Override
    public void onUpgrade(
        final SQLiteDatabase database,
        final int oldVer,
        final int newVer)
    {
        Logs.w(NAME + ".onUpgrade()");

        // Dropping first lets the create statement build the table fresh. Every stored video row
        // and playback position is lost, whether the version goes up or down.
        this.deleteTable(VideoTable.NAME, database);
        this.createTable(VideoTable.NAME, database);
    }

    @Override
    public void onDowngrade(
        final SQLiteDatabase database,
        final int oldVer,
        final int newVer)
    {
        Logs.w(NAME + ".onDowngrade()");

        this.deleteTable(VideoTable.NAME, database);
        this.createTable(VideoTable.NAME, database);
    }

    /**
     * This is the method that is called create or re-create a table in the database.
     *
     * @param tableName THe name of the table to create.
     * @param database The (already open) database.
     * <p/>
     */
    public void createTable(final String tableName, final SQLiteDatabase database)
    {
        if (TextUtils.isEmpty(tableName))
        {
            return;
        }

        // DDL cannot run on a read-only handle, so the call silently does nothing.
        if ((database == null) || database.isReadOnly())
        {
            return;
        }

        String createStatement = "";

        // Only the video table has a create statement. Any other name leaves the statement empty,
        // and nothing is executed.
        if (tableName.equals(VideoTable.NAME))
        {
            createStatement = VideoTable.createStatement;
        }

        if (!TextUtils.isEmpty(createStatement))
        {
            database.execSQL(createStatement);
        }
    }

    /**
     * This is the method that is called delete a table in the database.
     *
     * @param tableName THe name of the table to delete.
     * @param database The (already open) database.
     * <p/>
     */
    public void deleteTable(final String tableName, final SQLiteDatabase database)
    {
        Logs.w(NAME + ".deleteTable() :: " + tableName);

        if (TextUtils.isEmpty(tableName)) { return; }

        // Only the video table name gets past here, so the name concatenated into the DROP
        // statement is always VideoTable.NAME.
        if (!VideoTable.NAME.equals(tableName)) { return; }

        if ((database == null) || database.isReadOnly()) { return; }


        final StringBuilder deleteStatement = new StringBuilder();

        deleteStatement.append("DROP TABLE IF EXISTS ");
        deleteStatement.append(tableName);
        deleteStatement.append(";");

        database.execSQL(deleteStatement.toString());
    }

    /**
     * Replaces the stored videos with the given ones, keeping any stored playback position.
     */
    public ArrayList<VideoTableModel> updateVideos(ShowTableModel showTableModel, long seasonId, ArrayList<VideoTableModel> videoTableModels)
    {
        // getReadableDatabase normally returns the same writable handle as getWritableDatabase.
        // The deletes and inserts below go through it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db==null)
        {
            return new ArrayList<>();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(VideoTable.NAME);
        Cursor cursor = db.rawQuery(stringBuilder.toString(), null);
        if (cursor == null) 
        {
            return new ArrayList<>();
        }
        ArrayList<VideoTableModel> storedModels = VideoTable.getVideoData(cursor, showTableModel, seasonId);
        if (storedModels.size()>0)
        {
            for (VideoTableModel storedModel : storedModels)
            {
                for (VideoTableModel model : videoTableModels)
                {
                    if (model.referenceId.equals(storedModel.referenceId))
                    {
                        // Only a positive stored position is carried over. A stored 0 leaves the
                        // incoming model's position as it is.
                        if (storedModel.getPosition()>0)
                        {
                            model.setPosition(storedModel.getPosition());
                        }
                        // Only the first incoming model with the same referenceId receives the
                        // position.
                        break;
                    }
                }
                // Every row with this referenceId is deleted, whether or not an incoming model
                // matched it.
                db.delete(VideoTable.NAME, "referenceId=?", new String[] { storedModel.referenceId });
            }
        }
        
        for (VideoTableModel model : videoTableModels)
        {
            // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced instead of the
            // insert failing.
            db.insertWithOnConflict(VideoTable.NAME, null, model.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        // This map lives only in memory. A new Database instance starts empty until updateVideos
        // runs again.
        if (showsAndSeasons.containsKey(showTableModel.brightcoveId))
        {
            ArrayList<Long> seasons = showsAndSeasons.get(showTableModel.brightcoveId);
            // The containment check keeps each season id at most once per show.
            if (!seasons.contains(seasonId))
            {
                seasons.add(seasonId);
            }
            showsAndSeasons.put(showTableModel.brightcoveId, seasons);
        }
        else
        {
            ArrayList<Long> seasons = new ArrayList<>();
            seasons.add(seasonId);
            showsAndSeasons.put(showTableModel.brightcoveId, seasons);
        }

        // The list passed in is returned, now carrying the merged positions.
        return videoTableModels;
    }

    /**
     * Only VideoTableModel instances with a positive duration and positive ids are written. The
     * position is capped at the duration, so pos 130 with duration 120 stores 120.
     */
    public void updateVideoModel(Model model, long pos, long duration)
    {
        if (model instanceof VideoTableModel)
        {
            if (duration<=0)
            {
                return;
            }
            if (duration<=pos)
            {
                pos = duration;
            }
            VideoTableModel videoModel = (VideoTableModel)model;
            if (!(videoModel.brightcoveId<=0 || videoModel.showBrightcoveId<=0))
            {
                StringBuilder selection = new StringBuilder();
                selection.append("UPDATE ");
                selection.append(VideoTable.NAME);
                selection.append(" SET position=");
                selection.append(pos);
                selection.append(" WHERE brightcove_id=");
                selection.append(videoModel.brightcoveId);
                selection.append(" AND show_id=");
                selection.append(videoModel.showBrightcoveId);
                getWritableDatabase().execSQL(selection.toString());
            }
        }
    }
    /**
     * Positions are capped the same way here, and all three values are bound as arguments. With
     * duration 0 and pos 50, 0 is stored.
     */
    public void updateVideoModel(String brightcoveId, String showBrightcoveId, long pos, long duration)
    {
            // A non-positive duration is stored as the position as well
            if ((duration<=0) || (duration<=pos))
            {
                pos = duration;
            }
                StringBuilder selection = new StringBuilder();
                selection.append("UPDATE ");
                selection.append(VideoTable.NAME);
                selection.append(" SET position=?");
                selection.append(" WHERE brightcove_id=?");
                selection.append(" AND show_id=?");
                getWritableDatabase().execSQL(selection.toString(), new Object[] { pos, brightcoveId, showBrightcoveId });
    }


    /**
     * Returns an empty list when no handle or cursor is available. Otherwise returns whatever
     * VideoTable.getVideoData builds for this show and season.
     */
    public ArrayList<VideoTableModel> getVideos(ShowTableModel showTableModel, long seasonId)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db==null)
        {
            return new ArrayList<>();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(VideoTable.NAME);
        Cursor cursor = db.rawQuery(stringBuilder.toString(), null);
        if (cursor == null) 
        {
            return new ArrayList<>();
        }
        return VideoTable.getVideoData(cursor, showTableModel, seasonId);
    }

    /**
     * True only after updateVideos has stored this show and season pair in this instance.
     */
    public boolean checkDownloadedSeason(long showId, long seasonId)
    {
        if (showsAndSeasons.containsKey(showId))
        {
            ArrayList<Long> seasons = showsAndSeasons.get(showId);
            if (seasons!=null && seasons.contains(seasonId))
            {
                return true;
            }
        }
        return false;
    }
    
}
