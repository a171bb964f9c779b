/*
 * ViewPager whose swiping by the user can be switched off. While isScroll is false it neither
 * intercepts touches nor moves pages by drag, yet page changes made from code still work. Swiping
 * starts disabled because isScroll defaults to false, until setScroll(true) is called. The
 * one-argument setCurrentItem always jumps without animation.
 */
package com.a01.healthcare.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义的ViewPager
 */


public class NoScrollViewPager extends ViewPager {
    private boolean isScroll;//是否可以滚动

    public NoScrollViewPager(Context context, AttributeSet attrs) {//在xml中定义时调用
        super(context, attrs);

    }

    public NoScrollViewPager(Context context) {//在java代码中创建时调用
        super(context);
    }

    @Override
    public void setCurrentItem(int item) {
        //重写,取消滑动动画
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);   //是否顺滑交给外边来决定
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 进行事件拦截判定
     *
     * @param ev 由dispatchTouchEvent执行
     * @return true拦截，false不拦截，继续向下执行
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false leaves touches to the child views, so taps on page content still
            // reach them.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, returning true consumes the event without passing it to ViewPager, so no
        // drag or page change happens and the touch does not bubble to parent views.
        if (isScroll) {
            return super.onTouchEvent(ev);
        } else {
            // 决定不滚动
            return true;
        }
    }

    /**
     * 设置是否可以滚动
     *
     * @param isScroll 是否可以滚动
     */
    public void setScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

}
