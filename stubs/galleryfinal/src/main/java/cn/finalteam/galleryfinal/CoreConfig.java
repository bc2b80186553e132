/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.CoreConfig (a photo picker, not served by any
 * registry): holds the context the picker is started from. Only the members the app calls.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    private final Context context;

    private CoreConfig(Builder builder) {
        this.context = builder.context;
    }

    Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
        }

        /** The system's picker and camera offer no edit, crop or preview options to set. */
        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
