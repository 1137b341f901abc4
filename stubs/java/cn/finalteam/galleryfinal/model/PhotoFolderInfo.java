// Stand-in for GalleryFinal's PhotoFolderInfo (not served): one gallery folder and its photos.
package cn.finalteam.galleryfinal.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderInfo {

    private final String folderName;
    private final List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

    public PhotoFolderInfo(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }
}
