/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ImageLoader (a photo picker, not served by
 * any registry): the type of the loader given to CoreConfig.Builder. The system's picker shows the
 * pictures itself, so nothing is asked of the loader.
 */
package cn.finalteam.galleryfinal;

public interface ImageLoader {
}
