package com.example.djkg.me.authentication

import cn.finalteam.galleryfinal.ImageLoader

/**
 * GalleryFinal的图片加载器，传给CoreConfig.Builder。选图与拍照由系统界面完成并自行显示缩略图，
 * 所以加载器没有需要实现的方法。
 */
class UILImageLoader : ImageLoader
