/*
 * Drives a loading screen in which three bubble images fade in and out in a staggered loop while a
 * progress bar and a splash layout stay visible. updateProgress is the entry point: any value
 * below 100 starts the animation if it is idle, and exactly 100 stops it and hides the bubbles,
 * bar and splash. isAnimating keeps start and stop from repeating. Every view must exist in the
 * activity's layout when this object is constructed.
 */
package com.fenvilor.androidparent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

class LoadingAnimation(activity: MainActivity) {
    private val loadingBubble1: ImageView = activity.findViewById(R.id.loadingBubble1)
    private val loadingBubble2: ImageView = activity.findViewById(R.id.loadingBubble2)
    private val loadingBubble3: ImageView = activity.findViewById(R.id.loadingBubble3)
    private val loadingBubblesLayout: View = activity.findViewById(R.id.loadingBubblesLayout)
    private val progressBar: ProgressBar = activity.findViewById(R.id.pbWebView)
    private val splashLayout: View = activity.findViewById(R.id.splashLayout)

    private var isAnimating = false

    private lateinit var animatorSet: AnimatorSet

    init {
        // create the animation for each bubble
        val b1a = ObjectAnimator.ofInt(loadingBubble1.drawable, "alpha", 0, 255)
        val b2a = ObjectAnimator.ofInt(loadingBubble2.drawable, "alpha", 0, 255)
        val b3a = ObjectAnimator.ofInt(loadingBubble3.drawable, "alpha", 0, 255)
        val b1b = ObjectAnimator.ofInt(loadingBubble1.drawable, "alpha", 255, 0)
        val b2b = ObjectAnimator.ofInt(loadingBubble2.drawable, "alpha", 255, 0)
        val b3b = ObjectAnimator.ofInt(loadingBubble3.drawable, "alpha", 255, 0)
        // SET the duration for each animator
        b1a.duration = 1000
        b2a.duration = 1000
        b3a.duration = 1000
        b1b.duration = 1000
        b2b.duration = 1000
        b3b.duration = 1000
        // combine the animators
        @Suppress("DEPRECATION")
        animatorSet = AnimatorSet().apply {
            val staggerMilSecs = 333L
            // Each bubble fades in for 1000 ms and then out for 1000 ms; the fade-ins of bubbles 2
            // and 3 wait 333 and 666 ms, so one cycle lasts about 2666 ms.
            play(b1a).before(b1b)
            play(b2a).before(b2b)
            play(b3a).before(b3b)
            play(b2a).after(staggerMilSecs*1L)
            play(b3a).after(staggerMilSecs*2L)

            // add a listener to start over if animation is not cancelled
            addListener(object : AnimatorListenerAdapter() {
                // cancel() fires onAnimationCancel before onAnimationEnd, so this flag stops the
                // end callback from restarting the set; onAnimationStart clears it so a later
                // start loops again.
                private var cancelled = false
                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) {
                        animation.start()
                    }
                }
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }
                override fun onAnimationStart(animation: Animator) {
                    cancelled = false
                }
            })
        }


        progressBar.scaleY = 6f
    }

    fun updateProgress(progress: Int) {
        // A value above 100 neither starts nor stops the animation, and 100 received while idle
        // only sets the bar.
        if (progress < 100 && !isAnimating) {
            startAnimation()
        }
        progressBar.progress = progress
        if (progress == 100 && isAnimating) {
            isAnimating = false
            loadingBubblesLayout.visibility = View.GONE
            animatorSet.cancel()
            progressBar.visibility = View.GONE
            splashLayout.visibility = View.GONE
        }
    }

    fun startAnimation() {
        isAnimating = true
        loadingBubblesLayout.visibility = View.VISIBLE
        animatorSet.start()
        progressBar.visibility = View.VISIBLE
        splashLayout.visibility = View.VISIBLE
    }
}
