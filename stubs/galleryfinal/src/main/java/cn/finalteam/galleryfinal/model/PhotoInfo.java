/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.model.PhotoInfo (a photo picker, not served
 * by any registry): a picked or taken photo, as a file path. Only the members the app calls.
 */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private int photoId;
    private String photoPath;

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
