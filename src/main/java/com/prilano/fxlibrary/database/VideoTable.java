/*
 * Defines the SQLite table that stores videos belonging to shows: its column names, content MIME
 * types, a projection of every column and the CREATE statement. getVideoData walks a query cursor
 * over that table. It turns the rows of one show and one season into VideoTableModel objects and
 * closes the cursor when done.
 */
package com.prilano.fxlibrary.database;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Represents table that stores videos related to shows
 */
public final class VideoTable {

    /**
     * NAME, the simple class name, is also the table name used in createStatement. ELEM_TYPE and
     * DIR_TYPE follow the Android cursor MIME convention for a single row and a set of rows.
     */
    public static final String NAME = VideoTable.class.getSimpleName(),
        ELEM_TYPE = "vnd.android.cursor.item/fxlibrary-showvideotable",
        DIR_TYPE = "vnd.android.cursor.dir/fxlibrary-showvideotable",
        BRIGHTCOVE_ID = "brightcove_id",
        SHOW_BRIGHTCOVE_ID = "show_id",
        RESOURCE_ID = "bcAdobePassResourceId",
        TITLE = "title",
        SHOW_TITLE = "show_title",
        DESCRIPTION = "description",
        SEASON = "season",
        EPISODE = "episode",
        GENRE = "genre",
        SUBGENRE = "subgenre",
        IMAGE_URL = "image_url",
        DURATION = "duration",
        AIRED = "aired",
        UNTIL = "until",
        POSITION = "position",
        DRM = "drm",
        ACCOUNT = "account",
        ACCOUNT_ID = "account_id",
        REFERENCE_ID = "referenceId",
        SPONSORED = "sponsored",
        PERMALINK = "permalink";

    /**
     * Lists all 21 columns. A query made with this projection supplies every column getVideoData
     * reads; getColumnIndex returns -1 for any column the cursor lacks.
     */
    public static final String[] projection = {
        BRIGHTCOVE_ID,
        SHOW_BRIGHTCOVE_ID,
        RESOURCE_ID,
        TITLE,
        SHOW_TITLE,
        DESCRIPTION,
        SEASON,
        EPISODE,
        GENRE,
        SUBGENRE,
        IMAGE_URL,
        DURATION,
        AIRED,
        UNTIL,
        POSITION,
        DRM,
        ACCOUNT,
        ACCOUNT_ID,
        REFERENCE_ID,
        SPONSORED,
        PERMALINK
    };

    /**
     * The composite primary key lets one video id appear under several shows while keeping each
     * show and video pair unique. season is a TEXT column, which is why getVideoData matches it as
     * a string.
     */
    public static final String createStatement = "CREATE TABLE " + NAME + " ("
        + SHOW_BRIGHTCOVE_ID + " INTEGER, "
        + BRIGHTCOVE_ID + " INTEGER, "
        + RESOURCE_ID + " TEXT, "
        + TITLE + " TEXT, "
        + SHOW_TITLE + " TEXT, "
        + DESCRIPTION + " TEXT, "
        + SEASON + " TEXT, "
        + EPISODE + " TEXT, "
        + GENRE + " TEXT, "
        + SUBGENRE + " TEXT, "
        + IMAGE_URL + " TEXT, "
        + DURATION + " TEXT, "
        + AIRED + " TEXT, "
        + UNTIL + " TEXT, "
        + POSITION + " INTEGER, "
        + DRM + " TEXT, "
        + ACCOUNT + " TEXT, "
        + ACCOUNT_ID + " INTEGER, "
        + REFERENCE_ID + " TEXT, "
        + SPONSORED + " TEXT, "
        + PERMALINK + " TEXT, "
        + "PRIMARY KEY (" + SHOW_BRIGHTCOVE_ID + ", " + BRIGHTCOVE_ID + "));";

    /**
     * Returns the videos of the given show and season found in the cursor, in cursor order. It
     * returns an empty list when the cursor is null or no row matches. Rows are filtered here
     * rather than in the query, so the cursor may also cover other shows and seasons.
     */
    public static ArrayList<VideoTableModel> getVideoData(Cursor cursor, ShowTableModel show, long season) {
        ArrayList<VideoTableModel> dataList = new ArrayList<VideoTableModel>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        long brightcoveId = cursor.getLong(cursor.getColumnIndex(BRIGHTCOVE_ID));
                        long showId = cursor.getLong(cursor.getColumnIndex(SHOW_BRIGHTCOVE_ID));
                        String vidSeason = cursor.getString(cursor.getColumnIndex(SEASON));

                        // Rows with non-positive ids are dropped before show is read, so a null
                        // show throws only once a row with positive ids is reached. The season is
                        // compared as text: season 3 becomes "3" and matches only a stored "3",
                        // not "03".
                        if (brightcoveId > 0 && showId > 0 && showId == show.brightcoveId
                                && String.valueOf(season).equals(vidSeason)) {

                            VideoTableModel model = VideoTableModel.Builder.create(brightcoveId, showId)
                                .resourceId(cursor.getString(cursor.getColumnIndex(RESOURCE_ID)))
                                .title(cursor.getString(cursor.getColumnIndex(TITLE)))
                                .showTitle(cursor.getString(cursor.getColumnIndex(SHOW_TITLE)))
                                .description(cursor.getString(cursor.getColumnIndex(DESCRIPTION)))
                                .season(cursor.getString(cursor.getColumnIndex(SEASON)))
                                .episode(cursor.getString(cursor.getColumnIndex(EPISODE)))
                                .genre(cursor.getString(cursor.getColumnIndex(GENRE)))
                                .subGenre(cursor.getString(cursor.getColumnIndex(SUBGENRE)))
                                .imageUrl(cursor.getString(cursor.getColumnIndex(IMAGE_URL)))
                                .duration(cursor.getLong(cursor.getColumnIndex(DURATION)))
                                .aired(cursor.getString(cursor.getColumnIndex(AIRED)))
                                .until(cursor.getString(cursor.getColumnIndex(UNTIL)))
                                .drm(cursor.getString(cursor.getColumnIndex(DRM)))
                                .account(cursor.getString(cursor.getColumnIndex(ACCOUNT)))
                                .accountId(cursor.getLong(cursor.getColumnIndex(ACCOUNT_ID)))
                                .referenceId(cursor.getString(cursor.getColumnIndex(REFERENCE_ID)))
                                .sponsored(cursor.getString(cursor.getColumnIndex(SPONSORED)))
                                .permalink(cursor.getString(cursor.getColumnIndex(PERMALINK)))
                                .build();
                            // position is not passed through the builder; it is set on the built
                            // model.
                            model.setPosition(cursor.getInt(cursor.getColumnIndex(POSITION)));

                            dataList.add(model);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is always closed here once non-null, even when a row fails, so
                // callers must not read it afterwards.
                cursor.close();
            }
        }

        return dataList;
    }
}
