/*
 * Extension that loads the image at a URL into any ImageView through Glide, scaled to fit.
 */
package com.brarenix.util.extension

import android.widget.ImageView

import com.bumptech.glide.Glide

fun ImageView.loadImage(url: String) {

    Glide.with(context).load(url)
            .asBitmap()
            .fitCenter()
            .into(this)
}
