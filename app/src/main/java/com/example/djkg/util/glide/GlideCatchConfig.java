package com.example.djkg.util.glide;

/**
 *<p > 圖片緩存配置</p>
 */
public class GlideCatchConfig {
    //配置glide緩存大小為300M
    public static final int GLIDE_CATCH_SIZE = 1024 * 1024 * 300;

    //設置glide緩存路徑
    public static final String GLIDE_CARCH_DIR = "image_catch";
}
