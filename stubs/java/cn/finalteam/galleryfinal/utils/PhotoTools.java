// Stand-in for GalleryFinal's PhotoTools (not served): reads the device's photos from MediaStore,
// newest first, into an "all photos" folder followed by one folder per bucket.
package cn.finalteam.galleryfinal.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoTools {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /**
     * Folders of all gallery photos; the first one holds every photo. A photo whose path is in
     * selectPhotos is given as that selected PhotoInfo, so the selection keeps its objects.
     */
    public static List<PhotoFolderInfo> getAllPhotoFolder(Context context, List<PhotoInfo> selectPhotos) {
        List<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
        PhotoFolderInfo allFolder = new PhotoFolderInfo("All photos");
        folders.add(allFolder);
        Map<String, PhotoFolderInfo> buckets = new LinkedHashMap<String, PhotoFolderInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return folders;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (dataIndex >= 0 && cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                PhotoInfo photo = findSelected(selectPhotos, path);
                if (photo == null) {
                    photo = new PhotoInfo();
                    photo.setPhotoPath(path);
                }
                allFolder.getPhotoList().add(photo);

                File parent = new File(path).getParentFile();
                String bucketId = bucketIdIndex >= 0 ? cursor.getString(bucketIdIndex) : null;
                if (bucketId == null) {
                    bucketId = parent == null ? "" : parent.getPath();
                }
                PhotoFolderInfo folder = buckets.get(bucketId);
                if (folder == null) {
                    String name = bucketNameIndex >= 0 ? cursor.getString(bucketNameIndex) : null;
                    if (name == null) {
                        name = parent == null ? "" : parent.getName();
                    }
                    folder = new PhotoFolderInfo(name);
                    buckets.put(bucketId, folder);
                }
                folder.getPhotoList().add(photo);
            }
        } catch (RuntimeException e) {
            // No readable media store (e.g. permission missing): the folders found so far are kept.
            ILogger.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        folders.addAll(buckets.values());
        return folders;
    }

    private static PhotoInfo findSelected(List<PhotoInfo> selectPhotos, String path) {
        if (selectPhotos == null) {
            return null;
        }
        for (PhotoInfo info : selectPhotos) {
            if (info != null && path.equals(info.getPhotoPath())) {
                return info;
            }
        }
        return null;
    }
}
