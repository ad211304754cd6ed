/*
 * Draws one month as a seven-column grid. The grid has an optional month-and-year heading, a row
 * of weekday labels, then up to six week rows. Each day cell shows the day number, a lunar date
 * beside it and colored dots counted from a date-keyed map. setMonth and setFirstDayOfWeek compute
 * the column of day 1 and the month length into fields that both onDraw and getTouchedDay read, so
 * drawing and hit testing share the same cell arithmetic. A tap that starts and ends on the same
 * day either goes to the listener with a brief highlight, or moves the selection circle, which
 * grows in while the old one shrinks out under a handler-driven animation.
 */
package com.alverio.ictusocial.tkb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.alverio.ictusocial.R;
import com.alverio.ictusocial.calendar.CalConvert;

import com1.util.ThemeUtil;

import duc.cal.LunarDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class MonthView extends View {
    private int mDayPadding;
    private int mSelectionColor;
    private int mTextColor = Color.BLACK;
    private int mTextLabelColor = 0xff767676;
    private int mTextHighlightColor = 0xffffffff;
    private int mTextDisableColor;
    private String mMonthText;
    private int mMonth;
    private int mYear;
    private int mFirstDayOfWeek;
    private int mFirstDayCol;
    private int mMaxDay;
    private String[] mLabels;
    private Calendar mCalendar;
    private Paint mPaint;
    private float strokeWidthDefault;
    private float mDayBaseWidth;
    private float mDayBaseHeight;
    private float mDayWidth;
    private float mDayHeight;
    private float mSelectionRadius;
    private Typeface mTypeface = Typeface.DEFAULT;
    private int mTextSize = -1;
    private int mAnimDuration = -1;
    /**
     * Day resolved at ACTION_DOWN, or -1; a tap counts only if ACTION_UP resolves to this same
     * day.
     */
    private int mTouchedDay = -1;
    /**
     * Limits on which days are enabled. A minimum of -1 lets every day from 1 pass, and a maximum
     * of 0 or less means the month's last day.
     */
    private int mMinAvailDay = -1;
    private int mMaxAvailDay = -1;
    /**
     * For mToday, mSelectedDay and mPreviousSelectedDay, -1 means no such day; circles are drawn
     * only for values above 0.
     */
    private int mToday = -1;
    private int mSelectedDay = -1;
    private int mPreviousSelectedDay = -1;
    private int mPaddingLeft = 0;
    private int mPaddingTop = 10;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 10;
    
    /**
     * Size chosen by measureMonthView and passed to setMeasuredDimension.
     */
    private int mMonthRealWidth;
    private int mMonthRealHeight;

    /**
     * Runs from 0 to 1 over mAnimDuration and sets the radii of the growing new circle and the
     * shrinking old one.
     */
    private float mAnimProgress;
    private Interpolator mOutInterpolator;
    private Interpolator mInInterpolator;
    private long mStartTime;
    private boolean mRunning;
    private Context context;
    /**
     * Outline width for every circle. The paint is set back to strokeWidthDefault after each
     * circle so later drawing uses the original width.
     */
    private float strokeWidthCircle = 3f;

    private OnSelectDayListener onSelectDayListener;

    private int mClickColor; //tô màu khi click
    /**
     * Day drawn with mClickColor for a moment after a tap that the listener handles; -1 when none.
     */
    private int clickDay = -1;
    
    private int mWorkColor;
    private int mNoteColor;
    private int mExamColor;
    private int mHolidayColor;

    /**
     * When true, a band of mDayBaseHeight plus twice mDayPadding is reserved at the top, and both
     * drawing and touch mapping shift down by it.
     */
    private boolean isMonthText = false;

    /**
     * Keys are dates formatted as dd/MM/yyyy. Each maps a TimeTable kind (NOTE, SUBJECT_SCHOOL,
     * SUBJECT_SCHOOL_EXAM) to a count, drawn as that many dots.
     */
    private HashMap<String, HashMap<Integer, Integer>> mapWork;
    private HashMap<String, Integer> mapNote;

    /**
     * Reposted every 16 ms while an animation runs; each run recomputes progress from the elapsed
     * time.
     */
    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public MonthView(Context context, Calendar cal) {
        super(context);

        // context and mCalendar are assigned first because init reads both.
        this.context = context;
        mCalendar = cal;

        // Makes sure onDraw is called for this view even though it has no background.
        setWillNotDraw(false);
        init();
        setMonth(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
    }

    /**
     * A null map is replaced by an empty one, so later lookups need no null check.
     */
    public void setMapNote(HashMap<String, Integer> mapNote){
        if (mapNote != null){
            this.mapNote = mapNote;
        }else{
            this.mapNote = new HashMap<String, Integer>();
        }
    }

    public void setMapWork(HashMap<String, HashMap<Integer, Integer>> mapWork){
        if (mapWork != null){
            this.mapWork = mapWork;
        }else{
            this.mapWork =  new HashMap<String, HashMap<Integer, Integer>>();
        }
    }

    public void setWorkColor(int color){
        this.mWorkColor = color;
    }
    public void setHolidayColor(int color){
        this.mHolidayColor = color;
    }

    /**
     * The week start is also stored in mCalendar because calculateMonthView reads it back from
     * there into mFirstDayOfWeek.
     */
    public void setFirstDayOfWeek(int week){
        this.mFirstDayOfWeek= week;
        mCalendar.setFirstDayOfWeek(week);
        calculateMonthView();
        invalidate();
    }

    public void setNoteColor(int color){
        this.mNoteColor = color;
    }

    public void setExamColor(int color){
        this.mExamColor = color;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Kept so the thicker circle stroke can be undone after each circle.
        strokeWidthDefault = mPaint.getStrokeWidth();

        mDayPadding = ThemeUtil.dpToPx(context, 4);

        mSelectionColor =  ThemeUtil.colorPrimary(context, Color.BLACK);
        mWorkColor =  ThemeUtil.colorAccent(context, Color.BLACK);
        mHolidayColor =  ThemeUtil.colorPrimary(context, Color.BLACK);
        mClickColor =  ThemeUtil.colorAccent(context, Color.BLACK);

        mFirstDayOfWeek = mCalendar.getFirstDayOfWeek();
        // Indexed in onDraw by (mFirstDayOfWeek + i - 1) % 7, so the label order follows the
        // chosen first day of the week.
        mLabels = CalConvert.getArrayName(context, CalConvert.SHORT, CalConvert.DAY);

        mInInterpolator = new DecelerateInterpolator();
        mOutInterpolator = new DecelerateInterpolator();

        mAnimDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    /**
     * Today and the selection are marked only when the new month is the current one. The grid is
     * rebuilt only when month or year actually change, so the first call after construction always
     * recalculates, because mMonth and mYear start at 0.
     */
    public void setMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();

        if (month == calendar.get(Calendar.MONTH) &&
                year == calendar.get(Calendar.YEAR)){
            mToday = calendar.get(Calendar.DAY_OF_MONTH);
            mSelectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else{
            mToday = -1;
            mSelectedDay = -1;
        }
        if (mMonth != month || mYear != year) {
            mMonth = month;
            mYear = year;
            calculateMonthView();
            invalidate();
        }
    }

    public void setSelectedDay(int day, boolean animate) {
        if (mSelectedDay != day) {
            mPreviousSelectedDay = mSelectedDay;
            mSelectedDay = day;

            if (animate) {
                startAnimation();
            } else {
                invalidate();
            }
        }
    }

    public void setToday(int day) {
        if (mToday != day) {
            mToday = day;
            invalidate();
        }
    }

    public void setAvailableDay(int minDay, int maxDay) {
        if (mMinAvailDay != minDay || mMaxAvailDay != maxDay) {
            mMinAvailDay = minDay;
            mMaxAvailDay = maxDay;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width splits into seven columns. The height, minus the heading band and padding,
        // splits into seven rows: one for weekday labels and six for weeks.
        mDayWidth   = (w - mPaddingLeft - mPaddingRight) / 7f;
        mDayHeight  = (h - mDayBaseHeight - mDayPadding * 2 - mPaddingTop - mPaddingBottom) / 7f;
        // Half the smaller side of a cell, so the circle fits inside it.
        mSelectionRadius = Math.min(mDayWidth, mDayHeight) / 2f;
    }

    private void calculateMonthView() {
        // Setting day 1 puts the calendar on the first of the month, whose weekday gives the
        // starting column; it also keeps a day like 31 from rolling into the next month.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.MONTH, mMonth);
        mCalendar.set(Calendar.YEAR, mYear);
        mFirstDayOfWeek = mCalendar.getFirstDayOfWeek();
        mMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dow = mCalendar.get(Calendar.DAY_OF_WEEK);

        // Wraps so the column is 0 to 6. If the week starts Monday (2) and the month starts Sunday
        // (1): 1+7-2 = 6, the last column. A Wednesday (4) start gives 4-2 = 2.
        if (dow < mFirstDayOfWeek) {
            dow += 7;
            mFirstDayCol = dow - mFirstDayOfWeek;
        } else {
            mFirstDayCol = dow - mFirstDayOfWeek;
        }
        // Month names are indexed directly by the 0-based month.
        mMonthText = getDisplayName(context, CalConvert.NUMBER, CalConvert.MONTH, mMonth) + " - " + mYear;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureMonthView(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMonthRealWidth, mMonthRealHeight);
    }

    public String getmMonthText() {
        return mMonthText;
    }

    public boolean isMonthText() {
        return isMonthText;
    }

    public void setIsMonthText(boolean isMonthText) {
        this.isMonthText = isMonthText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text size is loaded on every draw. It is temporarily shrunk for lunar text and restored
        // after each day.
        mTextSize = context.getResources().getDimensionPixelOffset(R.dimen.abc_text_size_menu_material);
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(mTypeface);
        mPaint.setFakeBoldText(true);
        mPaint.setColor(mTextColor);

        // 3.5 cell widths is the center of the middle column, where the heading is centered.
        float x = 3.5f * mDayWidth + getPaddingLeft();
        float y = getPaddingTop();
        
        if (isMonthText) {
            y += mDayPadding * 2 + mDayBaseHeight;
            canvas.drawText(mMonthText.toUpperCase(), x, y, mPaint);
        }

/********** Draw day selected ************/
        float baseX = getPaddingLeft();
        float baseY = getPaddingTop();
        if (isMonthText){
            baseY +=  mDayPadding * 2 + mDayBaseHeight;
        }

        // Cell index is mFirstDayCol + day - 1, and row 0 is the label row. With mFirstDayCol 2,
        // day 10 gives index 11, so column 4, row 2.
        if (mSelectedDay > 0) {
            int col = (((mFirstDayCol + mSelectedDay - 1) % 7));
            int row = (((mFirstDayCol + mSelectedDay - 1) / 7)) + 1;

            float centerX = (col + 0.5f) * mDayWidth + baseX;
            float centerY = (row + 0.5f) * mDayHeight + baseY;
            float radius;

            // The new circle grows with the eased progress, reaching full radius when progress is
            // 1.
            if (mRunning) {
                radius   = mInInterpolator.getInterpolation(mAnimProgress) * mSelectionRadius;
            } else {
                radius   = mSelectionRadius;
            }

            mPaint.setColor(mSelectionColor);
            mPaint.setStrokeWidth(strokeWidthCircle);
            canvas.drawCircle(centerX, centerY, radius, mPaint);
            mPaint.setStrokeWidth(strokeWidthDefault);
        }

        // The old selection is drawn only while animating, with a radius shrinking from full to
        // zero.
        if (mRunning && mPreviousSelectedDay > 0) {
            int col = (((mFirstDayCol + mPreviousSelectedDay - 1) % 7));
            int row = (((mFirstDayCol + mPreviousSelectedDay - 1) / 7)) + 1;
            float centerX = (col + 0.5f) * mDayWidth + baseX;
            float centerY = (row + 0.5f) * mDayHeight + baseY;
            float radius = (1 - mOutInterpolator.getInterpolation(mAnimProgress)) * mSelectionRadius;
            mPaint.setColor(mSelectionColor);
            mPaint.setStrokeWidth(strokeWidthCircle);
            canvas.drawCircle(centerX, centerY, radius, mPaint);
            mPaint.setStrokeWidth(strokeWidthDefault);
        }

        //changeColor click day
        if (clickDay != -1){
            if (clickDay > 0) {
                int col = (((mFirstDayCol + clickDay - 1) % 7));
                int row = (((mFirstDayCol + clickDay - 1) / 7)) + 1;
                float centerX = (col + 0.5f) * mDayWidth + baseX;
                float centerY = (row + 0.5f) * mDayHeight + baseY;
                // The click circle's radius follows the same outgoing curve as the old selection.
                float radius = (1 - mOutInterpolator.getInterpolation(mAnimProgress)) * mSelectionRadius;
                mPaint.setColor(mClickColor);
                mPaint.setStrokeWidth(strokeWidthCircle);
                canvas.drawCircle(centerX, centerY, radius, mPaint);
                mPaint.setStrokeWidth(strokeWidthDefault);
            }
        }

/********** Draw day label *************/
        mPaint.setFakeBoldText(false);
        mPaint.setColor(mTextLabelColor);

        // Baseline for the weekday labels, centered in the label row; y already includes the
        // heading band when it is shown.
        float dayY = y + (mDayHeight + mDayBaseHeight) / 2f;

        for (int i=0; i<7; i++) {
            float dayX = (i + 0.5f) * mDayWidth + baseX;
            // With Monday (2) as first day, column 0 takes mLabels[1] and column 6 wraps to
            // mLabels[0].
            int d = ((mFirstDayOfWeek + i - 1) % 7);
            canvas.drawText(mLabels[d], dayX, dayY, mPaint);
        }

/********** Draw day number ************/
        int col = mFirstDayCol;
        int row = 1;
        // Last enabled day: the smaller of mMaxAvailDay and the month length, or the month length
        // when no maximum is set.
        int days = mMaxAvailDay > 0 ? Math.min(mMaxAvailDay, mMaxDay) : mMaxDay;
        // This format must match the keys in mapWork for the dots to appear.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, mMonth);
        c.set(Calendar.YEAR, mYear);
        // CalConvert takes a 1-based month while Calendar months are 0-based. The returned array
        // is read at day - 1.
        LunarDate[] lunarDates = CalConvert.getMonthLunar(mMonth + 1, mYear);
        for (int day = 1; day <= mMaxDay; day++) {

            // Color precedence is: holiday (when a holiday color is set), then disabled outside
            // the enabled range, then today, then normal text.
            if (CalConvert.isHoliday(day, mMonth + 1, mYear) && mHolidayColor != 0) {
                mPaint.setColor(mHolidayColor);
            } else {
                if (day >= mMinAvailDay && day <= days) {
                    if (day == mToday) {
                        mPaint.setColor(mSelectionColor);
                    } else {
                        mPaint.setColor(mTextColor);
                    }
                } else {
                    mPaint.setColor(mTextDisableColor);
                }
            }

            float dx = (col + 0.5f)  * mDayWidth + baseX;
            // Each week row sits one mDayHeight below the label baseline, raised 5 px.
            float dy = row * mDayHeight + dayY - 5;
            c.set(Calendar.DAY_OF_MONTH, day);
            String date = simpleDateFormat.format(c.getTime());
            canvas.drawText(getDayText(day), dx, dy, mPaint);

            // draw am lich
            mPaint.setTextSize(mTextSize * 0.6f);
            canvas.drawText(CalConvert.getLunarString(lunarDates[day - 1]), dx + mTextSize * 0.5f, dy + mTextSize * 0.5f, mPaint);


            // Saved so each dot row is drawn at full text size after the lunar text shrank the
            // paint.
            float oldTextSize = mTextSize;
            if (mapWork != null && mapWork.containsKey(date)){
                HashMap<Integer, Integer> subMap = mapWork.get(date);
                int noteSize = 0;
                int workSize = 0;
                int examSize = 0;

                if (subMap.containsKey(TimeTable.NOTE))
                    noteSize = subMap.get(TimeTable.NOTE);

                if (subMap.containsKey(TimeTable.SUBJECT_SCHOOL))
                    workSize = subMap.get(TimeTable.SUBJECT_SCHOOL);

                if (subMap.containsKey(TimeTable.SUBJECT_SCHOOL_EXAM))
                    examSize = subMap.get(TimeTable.SUBJECT_SCHOOL_EXAM);

                //draw dau cham
                String s = "";
                // Each count becomes that many dots; a work count of 3 gives three dots.
                for (int i = 1; i <= workSize; i++) {
                    s += "•";
                }
                mPaint.setTextSize(oldTextSize);
                mPaint.setColor(mWorkColor);
                canvas.drawText(s, dx, dy - mTextSize * 0.7f, mPaint);


                //draw dau cham
                Rect bounds = new Rect();
                mPaint.getTextBounds(s, 0, s.length(), bounds);
                s = "";
                for (int i = 1; i <= examSize; i++) {
                    s += "•";
                }
                mPaint.setTextSize(oldTextSize);
                // When no exam color is set, the work color is copied into the field, so it stays
                // set for later days and draws.
                if (mExamColor == 0){
                    mExamColor = mWorkColor;
                }
                mPaint.setColor(mExamColor);
                canvas.drawText(s, dx + bounds.width(), dy - mTextSize * 0.7f, mPaint);


                //draw note
                s = "";
                for (int i = 1; i <= noteSize; i++) {
                    s += "•";
                }
                mPaint.setTextSize(oldTextSize);
                if (mNoteColor == 0){
                    mNoteColor = mWorkColor;
                }
                mPaint.setColor(mNoteColor);
                // Note dots sit a further 0.3 text size above the work and exam row.
                canvas.drawText(s, dx, dy - mTextSize, mPaint);

            }
            mPaint.setTextSize(mTextSize);

            // After column 6 the next day wraps to column 0 of the next row.
            if (++col == 7) {
                col = 0;
                row++;
            }
        }
    }

    private int getTouchedDay(float x, float y) {
        // The label row is skipped, so y is measured from the first week row.
        float baseH = getPaddingTop() + mDayHeight;
        if (isMonthText) {
            baseH += mDayPadding * 2 + mDayBaseHeight;
        }

        if (x < getPaddingLeft()
                || x > getWidth() - getPaddingRight()
                || y < baseH
                || y > getHeight() - getPaddingBottom()) {
            return -1;
        }

        // Example: with mFirstDayCol 2, column 3 and row 1 give 3 + 7 - 2 + 1 = 9.
        int col = (int)Math.floor((x - getPaddingLeft()) / mDayWidth);
        int row = (int)Math.floor((y - baseH) / mDayHeight);
        int days = mMaxAvailDay > 0 ? Math.min(mMaxAvailDay, mMaxDay) : mMaxDay;
        int day = col + row * 7 - mFirstDayCol + 1;

        if (day < 0 || day < mMinAvailDay || day > days) {
            day = -1;
        }

        return day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchedDay = getTouchedDay(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                int day = getTouchedDay(event.getX(), event.getY());
                // Only days above 0 count as a tap.
                if (day == mTouchedDay && day > 0) {
                    if (onSelectDayListener != null) {
                        onSelectDayListener.selectDay(mTouchedDay, mMonth, mYear);
                        changeColorClickDay(mTouchedDay);
                    }else{
                        setSelectedDay(mTouchedDay, true);
                    }
                    mTouchedDay = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchedDay = -1;
                break;
        }

        // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to
        // arrive.
        return true;
    }

    public interface OnSelectDayListener{
        public void selectDay(int day, int month, int year);
    }

    public void changeColorClickDay(int day){
        clickDay = day;
        invalidate();
        // The highlight is cleared after 15 ms on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickDay = -1;
                invalidate();
            }
        }, 15);
    }

    private void resetAnimation(){
        mStartTime = SystemClock.uptimeMillis();
        mAnimProgress = 0f;
    }

    private void startAnimation() {
        // The animation runs only when the view is attached and has a handler. Otherwise mRunning
        // stays false and the new selection is drawn at full size.
        if (getHandler() != null) {
            resetAnimation();
            mRunning = true;
            getHandler().postAtTime(mUpdater, SystemClock.uptimeMillis() + 16);
        }

        invalidate();
    }

    private void stopAnimation() {
        mRunning = false;
        mAnimProgress = 1f;

        if (getHandler() != null) {
            getHandler().removeCallbacks(mUpdater);
        }

        invalidate();
    }

    private void update() {
        // Progress is elapsed time over duration, clamped to 1; with a 400 ms duration, 100 ms
        // gives 0.25.
        mAnimProgress = Math.min(1f, (float) (SystemClock.uptimeMillis() - mStartTime) / mAnimDuration);

        if (mAnimProgress == 1f) {
            stopAnimation();
        }

        // Rescheduled about every 16 ms until progress reaches 1 or the view loses its handler.
        if (mRunning) {
            if (getHandler() != null) {
                getHandler().postAtTime(mUpdater, SystemClock.uptimeMillis() + 16);
            } else {
                stopAnimation();
            }
        }

        invalidate();
    }

    /**
     * For day names the index is 1-based, and an index of 0 or less gives null. Month names use a
     * 0-based index.
     */
    public String getDisplayName(Context context, int size, int type, int index) {
        String text = null;

        if (type == CalConvert.DAY) {
            String[] array = CalConvert.getArrayName(context, size, CalConvert.DAY);
            if (index > 0) {
                text = array[index - 1];
            }
        } else {
            String[] array = CalConvert.getArrayName(context, size, CalConvert.MONTH);
            text = array[index];
        }

        return text;
    }

    private String getDayText(int day) {
        return day + "";
    }

    private void measureMonthView(int widthMS, int heightMS) {
        int modeWidth = MeasureSpec.getMode(widthMS);
        int sizeWidth = MeasureSpec.getSize(widthMS);
        int modeHeight = MeasureSpec.getMode(heightMS);
        int sizeHeight = MeasureSpec.getSize(heightMS);
        int minWidth, minHeight;
        int width, height;
        measureBaseSize();

        // Each cell is at least the larger base dimension: a base width of 40 and height of 36
        // give 40, so the minimum width is 280 plus padding.
        int base = Math.round(Math.max(mDayBaseWidth, mDayBaseHeight));
        minWidth = base * 7 + mPaddingLeft + mPaddingRight;
        minHeight = Math.round(base * 7 + mDayBaseHeight + mDayPadding * 2 + mPaddingTop + mPaddingBottom);

        switch (modeWidth) {
            case MeasureSpec.AT_MOST:
                width = Math.min(minWidth, sizeWidth);
                break;

            case MeasureSpec.EXACTLY:
                width = sizeWidth;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                width = minWidth;
                break;
        }

        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                height = Math.min(minHeight, sizeHeight);
                break;

            case MeasureSpec.EXACTLY:
                height = sizeHeight;
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                height = minHeight;
                break;
        }

        mMonthRealWidth  = width;
        mMonthRealHeight = height;
    }

    private void measureBaseSize() {
        mPaint.setTextSize(mTextSize);
        mPaint.setTypeface(mTypeface);
        String mBaseText = "88";
        mDayBaseWidth = mPaint.measureText(mBaseText, 0, mBaseText.length())
                        + mDayPadding * 2;
        Rect r = new Rect();
        mPaint.getTextBounds(mBaseText, 0, mBaseText.length(), r);
        // The heading and label band height is fixed at 36, used by measuring, onSizeChanged and
        // drawing alike.
        mDayBaseHeight = 36;
    }

    public void setOnSelectDayListener(MonthView.OnSelectDayListener onSelectDayListener) {
        this.onSelectDayListener = onSelectDayListener;
    }
}
