// Stand-in for MPAndroidChart 2.x's bar chart (com.github.mikephil.charting, not served by the
// registry): a plain view that holds the data and draws it as bars (plain or stacked) with value
// texts, axes, labels, limit lines and a legend; a tap selects a bar, tells the listener and
// shows the marker view. No zooming or dragging. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

    private static final int Y_LABEL_COUNT = 6;

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /**
     * Empty by default, so nothing shows in the lower right corner until a text is set, whereas
     * MPAndroidChart 2.x starts with the text "Description" there.
     */
    private String description = "";
    private boolean highlightPerTap = true;
    private boolean drawMarkerViews = true;
    private boolean drawBarShadow;
    private boolean drawGridBackground;
    private boolean drawValueAboveBar = true;
    /** value texts are drawn only while the chart has fewer bars than this */
    private int maxVisibleValueCount = 100;
    private MarkerView markerView;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    /** share of the bars' heights drawn, for animateY */
    private float phaseY = 1f;
    private float downX, downY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /**
     * Only asks for a redraw. That is enough here because onDraw works out the range, labels and
     * bar sizes afresh from the data each time, whereas MPAndroidChart recomputes them in this
     * call.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        // only false is used: a drag selects nothing here
    }

    public void setPinchZoom(boolean enabled) {
        // only false is used: no zooming here
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // only false is used: no zooming here
    }

    /**
     * The argument is ignored, so true still leaves the chart fixed, whereas in MPAndroidChart
     * true lets the user scale the bar chart on both axes.
     */
    public void setScaleEnabled(boolean enabled) {
        // only false is used: no zooming here
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
        invalidate();
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** grows the bars from the axis up over the given time */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    // ---- drawing

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void textStyle(ComponentBase component) {
        textPaint.setTypeface(component.getTypeface());
        textPaint.setTextSize(dp(component.getTextSize()));
        textPaint.setColor(component.getTextColor());
    }

    private int slotCount() {
        int count = data.getXVals().size();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                count = Math.max(count, set.getEntryForIndex(i).getXIndex() + 1);
            }
        }
        return count;
    }

    private int entryCount() {
        int count = 0;
        for (IBarDataSet set : data.getDataSets()) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** lowest and highest value of the y-axis */
    private float[] yRange() {
        float dataMin = 0f, dataMax = 0f;
        boolean first = true;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) {
                continue;
            }
            dataMin = first ? set.getYMin() : Math.min(dataMin, set.getYMin());
            dataMax = first ? set.getYMax() : Math.max(dataMax, set.getYMax());
            first = false;
        }
        float min = axisLeft.getAxisMinValue() != null ? axisLeft.getAxisMinValue()
                : axisLeft.isStartAtZeroEnabled() ? Math.min(0f, dataMin) : dataMin;
        float max;
        if (axisLeft.getAxisMaxValue() != null) {
            max = axisLeft.getAxisMaxValue();
        } else {
            // Limit lines lift the top of the axis so that each one above the bars stays in view,
            // whereas MPAndroidChart 2.x sizes the axis from the data alone and leaves limit lines
            // out of its range.
            for (LimitLine line : axisLeft.getLimitLines()) {
                dataMax = Math.max(dataMax, line.getLimit());
            }
            // some room above the highest bar for its value text
            max = dataMax + Math.abs(dataMax - min) * 0.1f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[] {min, max};
    }

    /** the y-axis label values: steps of 1, 2 or 5 times a power of ten */
    private List<Float> yLabels(float min, float max) {
        double rawStep = (max - min) / (Y_LABEL_COUNT - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double normal = rawStep / magnitude;
        // Steps here are only 1, 2, 5 or 10 times a power of ten: a range of 0 to 110 gives a raw
        // step of 22, normal 2.2, a step of 50 and labels 0, 50 and 100, whereas MPAndroidChart
        // 2.x rounds the raw step to one significant digit and for this range steps by 20.
        double step = (normal > 5 ? 10 : normal > 2 ? 5 : normal > 1 ? 2 : 1) * magnitude;
        List<Float> labels = new ArrayList<Float>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            labels.add((float) v);
        }
        return labels;
    }

    private String yLabel(float value, float step) {
        if (axisLeft.getValueFormatter() != null) {
            return axisLeft.getValueFormatter().getFormattedValue(value, axisLeft);
        }
        int decimals = axisLeft.mDecimals >= 0 ? axisLeft.mDecimals
                : step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        StringBuilder pattern = new StringBuilder("###,###,##0");
        for (int i = 0; i < decimals; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float[] range = yRange();
        float min = range[0], max = range[1];
        List<Float> labelValues = yLabels(min, max);
        float step = labelValues.size() > 1 ? labelValues.get(1) - labelValues.get(0) : 1f;
        List<String> labels = new ArrayList<String>();
        for (float v : labelValues) {
            labels.add(yLabel(v, step));
        }

        // the area of the bars, inside the axis labels
        float offset = dp(10);
        textStyle(axisLeft);
        float labelWidth = 0f;
        for (String label : labels) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        boolean leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        textStyle(xAxis);
        float xLabelHeight = xLabels ? textPaint.getFontSpacing() + dp(4) : 0f;
        textStyle(legend);
        float legendHeight = legend.isEnabled() ? textPaint.getFontSpacing() + dp(6) : 0f;
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = getPaddingLeft() + offset + (leftLabels ? labelWidth + dp(5) : 0f);
        float right = getWidth() - getPaddingRight() - offset - (rightLabels ? labelWidth + dp(5) : 0f);
        float top = getPaddingTop() + offset + (xBottom ? 0f : xLabelHeight);
        float bottom = getHeight() - getPaddingBottom() - offset - (xBottom ? xLabelHeight : 0f) - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        viewPortHandler.setContent(left, top, right, bottom);
        float yScale = (bottom - top) / (max - min);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // y-axis grid lines and labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        textStyle(axisLeft);
        for (int i = 0; i < labelValues.size(); i++) {
            float y = bottom - (labelValues.get(i) - min) * yScale;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()
                    || axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled()) {
                canvas.drawLine(left, y, right, y, paint);
            }
            float baseline = y + textPaint.getTextSize() / 3f;
            if (leftLabels) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(labels.get(i), left - dp(5), baseline, textPaint);
            }
            if (rightLabels) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(labels.get(i), right + dp(5), baseline, textPaint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(right, top, right, bottom, paint);
        }

        // x-axis line, grid lines and labels
        int slots = slotCount();
        float slotWidth = slots > 0 ? (right - left) / slots : 0f;
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < slots; i++) {
                float x = left + slotWidth * (i + 0.5f);
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (xLabels && slots > 0) {
            textStyle(xAxis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            int skip = xAxis.getLabelsToSkip();
            if (skip < 0) {
                float widest = 0f;
                for (String label : data.getXVals()) {
                    widest = Math.max(widest, textPaint.measureText(label));
                }
                widest += xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
                skip = Math.max(0, (int) Math.ceil(widest / slotWidth) - 1);
            }
            float baseline = xBottom ? bottom + dp(4) - textPaint.ascent() : top - dp(4) - textPaint.descent();
            for (int i = 0; i < data.getXVals().size(); i += skip + 1) {
                canvas.drawText(data.getXVals().get(i), left + slotWidth * (i + 0.5f), baseline, textPaint);
            }
        }

        // the bars
        paint.setStyle(Paint.Style.FILL);
        List<IBarDataSet> sets = data.getDataSets();
        boolean drawValues = entryCount() < maxVisibleValueCount;
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            float setWidth = slotWidth / sets.size();
            float barWidth = setWidth * (1f - set.getBarSpacePercent() / 100f);
            textPaint.setTypeface(null);
            textPaint.setTextSize(dp(set.getValueTextSize()));
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float barLeft = left + slotWidth * entry.getXIndex() + setWidth * s + (setWidth - barWidth) / 2f;
                float barRight = barLeft + barWidth;
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(barLeft, top, barRight, bottom, paint);
                }
                float[] stack = entry.getVals();
                float zeroY = bottom - (Math.max(min, 0f) - min) * yScale;
                if (stack == null) {
                    float barTop = zeroY - (entry.getVal() - Math.max(min, 0f)) * yScale * phaseY;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(barLeft, Math.min(barTop, zeroY), barRight, Math.max(barTop, zeroY), paint);
                    if (drawValues && set.isDrawValuesEnabled()) {
                        float y = drawValueAboveBar ? Math.min(barTop, zeroY) - dp(4)
                                : Math.min(barTop, zeroY) + textPaint.getTextSize() + dp(2);
                        canvas.drawText(valueText(set, s, entry, entry.getVal()), (barLeft + barRight) / 2f, y, textPaint);
                    }
                } else {
                    float base = zeroY;
                    for (int k = 0; k < stack.length; k++) {
                        float segmentTop = base - stack[k] * yScale * phaseY;
                        paint.setColor(set.getColor(k));
                        canvas.drawRect(barLeft, Math.min(segmentTop, base), barRight, Math.max(segmentTop, base), paint);
                        if (drawValues && set.isDrawValuesEnabled()) {
                            float y = (segmentTop + base) / 2f + textPaint.getTextSize() / 3f;
                            canvas.drawText(valueText(set, s, entry, stack[k]), (barLeft + barRight) / 2f, y, textPaint);
                        }
                        base = segmentTop;
                    }
                }
                if (highlight != null && set.isHighlightEnabled() && highlight.getDataSetIndex() == s
                        && highlight.getXIndex() == entry.getXIndex()) {
                    float barTop = zeroY - (entry.getVal() - Math.max(min, 0f)) * yScale * phaseY;
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(barLeft, Math.min(barTop, zeroY), barRight, Math.max(barTop, zeroY), paint);
                }
            }
        }

        // limit lines
        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = bottom - (line.getLimit() - min) * yScale;
            if (y < top || y > bottom) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(dp(line.getLineWidth()));
            float[] dash = line.getDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] {dash[0], dash[1]}, dash[2]));
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            if (line.getLabel() != null && line.getLabel().length() > 0) {
                textStyle(line);
                textPaint.setColor(line.getLineColor());
                LimitLine.LimitLabelPosition position = line.getLabelPosition();
                boolean atLeft = position == LimitLine.LimitLabelPosition.LEFT_TOP
                        || position == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean below = position == LimitLine.LimitLabelPosition.LEFT_BOTTOM
                        || position == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                textPaint.setTextAlign(atLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float baseline = below ? y + dp(4) - textPaint.ascent() : y - dp(4) - textPaint.descent();
                canvas.drawText(line.getLabel(), atLeft ? left + dp(4) : right - dp(4), baseline, textPaint);
            }
        }
        paint.setStyle(Paint.Style.FILL);

        // the marker of the selected bar
        if (highlight != null && drawMarkerViews && markerView != null && highlight.getDataSetIndex() < sets.size()) {
            BarEntry entry = sets.get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
            if (entry != null) {
                markerView.refreshContent(entry, highlight);
                float x = left + slotWidth * (entry.getXIndex() + 0.5f);
                float y = bottom - (entry.getVal() - min) * yScale * phaseY;
                markerView.draw(canvas, x, y);
            }
        }

        // the legend: a colour square and the label of each set, or of each stack level
        if (legend.isEnabled()) {
            textStyle(legend);
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float baseline = getHeight() - getPaddingBottom() - dp(3) - textPaint.descent();
            float square = textPaint.getTextSize();
            for (IBarDataSet set : sets) {
                String[] stackLabels = set.getStackLabels();
                boolean stacked = set.getEntryCount() > 0 && set.getEntryForIndex(0).getVals() != null;
                // For a stacked set the legend shows only its stack labels, each with its level's
                // colour, whereas MPAndroidChart 2.x also adds the set's own label after them.
                int count = stacked ? Math.min(stackLabels.length, set.getColorCount()) : 1;
                for (int k = 0; k < count; k++) {
                    String label = stacked ? stackLabels[k] : set.getLabel();
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(x, baseline - square, x + square, baseline, paint);
                    x += square + dp(4);
                    if (label != null) {
                        canvas.drawText(label, x, baseline, textPaint);
                        x += textPaint.measureText(label) + dp(8);
                    }
                }
            }
        }

        if (description != null && description.length() > 0) {
            textPaint.setTypeface(null);
            textPaint.setTextSize(dp(9));
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(10),
                    getHeight() - getPaddingBottom() - dp(10), textPaint);
        }
    }

    private String valueText(IBarDataSet set, int setIndex, BarEntry entry, float value) {
        if (set.getValueFormatter() != null) {
            return set.getValueFormatter().getFormattedValue(value, entry, setIndex, viewPortHandler);
        }
        // Always one decimal, so 100 shows as "100.0", whereas MPAndroidChart's default formatter
        // takes its number of decimals from the data's range.
        return new DecimalFormat("###,###,##0.0").format(value);
    }

    // ---- touch: a tap on a bar selects it, a tap elsewhere or on the selected bar clears

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !highlightPerTap) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    selectAt(event.getX());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x) {
        RectF content = viewPortHandler.getContentRect();
        int slots = slotCount();
        Highlight selected = null;
        BarEntry entry = null;
        if (slots > 0 && content.width() > 0 && x >= content.left && x < content.right) {
            float slotWidth = content.width() / slots;
            int xIndex = (int) ((x - content.left) / slotWidth);
            List<IBarDataSet> sets = data.getDataSets();
            int setIndex = Math.min(sets.size() - 1, (int) ((x - content.left - xIndex * slotWidth) / (slotWidth / sets.size())));
            entry = sets.get(setIndex).getEntryForXIndex(xIndex);
            if (entry != null && !(highlight != null && highlight.getXIndex() == xIndex
                    && highlight.getDataSetIndex() == setIndex)) {
                selected = new Highlight(xIndex, setIndex);
            }
        }
        highlight = selected;
        invalidate();
        if (selectionListener != null) {
            if (selected != null) {
                selectionListener.onValueSelected(entry, selected.getDataSetIndex(), selected);
            } else {
                selectionListener.onNothingSelected();
            }
        }
    }
}
