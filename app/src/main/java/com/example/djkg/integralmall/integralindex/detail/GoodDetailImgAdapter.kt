/*
 * Shows a list of image paths as rows, each holding a zoomable SubsamplingScaleImageView. For each
 * row, Glide downloads the image file under a fixed host prefix, then hands the file's URI to that
 * row's view. The path stored in the view's tag ties each finished download to the row that asked
 * for it.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.example.djkg.R
import java.io.File

class GoodDetailImgAdapter(val context: Context, val urls: List<String>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_good_detail_imag, null)
            holder = ViewHolder(view)
            // Storing the holder in the tag lets recycled rows skip findViewById.
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val url = urls[position]
        // The tag records which path this row currently wants, since a recycled view may still
        // have an earlier download in flight.
        holder.iv.tag = url
        Glide.with(context).load("https://shop.example/" + url).downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, glideAnimation: GlideAnimation<in File>) {
                // A download that lands after the row was rebound is dropped. For example, if a
                // view moved from position 2 to 7, position 2's file arrives while the tag holds
                // 7's path, so it returns.
                if (holder.iv.tag != url) return
                holder.iv.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
                holder.iv.setImage(ImageSource.uri(Uri.fromFile(resource)))
            }
        })

        return view
    }

    override fun getItem(position: Int): Any {
        return urls[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return urls.size
    }

    class ViewHolder(view: View) {
        var iv = view.findViewById<SubsamplingScaleImageView>(R.id.iv)
    }
}
