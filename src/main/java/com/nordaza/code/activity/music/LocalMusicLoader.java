/*
 * Reads the device's external audio library once, through a ContentResolver, into a list of
 * UnitInfo objects. The first call to getInstance stores the resolver in a static field and builds
 * the single instance, whose constructor runs the query. The list is static and filled only during
 * that first construction, so later calls return the same data, and files added since are not
 * picked up. uriForId builds a content URI for a track ID in the same collection.
 */
package com.nordaza.code.activity.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nordaza.code.model.musicentity.UnitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐加载器
 */
public class LocalMusicLoader {

    /**
     * Static so the private constructor can read it. getInstance sets it only on the first call,
     * and later resolver arguments are ignored.
     */
    private static ContentResolver resolver;
    private static LocalMusicLoader instance;
    private Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private String[] projection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE
    };
    /**
     * Static and shared by the single instance. getUnits returns this list itself, so callers see,
     * and can change, the same contents.
     */
    private static List<UnitInfo> units = new ArrayList<UnitInfo>(); // 音频数据源

    /**
     * 构造方法,初始化
     */
    private LocalMusicLoader() {
        // Queries all columns with no filter or sort order, so the rows come in the provider's
        // default order.
        Cursor cursor = resolver.query(contentUri, null, null, null, null);
        // A null cursor or an empty result leaves the list empty without raising an error.
        if (cursor != null && cursor.moveToFirst()) {
            String title;
            String album;
            long id;
            int duration;
            long size;
            String artist;
            String url;

            // Column indexes are looked up once, outside the loop, and reused for every row.
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int urlColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

            do {
                title = cursor.getString(titleColumn);
                album = cursor.getString(albumColumn);
                id = cursor.getLong(idColumn);
                duration = cursor.getInt(durationColumn);
                size = cursor.getLong(sizeColumn);
                artist = cursor.getString(artistColumn);
                url = cursor.getString(urlColumn);

                // Each track becomes a UnitInfo with its ID and title, plus album, duration, size
                // and file path. The artist value is read but not stored.
                UnitInfo info = new UnitInfo(id, title);

                info.setAlbum(album);

                info.setDuration(duration);
                info.setSize(size);
                info.setUrl(url);

                units.add(info);// 添加到列表中..


            } while (cursor.moveToNext());
        }
    }

    public static LocalMusicLoader getInstance(ContentResolver resolver) {
        if (instance == null) {
            LocalMusicLoader.resolver = resolver;
            instance = new LocalMusicLoader();
        }
        return instance;
    }

    public List<UnitInfo> getUnits() {
        return units;
    }

    /**
     * Appends the ID to the external audio URI, giving one track's content URI.
     */
    public Uri uriForId(long id) {
        return ContentUris.withAppendedId(contentUri, id);
    }


}
