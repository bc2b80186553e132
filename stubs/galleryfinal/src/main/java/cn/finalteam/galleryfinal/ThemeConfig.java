/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ThemeConfig (a photo picker, not served by
 * any registry). The system's picker and camera draw their own screens, so the colours are accepted
 * and have no effect.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static class Builder {
        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            return this;
        }

        public Builder setCropControlColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
