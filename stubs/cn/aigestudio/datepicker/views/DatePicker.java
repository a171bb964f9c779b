/*
 * Stand-in for the AigeStudio DatePicker (cn.aigestudio.datepicker), which no registry serves: a
 * month view of plain views. A title "yyyy-M", the weekday row, then one cell per day, coloured
 * from DPTManager's theme; a day listed in DPCManager.setDecorBG is marked through the DPDecor,
 * and a tap on a day calls onDatePicked with "yyyy-M-d". It shows no festivals, holidays or
 * deferred days, so those switches have nothing to turn off.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.bizs.themes.DPTheme;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK = {"S", "M", "T", "W", "T", "F", "S"};

    private int year;
    private int month;
    private boolean todayDisplay = true;
    private DPDecor decor;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
    }

    /** Shows the given month; month runs from 1 to 12. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        build();
    }

    public void setFestivalDisplay(boolean display) {
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        build();
    }

    /** Every tap picks a single day, as DPMode.SINGLE says. */
    public void setMode(DPMode mode) {
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        build();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        DPTheme theme = DPTManager.getInstance().theme();
        setBackgroundColor(theme.colorBG());
        TextView title = cell(year + "-" + month, theme.colorTitle());
        title.setBackgroundColor(theme.colorTitleBG());
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout row = row();
        for (int i = 0; i < 7; i++) {
            row.addView(cell(WEEK[i], i == 0 || i == 6 ? theme.colorWeekend() : theme.colorF()),
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        for (int index = 0; index < 42; index++) {
            if (index % 7 == 0) {
                row = row();
            }
            int day = index - offset + 1;
            if (day < 1 || day > days) {
                row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                continue;
            }
            boolean weekend = index % 7 == 0 || index % 7 == 6;
            boolean isToday = todayDisplay && today.get(Calendar.YEAR) == year
                    && today.get(Calendar.MONTH) + 1 == month
                    && today.get(Calendar.DAY_OF_MONTH) == day;
            DayView cell = new DayView(getContext(), year + "-" + month + "-" + day);
            cell.setText(String.valueOf(day));
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(isToday ? theme.colorToday() : weekend ? theme.colorWeekend() : theme.colorG());
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return row;
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private class DayView extends TextView {
        private final String date;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect rect = new Rect();

        DayView(Context context, String date) {
            super(context);
            this.date = date;
            setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDatePicked(this.date);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (decor != null && DPCManager.getInstance().isDecorBG(date)) {
                rect.set(0, 0, getWidth(), getHeight());
                decor.drawDecorBG(canvas, rect, paint);
            }
            super.onDraw(canvas);
        }
    }
}
