/*
 * Stand-in for the AigeStudio DatePicker's DPTManager (cn.aigestudio.datepicker), which no
 * registry serves: holds the theme that every month view of the process is drawn with.
 */
package cn.aigestudio.datepicker.bizs.themes;

import android.graphics.Color;

public class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();

    private DPTheme theme = new DPTheme() {
        public int colorBG() { return Color.WHITE; }
        public int colorBGCircle() { return Color.LTGRAY; }
        public int colorTitleBG() { return Color.WHITE; }
        public int colorTitle() { return Color.BLACK; }
        public int colorToday() { return Color.GRAY; }
        public int colorG() { return Color.BLACK; }
        public int colorF() { return Color.BLACK; }
        public int colorWeekend() { return Color.BLACK; }
        public int colorHoliday() { return Color.BLACK; }
    };

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPTheme theme) {
        this.theme = theme;
    }

    public DPTheme theme() {
        return theme;
    }
}
