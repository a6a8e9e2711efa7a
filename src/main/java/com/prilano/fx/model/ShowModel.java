/*
 * Parses a show from JSON into mostly final fields. It turns the genre array into one string, the
 * seasons array into a list plus its highest value, and the images array into ImageModel objects.
 * getEpisodesForSeason and getShowForVideo start a SeasonDownloadTask, wait on it with get() and
 * parse the returned text. The static helpers search lists of shows or images that the caller
 * supplies.
 */
package com.prilano.fx.model;

import android.net.Uri;
import android.util.Pair;

import com.prilano.citytv.phone.model.ImageModel;
import com.prilano.fx.video.VideoActivity;
import com.prilano.fxlibrary.database.ModelNew;
import com.prilano.library.util.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowModel extends ModelNew implements Serializable {
    public static final ShowModel EMPTY = new ShowModel(null);
    /**
     * A static list shared across the app; this class only declares it.
     */
    public static List<ShowModel> showList = new ArrayList<>();
    public final String primary_color;
    public final String secondary_color;
    public final int show_id;
    public final String name;
    public final String description;
    public final String rating;
    public final String original_premiere_date;
    public String genreList;
    public final String network;
    public final String tag;
    public final String connector_id;
    public final String ad_zone;
    public final String next_airing;
    public final String sponsorUrl;
    public final String sponsorImageUrl;
    public final ArrayList<Integer> seasons;
    public final HashMap<Integer, List<VideoModelJava>> seasonsMap;
    public int latestSeason = 0;
    public final List<ImageModel> imageList = new ArrayList<>();
    public List<VideoModelJava> listofepisodes = new ArrayList<>();
    public List<VideoModelJava> listofclips = new ArrayList<>();
    public ShowModel(JSONObject jsonObject) {
        super(jsonObject);
        // primary_color is fixed at "ffffff" and secondary_color at "", whatever the JSON holds.
        primary_color = "ffffff";
        secondary_color ="" ;
        // A missing or non-numeric "id" gives -1.
        show_id = json.optInt("id", -1);
        name = optStringFromJson("title");
        description = optStringFromJson("description");

        original_premiere_date = optStringFromJson("original_premiere_date");
        // The genres are joined in order. For example, ["Drama","Comedy"] gives "Drama, Comedy".
        JSONArray genresarr = json.optJSONArray("genres");
        // When "genres" is absent or empty, genreList stays null. An element that getString
        // rejects is skipped and its trace is printed.
        if (genresarr != null) {
            if (genresarr.length() != 0) {
                for (int i = 0; i < genresarr.length(); i++) {
                    try {
                        genreList = (genreList == null ? "" : genreList + ", ") + genresarr.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        network = optStringFromJson("network");
        rating = optStringFromJson("rating");
        tag = optStringFromJson("tag");
        connector_id = optStringFromJson("connector_id");
        JSONArray seasonarr = json.optJSONArray("seasons");
        int size = 0;
        if (seasonarr != null) {
            size = seasonarr.length();
        }
        seasons = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // optInt stores 0 for an element that isn't a number, so the list keeps the same
            // length as the JSON array.
            seasons.add(seasonarr.optInt(i));
        }
        seasonsMap = new HashMap<>();
        // latestSeason becomes the largest season number, so [3, 1, 5] gives 5. It stays 0 when
        // the list is empty or holds no value above 0.
        for (int i = 0; i < seasons.size(); i++) {
            if (seasons.get(i) > latestSeason) {
                latestSeason = seasons.get(i);
            }

        }
        JSONArray imagesarr = json.optJSONArray("images");
        int imagesSize = 0;
        if (imagesarr != null) {
            imagesSize = imagesarr.length();
        }
        // A malformed image entry is skipped, and the rest are still added.
        for (int i = 0; i < imagesSize; i++) {
            try {
                ImageModel imageModel = new ImageModel(imagesarr.getJSONObject(i));
                imageList.add(imageModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ad_zone = optStringFromJson("adzone");
        next_airing = optStringFromJson("next_airing");
        sponsorUrl = optStringFromJson("sponsor_url");
        sponsorImageUrl = optStringFromJson("sponsor_image_url");
    }


    /**
     * Fetches one season and blocks the calling thread until the download ends. The request asks
     * for at most 20 items of the given season. A type of "episode", in any case, returns episodes,
     * and any other type returns clips. The fields listofepisodes and listofclips are shadowed
     * here and left unchanged.
     */
    public List<VideoModelJava> getEpisodesForSeason(int season, String type) {
        List<VideoModelJava> listofepi = new ArrayList<>();
        List<VideoModelJava> listofclips = new ArrayList<>();
         if (listofepi.isEmpty()) {
            listofepi = new ArrayList<>();
            // show_id and season go into the query as decimal text, so show 12 season 3 adds
            // show_id=12 and season=3.
            final Uri uri = new Uri.Builder()
                    .scheme("https")
                    .authority("www.video-portal.example")
                    .appendPath("wp-json")
                    .appendPath("rdm-content")
                    .appendPath("v1")
                    .appendPath("videos")
                    .appendQueryParameter("limit", "20")
                    .appendQueryParameter("show_id", String.valueOf(show_id))
                    .appendQueryParameter("season", String.valueOf(season))
                    .build();
            SeasonDownloadTask task = new SeasonDownloadTask(uri.toString());
            // execute() starts the download on the AsyncTask executor, and get() below blocks the
            // caller until it finishes.
            task.execute();
            try {
                Pair<String, Exception> result = task.get();
                if (result.second != null) {
                    // A failed request is rethrown as ExecutionException so that it lands in the
                    // same catch as the JSON errors.
                    throw new ExecutionException(result.second);
                }
                JSONArray jsonArray = new JSONArray(result.first);
                for (int i = 0; i < jsonArray.length(); i++) {
                    VideoModelJava videoModel = new VideoModelJava(jsonArray.getJSONObject(i));
                    // Items are sorted by media_type ignoring case; types other than "episode" and
                    // "clip" are dropped.
                    if (videoModel.media_type.equalsIgnoreCase("episode")) {
                        listofepi.add(videoModel);
                    } else if (videoModel.media_type.equalsIgnoreCase("clip")) {
                        listofclips.add(videoModel);
                    }
                }

            } catch (JSONException | ExecutionException e) {
                e.printStackTrace();
                // After a parse or download failure the episode list is reset to empty, while any
                // clips parsed before the failure are kept.
                listofepi = new ArrayList<>();

            } catch (InterruptedException e) {
                // An interrupt can only come from get(), before any parsing, so both lists are
                // still empty here.
                e.printStackTrace();
            }
        }
        return type.equalsIgnoreCase("episode") ? listofepi : listofclips;
    }


    static final class SeasonDownloadTask extends HttpTask<String> {

        SeasonDownloadTask(String url) {
            super(url);
        }

        @Override
        protected String onJsonReady(String json) {
            // Returns the response body unchanged, so the callers above parse it themselves.
            return json;
        }
    }

    public static String getImageUrl(List<ImageModel> imageModelList, String keyname) {

        // Returns the url of the element that ImageModel's getElement finds for keyname, or null
        // when it finds none.
        ImageModel item = ImageModel.Companion.getElement(imageModelList, keyname);
        return item != null ? item.getUrl() : null;
    }

    public static ShowModel getShow(List<ShowModel> showModelList, int showId) {
        // An empty list gives a new blank ShowModel, but a non-empty list with no match gives
        // null, so callers must handle both cases. The first show with a matching show_id wins.
        if (showModelList.size() == 0) {
            return new ShowModel(null);
        }
        for (ShowModel p : showModelList) {
            if (p.show_id == showId) {
                return p;
            }
        }
        return null;
    }

    public static ShowModel getShowForVideo(int showid) {
        // The default comes from an empty JSON object, so on any failure the caller gets a show
        // with show_id -1 and no seasons instead of null.
        ShowModel availableShow = new ShowModel(new JSONObject());
        final Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("www.video-portal.example")
                .appendPath("wp-json")
                .appendPath("rdm-content")
                .appendPath("v1")
                .appendPath("shows")
                .appendPath(String.valueOf(showid))
                .build();
        Logs.i(VideoActivity.NAME, uri.toString());
        SeasonDownloadTask task = new SeasonDownloadTask(uri.toString());
        task.execute();
        try {
            Pair<String, Exception> result = task.get();
            if (result.second != null) {
                throw new ExecutionException(result.second);
            }
            // The whole response must be a single JSON object. An array or unparseable text ends
            // in the JSONException branch, and the default is returned.
            availableShow = new ShowModel(new JSONObject(result.first));


        } catch (JSONException | ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return availableShow;
    }
}
