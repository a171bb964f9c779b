/*
 * A GalleryViewPager whose swiping can be turned off. With isScroll false it never intercepts
 * touches and swallows its own.
 */
package com.a01.healthcare.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class GalleryViewPagerNoScroll: GalleryViewPager {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    var isScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        }else{
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if ( isScroll) {
            super.onTouchEvent(ev)
        }else{
            // Consuming the event keeps it from reaching the parent while swiping is off.
            true
        }
    }
}
