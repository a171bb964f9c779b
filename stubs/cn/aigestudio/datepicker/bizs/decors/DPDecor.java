/*
 * Stand-in for the AigeStudio DatePicker's DPDecor (cn.aigestudio.datepicker), which no registry
 * serves: draws the mark of a day cell set through DPCManager.setDecorBG.
 */
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
    }
}
