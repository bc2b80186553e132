/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.FunctionConfig (a photo picker, not served by
 * any registry). The system's picker and camera that this stand-in uses have no camera tile, editing,
 * cropping, rotating or preview to switch, so the options are accepted and have no effect.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {
        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
