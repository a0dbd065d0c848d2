package com.belromex.haloappstore.util

import android.view.animation.Animation
import android.widget.ImageView

/**
 * Steps the busy dialog's image through its frames: each time the fade in and out ends, the next
 * frame is shown and the animation runs again; with forever set, it starts over after the last.
 */
class ImageAnimationListener(
    private val images: IntArray,
    private var index: Int,
    private val imageView: ImageView,
    private val forever: Boolean
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        imageView.visibility = android.view.View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animation) {
        if (index < images.size - 1) {
            index++
        } else if (forever) {
            index = 0
        } else {
            return
        }
        imageView.setImageResource(images[index])
        imageView.startAnimation(animation)
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
