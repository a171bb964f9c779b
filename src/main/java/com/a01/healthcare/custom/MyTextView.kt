/*
 * A text view that sets the FontUtil font and turns off extra font padding in each constructor, so
 * inflated and code-built instances render alike.
 */
package com.a01.healthcare.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.a01.healthcare.utils.FontUtil

class MyTextView : AppCompatTextView {
    constructor(context: Context?) : super(context) {
        // getContext() is the view's own context, not the nullable parameter.
        typeface = FontUtil.getFont(getContext())
        includeFontPadding = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        typeface = FontUtil.getFont(getContext())
        includeFontPadding = false
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        typeface = FontUtil.getFont(getContext())
        includeFontPadding = false

    }


}
