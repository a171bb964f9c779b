/*
 * Lays out items in one horizontal row, each centered vertically, with a margin of 10% of the view
 * width before the first item and after the last. onLayoutChildren measures every item and caches
 * its row-coordinate rect in allRects, then attaches only the items whose rect overlaps the
 * visible window. scrollHorizontallyBy clamps the requested distance, updates scrollOffset and
 * refills the same way, so allRects, totalWidth and scrollOffset must all come from the same
 * layout pass.
 */
package com.a01.healthcare.custom

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MyLayoutManager : LinearLayoutManager {
    /**
     * Pixels scrolled from the row's left edge; scrollHorizontallyBy keeps it between 0 and
     * max(totalWidth - width, 0).
     */
    private var scrollOffset = 0
    /**
     * Row width including both margins: width 1000 with three 200-px items gives 100 + 600 + 100 =
     * 800.
     */
    private var totalWidth = 0

    /**
     * Each item's rect by adapter position, in unscrolled row coordinates.
     */
    private val allRects = SparseArray<Rect>()

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        calculateChildrenSize(recycler)
        recyclerAndFillView(recycler, state)
    }

    private fun calculateChildrenSize(recycler: RecyclerView.Recycler) {
        totalWidth = (width * 0.1).toInt()
        //遍历所有item的尺寸，放入缓存
        for (i in 0 until itemCount) {
            val view: View = recycler.getViewForPosition(i)
            // Every item is attached here so it can be measured; recyclerAndFillView then scraps
            // them all and reattaches only the visible ones.
            addView(view)

            //测量每个view的宽高，按顺序缓存在allRects中
            measureChildWithMargins(
                view,
                (width * 0.1666).toInt(),
                (height * 0.1666).toInt()
            )
            calculateItemDecorationsForChild(view, Rect())

            //测量item的宽高，装饰尺寸都计算在内
            val decoratedMeasuredWidth = getDecoratedMeasuredWidth(view)
            val decoratedMeasuredHeight = getDecoratedMeasuredHeight(view)

            //暂存尺寸 用于填充view
            var rect = allRects[i]
            if (rect == null) {
                rect = Rect()
            }
            // Left is the running x. With height 600 and item height 200, the rect spans y 200 to
            // 400.
            rect[totalWidth, (height - decoratedMeasuredHeight) / 2, totalWidth
                    + decoratedMeasuredWidth] = (height + decoratedMeasuredHeight) / 2
            totalWidth += decoratedMeasuredWidth
            allRects.put(i, rect)
        }
        totalWidth = totalWidth + (width * 0.1).toInt()
    }

    /**
     * 根据当前parent的scollX滚动距离和具体item的尺寸 动态填充或回收view
     *
     * @param recycler
     * @param state
     */
    private fun recyclerAndFillView(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0 || state.isPreLayout) {
            return
        }
        //当前scroll offset状态下的显示区域
        detachAndScrapAttachedViews(recycler)
        // With scrollOffset 300 and width 1000, this window covers row x 300 to 1300.
        val displayFrame = Rect(scrollOffset, 0, scrollOffset + width, height)
        for (i in 0 until itemCount) {
            if (Rect.intersects(displayFrame, allRects[i])) {
                val scrap = recycler.getViewForPosition(i)
                measureChildWithMargins(
                    scrap,
                    (width * 0.1666).toInt(),
                    (height * 0.1666).toInt()
                )
                addView(scrap)
                val frame = allRects[i]
                // Subtracting scrollOffset turns row coordinates into on-screen positions.
                layoutDecorated(
                    scrap,
                    frame.left - scrollOffset,
                    frame.top,
                    frame.right - scrollOffset,
                    frame.bottom
                )
            }
        }
    }

    private fun translate(): Float {
        return (width * 0.8333).toFloat()
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // E.g. scrollOffset 50 and dx -80 give travel -50, ending at 0; totalWidth 800 with width
        // 1000 caps the right limit at 0.
        var travel = dx

        //如果滑动到最左侧
        travel = if (scrollOffset + dx < 0) { //限制滑动到最左侧之后，不让继续向左滑动了
            -scrollOffset
        } else if (scrollOffset + dx > maxOf(totalWidth - width, 0)) { //如果滑动到最右侧
            //限制滑动到最右侧之后，不让继续向右滑动
            // Content narrower than the view has nowhere to go, so the limit is never below 0.
            maxOf(totalWidth - width, 0) - scrollOffset
        } else {
            dx
        }
        offsetChildrenHorizontal(-travel)
        //将水平方向的偏移量+travel
        // Updated before the fill, which places the views for the current offset.
        scrollOffset += travel
        recyclerAndFillView(recycler, state)
        // A value smaller than dx tells RecyclerView the edge was reached.
        return travel
    }

}
