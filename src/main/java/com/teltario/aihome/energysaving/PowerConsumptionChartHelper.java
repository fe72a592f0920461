/*
 * Draws a power consumption history as a stepped line chart and builds a matching legend of
 * colored swatches in a separate container. configureChart fixes the axes once: x runs from -16 to
 * 8 hours around a base time, and y runs from 0 to 100 percent. updateChart stores the history and
 * base timestamp in fields that render, the segment builders and the hour-label formatter all
 * read. History points are sorted, clipped to the 16-hour window, split into runs by
 * classifySegment and dropped where isPoweredOnAt reports no power. One forecast run is built from
 * the same hours a week earlier, and every non-empty run becomes its own data set, rebuilt on each
 * call.
 */
package com.teltario.aihome.energysaving;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.model.PowerConsumptionData;
import com.teltario.aihome.model.PowerConsumptionHistory;
import com.teltario.aihome.model.PowerOffPeriod;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 負責將 PowerConsumptionHistory 資料渲染成 MPAndroidChart 折線圖。
 *
 * 圖表規則：
 * - X 軸：以 baseTimestamp 為 0 點的小時數（-16 ~ 8）
 * - Y 軸：0~100%
 * - baseTimestamp 前 16 小時：歷史資料，依模式分段繪製
 * - baseTimestamp 後 8 小時：以上週同時段資料作為預測（淺藍色虛線）
 * - 只繪製開機時段內的歷史資料
 * - 每次 updateChart 都重新建立資料集
 * - Legend 顯示在外部的 ViewGroup 中
 */
public class PowerConsumptionChartHelper {
    private final LineChart chart;
    /**
     * Replaced by loadFromJson or updateChart and read by all segment builders; may be null, in
     * which case the builders fall back to empty history or a 50 percent forecast.
     */
    private PowerConsumptionHistory history;
    /**
     * Unix seconds mapped to x=0; HourLabelFormatter reads this field at draw time, so axis labels
     * always follow the latest updateChart call.
     */
    private long baseTime;
    /**
     * Starts as a fixed dark gray and is replaced by the theme value in configureChart; it colors
     * the limit line, so configureChart must run before updateChart for the theme color to apply.
     */
    private int textColor;

    // 折線圖與 Legend 共用的顏色
    private static final int colorBlue      = Color.parseColor("#2196F3");
    private static final int colorGreen     = Color.parseColor("#4CAF50");
    private static final int colorRed       = Color.parseColor("#F44336");
    private static final int colorLightBlue = Color.parseColor("#90CAF9");
    /**
     * Holds the external legend; updateLegend clears and refills it, and updateChart skips the
     * legend when it is null.
     */
    private final ViewGroup container;

    public PowerConsumptionChartHelper(LineChart chart, ViewGroup container) {
        this.chart = chart;
        this.container = container;
        this.textColor = Color.parseColor("#333333");
    }

    // ================================================================
    // JSON loading
    // ================================================================

    public void loadFromJson(String json) {
        // Parse failures are logged and not rethrown, and nothing is redrawn here; the parsed
        // history reaches the chart only when it is passed to updateChart.
        try {
            history = new Gson().fromJson(json, PowerConsumptionHistory.class);
            Log.d("PowerChartHelper", "外部 JSON 載入完成：" + history.getDataCount() + " 筆");
        } catch (Exception e) {
            Log.e("PowerChartHelper", "JSON 載入失敗：" + e.getMessage());
        }
    }

    // ================================================================
    // Chart setup
    // ================================================================
    public PowerConsumptionHistory getHistory() {
        return history;
    }

    public void configureChart() {
        Context ctx = chart.getContext();

        TypedValue tv = new TypedValue();
        // tv.data is used directly as a color, so the resolved attribute must be a color value
        // rather than a reference.
        ctx.getTheme().resolveAttribute(2130969958, tv, true);
        textColor = tv.data;

        Description desc = chart.getDescription();
        desc.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        // Scaling stays off so the fixed 24-hour window cannot be zoomed away from its -16..8
        // range.
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        // 設定圖表邊距
        chart.setExtraOffsets(10, 20, 10, 10);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 24 hours in total with 9 forced labels gives one label every 3 hours: -16, -13, ..., 5,
        // 8.
        xAxis.setAxisMinimum(-16f);
        xAxis.setAxisMaximum(8f);
        xAxis.setLabelCount(9, true);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.LTGRAY);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setAxisMaximum(100f);
        // Six forced labels land at 0, 20, 40, 60, 80 and 100.
        yAxisLeft.setLabelCount(6, true);
        yAxisLeft.setTextSize(12f);
        yAxisLeft.setTextColor(Color.GRAY);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGridColor(Color.LTGRAY);
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The cast truncates, so 37.9 is shown as "37%".
                return (int) value + "%";
            }
        });

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setEnabled(false);
    }

    // ================================================================
    // Update chart
    // ================================================================

    public List updateChart(PowerConsumptionHistory history, long baseTimestamp, String percentPerHourJson) {
        this.history = history;
        this.baseTime = baseTimestamp;

        // A fresh formatter is set on every update; it reads the baseTime field assigned just
        // above.
        chart.getXAxis().setValueFormatter(new HourLabelFormatter());

        // The returned list includes empty segments and the forecast segment; updateLegend ignores
        // the empty ones.
        List<ChartSegment> segments = render(percentPerHourJson);

        // 更新 Legend（外部 view）
        View legendView = this.container;
        if (legendView != null) {
            updateLegend(segments, legendView.getContext());
        }

        return segments;
    }

    // ================================================================
    // Core render
    // ================================================================

    private List<ChartSegment> render(String percentPerHourJson) {
        // The limit line is redrawn before the segments are built so it always marks the current
        // x=0.
        addLimitLine(percentPerHourJson);
        List<ChartSegment> historySegs = buildHistorySegments();
        List<ChartSegment> forecastSegs = buildForecastSegments();

        List<ChartSegment> allSegs = new ArrayList<>();
        allSegs.addAll(historySegs);
        allSegs.addAll(forecastSegs);

        List<ILineDataSet> dataSets = new ArrayList<>();
        // The index counts every segment, empty ones included, so data set labels can skip numbers
        // but never repeat.
        for (int i = 0; i < allSegs.size(); i++) {
            ChartSegment seg = allSegs.get(i);
            if (!seg.isEmpty()) {
                // 每次都創建新的資料集，不快取
                dataSets.add(createDataSet(seg, i));
            }
        }

        if (!dataSets.isEmpty()) {
            chart.setData(new LineData(dataSets));
        } else {
            chart.setData(null);
            Log.w("PowerChartHelper", "沒有任何可繪製的資料");
        }
        chart.invalidate();

        Log.d("PowerChartHelper", "繪製完成：共 " + allSegs.size() + " 個分段");
        return allSegs;
    }

    // ================================================================
    // Limit line
    // ================================================================

    private void addLimitLine(String percentPerHourJson) {
        XAxis xAxis = chart.getXAxis();
        // Removing old limit lines first keeps repeated updates from stacking several lines at
        // x=0.
        xAxis.removeAllLimitLines();

        // 使用傳入的字串（直接顯示）
        LimitLine ll = new LimitLine(0f, percentPerHourJson);
        // The string passed in is shown as the label text exactly as given; it is not parsed.
        ll.setLineWidth(2f);
        ll.setLineColor(textColor);
        ll.setTextSize(12f);
        ll.setTextColor(textColor);
        ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        xAxis.addLimitLine(ll);
    }

    // ================================================================
    // Segment builders
    // ================================================================

    // 16 小時 = 57600 秒
    private static final long SIXTEEN_HOURS_SECONDS = 16L * 3600L;

    /**
     * 歷史段：baseTimestamp 前 16 小時內的資料，依模式分段
     * 如果有資料早於 16 小時範圍，取其中最後一筆，以 cutoff 時間點補在最前面
     * 不在開機時段內的資料不繪製，並結束目前的分段
     */
    private List<ChartSegment> buildHistorySegments() {
        List<ChartSegment> segs = new ArrayList<>();
        if (history == null || history.getHistory() == null || history.getHistory().isEmpty()) {
            return segs;
        }

        // Example: baseTime 100000 gives cutoff 100000 - 57600 = 42400, the x=-16 edge.
        long cutoff = baseTime - SIXTEEN_HOURS_SECONDS;  // 16 小時前的時間戳

        // 1) 按時間排序歷史資料
        List<PowerConsumptionData> sortedHistory = new ArrayList<>(history.getHistory());
        // Ascending order lets the scan below end on the latest point before cutoff and makes
        // segments run left to right.
        java.util.Collections.sort(sortedHistory, new java.util.Comparator<PowerConsumptionData>() {
            @Override
            public int compare(PowerConsumptionData d1, PowerConsumptionData d2) {
                return java.lang.Long.compare(d1.getUnixTimestamp(), d2.getUnixTimestamp());
            }
        });

        // 2) 找到 cutoff 之前的最後一筆資料
        PowerConsumptionData lastBeforeCutoff = null;
        for (PowerConsumptionData data : sortedHistory) {
            if (data.getUnixTimestamp() < cutoff) {
                lastBeforeCutoff = data;  // 繼續更新，找到最後一個在 cutoff 之前的點
            }
        }

        // 3) 收集在 16 小時範圍內的資料
        List<PowerConsumptionData> dataInRange = new ArrayList<>();
        for (PowerConsumptionData data : sortedHistory) {
            long timestamp = data.getUnixTimestamp();
            // Both bounds are inclusive; points after baseTime never enter the history segments.
            if (timestamp >= cutoff && timestamp <= baseTime) {
                dataInRange.add(data);
            }
        }

        // 4) 如果範圍內有資料，將 cutoff 之前的最後一筆資料插入到最前面
        if (lastBeforeCutoff != null && !dataInRange.isEmpty()) {
            // 將最後一筆超出範圍的資料作為第一個資料點（時間點為 cutoff）
            PowerConsumptionData syntheticData = new PowerConsumptionData(
                    lastBeforeCutoff.getEs_enable(),
                    lastBeforeCutoff.getEs_timesched(),
                    lastBeforeCutoff.getEs_mode(),
                    lastBeforeCutoff.getPwr(),
                    lastBeforeCutoff.getSave(),
                    String.valueOf(cutoff)
            );
            // Carrying the state from before the window to x=-16 makes the stepped line start at
            // the left edge instead of at the first point inside the window.
            dataInRange.add(0, syntheticData);
        }

        // 5) 如果範圍內沒有資料，以 cutoff 之前的最後一筆資料建立 cutoff 與 baseTime 兩個點
        if (lastBeforeCutoff != null && dataInRange.isEmpty()) {
            // 創建第一個點（cutoff 時間）
            PowerConsumptionData firstSynthetic = new PowerConsumptionData(
                    lastBeforeCutoff.getEs_enable(),
                    lastBeforeCutoff.getEs_timesched(),
                    lastBeforeCutoff.getEs_mode(),
                    lastBeforeCutoff.getPwr(),
                    lastBeforeCutoff.getSave(),
                    String.valueOf(cutoff)
            );
            // 創建第二個點（baseTime 時間）
            PowerConsumptionData secondSynthetic = new PowerConsumptionData(
                    lastBeforeCutoff.getEs_enable(),
                    lastBeforeCutoff.getEs_timesched(),
                    lastBeforeCutoff.getEs_mode(),
                    lastBeforeCutoff.getPwr(),
                    lastBeforeCutoff.getSave(),
                    String.valueOf(baseTime)
            );
            // With no points inside the window, these two copies draw one flat step from x=-16 to
            // x=0; both still pass through the power-on check.
            dataInRange.add(firstSynthetic);
            dataInRange.add(secondSynthetic);
        }

        Log.d("PowerChartHelper", "歷史窗口內資料筆數：" + dataInRange.size());

        // 6) 分段繪製
        ChartSegment current = null;
        // -1 matches no classification, which forces a new segment for the first drawn point and
        // for the first point after a power-off gap.
        int currentMode = -1;
        // These keep the previous drawn point and are not reset at power-off gaps, so a segment
        // started after a gap opens with the old value at the new x before the new value.
        float lastX = Float.NaN, lastY = Float.NaN;

        for (PowerConsumptionData data : dataInRange) {
            long ts = data.getUnixTimestamp();
            // 不在開機時段內的資料不繪製，並結束目前的分段
            if (!isPoweredOnAt(history, ts)) {
                // A point outside the powered periods closes the running segment without adding a
                // bridging entry, leaving a visible gap.
                if (current != null && !current.isEmpty()) {
                    segs.add(current);
                }
                current = null;
                currentMode = -1;
                continue;
            }

            // Seconds to hours relative to baseTime; ts = baseTime - 5400 gives x = -1.5.
            float x = (float) (ts - baseTime) / 3600f;
            float y = data.getPowerPercentage();
            int mode = classifySegment(data);

            // 第一個點或模式改變 - 創建新段落
            if (mode != currentMode) {
                // 如果當前有段落且有點，先保存
                if (current != null && !current.isEmpty()) {
                    // Example: a blue point at x=-4, y=30, then a green point at x=-2, y=50. Blue
                    // gains (-2,30), and green starts at (-2,30) then (-2,50), so the colors meet
                    // with no horizontal gap.
                    if (!Float.isNaN(lastX) && lastX != x) {
                        // 以上一個值延伸到新點的 x
                        current.addEntry(new Entry(x, lastY));
                    }
                    segs.add(current);
                }
                // 創建新段落
                current = new ChartSegment(mode);
                // 如果有前一個點，以前一個值作為新段落的起點
                if (!Float.isNaN(lastX)) {
                    current.addEntry(new Entry(x, lastY));
                }
                currentMode = mode;
            }

            // 添加當前點
            if (current == null) {
                current = new ChartSegment(mode);
                currentMode = mode;
            }
            current.addEntry(new Entry(x, y));
            lastX = x; 
            lastY = y;
        }
        // 保存最後一段（如果有的話）
        if (current != null && !current.isEmpty()) {
            // 如果最後一點在 x=0 之前，則延伸到 x=0
            if (lastX < 0) {
                // Extending to x=0 joins the history to the forecast start; a last point already
                // at x=0 needs no extension.
                current.addEntry(new Entry(0f, lastY));
            }
            segs.add(current);
        }

        Log.d("PowerChartHelper", "歷史分段數：" + segs.size());
        return segs;
    }

    /**
     * 預測段：以 baseTimestamp 為 0 點，往後延伸 8 小時
     *
     * 邏輯：
     * 1. 起點（x=0）Y 值：baseTime 之前最後一筆資料的百分比（沒有資料時為 50）
     * 2. 在 x=0 到 x=8 之間：使用上週同時段（baseTime-7d 到 baseTime-7d+8h）的資料
     * 3. 最後確保 x=8 有一個點，以最後的值延伸
     */
    private List<ChartSegment> buildForecastSegments() {
        List<ChartSegment> segs = new ArrayList<>();

        // Uses the latest point at or before baseTime from the whole history, not just the window
        // or powered periods, and 50 when there is none.
        float latestPct = findLatestPercentage();

        // Mode 3 marks the forecast; exactly one forecast segment is ever produced.
        ChartSegment seg = new ChartSegment(3);

        // 起點（x=0）Y 值固定：使用 baseTime 時間點的百分比
        seg.addEntry(new Entry(0f, latestPct));

        // 上週的資料範圍：baseTime - 7d 到 baseTime - 7d + 8h
        // 對應現在的預測時間範圍（x=0 到 x=8）
        long lastWeekStart = baseTime - 7L * 24L * 3600L;             // -7d
        // Covers the 8 hours that begin exactly one week before baseTime, so each point maps to x
        // in 0..8.
        long lastWeekEnd = baseTime - 7L * 24L * 3600L + 8L * 3600L;  // -7d + 8h

        // 嘗試從上週資料補充 x=0 到 x=8 之間的預測資料
        List<PowerConsumptionData> lastWeekData = new ArrayList<>();
        if (history != null) {
            // filterHistory returns a new list, so the sort below leaves the stored history order
            // untouched.
            lastWeekData = filterHistory(history, lastWeekStart, lastWeekEnd);
        }

        if (!lastWeekData.isEmpty()) {
            // 按時間排序上週資料
            java.util.Collections.sort(lastWeekData, new java.util.Comparator<PowerConsumptionData>() {
                @Override
                public int compare(PowerConsumptionData d1, PowerConsumptionData d2) {
                    return java.lang.Long.compare(d1.getUnixTimestamp(), d2.getUnixTimestamp());
                }
            });

            // 將上週資料轉換到當前時間軸
            // 上週資料對應的現在時間 = 上週時間 + 7天
            // 然後轉換到當前時間軸：現在時間 - baseTime，然後除以 3600 轉換為小時
            for (PowerConsumptionData data : lastWeekData) {
                long lastWeekTimestamp = data.getUnixTimestamp();
                // 計算上週資料對應的現在時間 x 值
                float x = (float)(lastWeekTimestamp + 7L * 24L * 3600L - baseTime) / 3600f;
                // x=0 代表 baseTime，x=8 代表 baseTime+8h
                if (x > 0f && x <= 8f) {  // 在 x=0 到 x=8 之間
                    float y = data.getPowerPercentage();
                    seg.addEntry(new Entry(x, y));
                }
            }

            // The logged count includes points skipped by the x range check above.
            Log.d("PowerChartHelper", "使用上週資料作為預測，共 " + lastWeekData.size() + " 筆");
        } else {
            Log.d("PowerChartHelper", "沒有上週資料，使用最後值延伸");
        }

        // 確保最後有一個點在 x=8f（8 小時後）
        Entry lastEntry = seg.getLastEntry();
        // Pads the segment to the right edge by holding the last value, so the forecast always
        // spans the full 0..8 range.
        if (lastEntry == null || lastEntry.getX() < 8f) {
            float yValue;
            if (lastEntry != null) {
                yValue = lastEntry.getY();
            } else {
                yValue = latestPct;
            }
            seg.addEntry(new Entry(8f, yValue));
        }

        segs.add(seg);
        return segs;
    }

    // ================================================================
    // Classify
    // ================================================================

    private int classifySegment(PowerConsumptionData data) {
        // 0 = 節能開啟（無排程、mode=0）
        // 1 = 關閉
        // 2 = 時間排程模式
        // 3 = 預測

        if (!"1".equals(data.getEs_enable())) {
            // Any es_enable other than "1", including null, is classified as off.
            return 1;  // 未啟用 → 關閉
        }
        String timesched = data.getEs_timesched();
        String mode = data.getEs_mode();
        if ("1".equals(timesched)) {
            // Under a time schedule, mode "0" or "65535" still counts as off; any other mode
            // string, null included, is schedule mode.
            if ("0".equals(mode) || "65535".equals(mode)) {
                return 1;  // 時間模式 mode=0 或 65535 → 關閉
            }
            return 2;  // 時間模式 mode!=0 & !=65535 → 時間模式
        }
        // Without a schedule, only mode "0" gives the blue energy-saving class; comparison is on
        // exact strings.
        if ("0".equals(mode)) {
            return 0;  // 啟用 + 無排程 + mode=0
        }
        return 1;  // 啟用 + 無排程 + mode!=0 → 關閉
    }

    // ================================================================
    // DataSet factory
    // ================================================================

    private LineDataSet createDataSet(ChartSegment seg, int index) {
        // 以索引確保每個資料集的標籤唯一
        String uniqueLabel = seg.getLabel() + "_" + index;
        LineDataSet ds = new LineDataSet(seg.getEntries(), uniqueLabel);
        ds.setLineWidth(2.5f);
        ds.setDrawCircles(false);
        ds.setDrawValues(false);
        // Stepped mode holds each value flat until the next x, which is why the builders add extra
        // entries at segment joins.
        ds.setMode(LineDataSet.Mode.STEPPED);

        // Color 0 is fully transparent, so tapping or dragging shows no highlight lines.
        ds.setHighLightColor(0);

        int mode = seg.getModeType();
        switch (mode) {
            case 0:
                ds.setColor(colorBlue);
                ds.setDrawFilled(true);
                ds.setFillColor(colorBlue);
                // Alpha 40 out of 255 gives a faint fill under the line.
                ds.setFillAlpha(40);
                break;
            case 1:  // 關閉
                ds.setColor(colorRed);
                ds.setDrawFilled(false);
                break;
            case 2:  // 時間模式
                ds.setColor(colorGreen);
                ds.setDrawFilled(true);
                ds.setFillColor(colorGreen);
                ds.setFillAlpha(40);
                break;
            case 3:  // 預測
                ds.setColor(colorLightBlue);
                // Dashes are 15 units on and 5 off with no phase offset, which distinguishes the
                // forecast from history.
                ds.enableDashedLine(15f, 5f, 0f);
                ds.setDrawFilled(true);
                ds.setFillColor(colorLightBlue);
                ds.setFillAlpha(40);
                break;
            default:
                ds.setColor(Color.GRAY);
                ds.setDrawFilled(false);
                break;
        }
        return ds;
    }

    // ================================================================
    // Legend
    // ================================================================

    private void updateLegend(List<ChartSegment> segs, Context ctx) {
        // The legend is rebuilt from scratch on each update, so modes that no longer appear
        // disappear.
        container.removeAllViews();

        // LinkedHashSet removes duplicate modes and keeps them in order of first appearance, so
        // legend order follows the chart from left to right.
        Set<Integer> modes = new LinkedHashSet<>();
        for (ChartSegment seg : segs) {
            if (!seg.isEmpty()) {
                modes.add(seg.getModeType());
            }
        }
        for (int mode : modes) {
            addLegendItem(ctx, mode);
        }
        container.setVisibility(View.VISIBLE);
        Log.d("PowerChartHelper", "動態標籤數量：" + modes.size());
    }

    private void addLegendItem(Context ctx, int mode) {
        // 跳過標籤 mode=3（預測）
        if (mode == 3) {
            return;
        }

        LinearLayout item = new LinearLayout(ctx);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);

        float density = ctx.getResources().getDisplayMetrics().density;
        ViewGroup.MarginLayoutParams itemLp;
        // FlexboxLayout params are tried first, and if their construction throws, plain
        // LinearLayout params carry the same margins.
        try {
            // 嘗試創建 FlexboxLayout.LayoutParams
            itemLp = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            // 如果失敗，改用標準的 LinearLayout.LayoutParams
            itemLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // Converts dp to pixels; at density 2.0, 8 dp becomes 16 px.
        itemLp.setMargins((int)(8 * density),(int)(4 * density),
                (int)(8 * density), (int)(4 * density));
        item.setLayoutParams(itemLp);

        View colorBox = new View(ctx);
        LinearLayout.LayoutParams boxLp = new LinearLayout.LayoutParams(
                (int)(10 * density), (int)(5 * density));
        boxLp.setMargins(0, 0, (int)(6 * density), 0);
        colorBox.setLayoutParams(boxLp);
        colorBox.setBackgroundColor(getSegmentColor(mode));
        item.addView(colorBox);

        TextView label = new TextView(ctx);
        label.setText(getSegmentLabelRes(mode));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ctx.getResources().getDimension(2131165489));
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(labelLp);
        item.addView(label);

        container.addView(item);
    }

    /**
     * 獲取分段顏色
     * @param mode 分段模式
     * @return 顏色值
     */
    private int getSegmentColor(int mode) {
        // Must stay in step with the colors chosen in createDataSet so legend swatches match the
        // lines.
        switch (mode) {
            case 0:  return colorBlue;
            case 1:  return colorRed;
            case 2:  return colorGreen;
            case 3:  return colorLightBlue;
            default: return Color.GRAY;
        }
    }


    /**
     * 獲取分段標籤文字
     * @param mode 分段模式
     * @return 標籤文字的資源 ID
     */
    private int getSegmentLabelRes(int mode) {
        // Returns string resource IDs for setText; mode 3 is filtered out by addLegendItem before
        // this is called.
        switch (mode) {
            case 0:  return 2132018499;
            case 1:  return 2132018503;
            case 2:  return 2132018514;
            case 3:  return 2132018500;  // 不會執行到
            default: return 2132020670;
        }
    }

    // ================================================================
    // Helpers
    // ================================================================

    /**
     * 檢查指定時間戳是否在有開機的時段內
     * @param history 歷史資料
     * @param timestamp Unix 時間戳（秒）
     * @return 如果在有開機時段內或在最後一個時段之後返回 true，否則返回 false
     */
    private boolean isPoweredOnAt(PowerConsumptionHistory history, long timestamp) {
        // The list returned here holds the powered periods checked below.
        List<PowerOffPeriod> periods = history.getPower_on_time();
        if (periods == null || periods.isEmpty()) {
            // 如果沒有 power_on_time 資料，預設允許繪製
            return true;
        }
        
        // 檢查是否在 power_on_time 的任何一個時段內
        long lastPeriodEnd = 0;
        // Bounds are inclusive, and any time after the latest period end also counts as powered.
        // Example: with periods [100,200] and [300,400], 150 and 450 return true and 250 returns
        // false.
        for (PowerOffPeriod period : periods) {
            long startTime = period.getStartTimestamp();
            long endTime = period.getLastTimestamp();
            if (timestamp >= startTime && timestamp <= endTime) {
                return true;
            }
            if (endTime > lastPeriodEnd) {
                lastPeriodEnd = endTime;
            }
        }
        
        // 如果時間點在最後一個時段之後，也允許繪製
        return timestamp > lastPeriodEnd;
    }

    private List<PowerConsumptionData> filterHistory(PowerConsumptionHistory history,
            long startTime, long endTime) {
        List<PowerConsumptionData> result = new ArrayList<>();
        List<PowerConsumptionData> all = history.getHistory();
        if (all == null || all.isEmpty()) {
            return result;
        }

        for (PowerConsumptionData d : all) {
            long ts = d.getUnixTimestamp();
            // Inclusive on both ends; results keep the stored order, unsorted.
            if (ts >= startTime && ts <= endTime) {
                result.add(d);
            }
        }
        return result;
    }

    private float findLatestPercentage() {
        if (history == null || history.getHistory() == null || history.getHistory().isEmpty()) {
            return 50f;
        }
        PowerConsumptionData latest = null;
        // The strict greater-than means that among equal timestamps the first one in list order
        // wins.
        long latestTs = Long.MIN_VALUE;
        for (PowerConsumptionData d : history.getHistory()) {
            long ts = d.getUnixTimestamp();
            if (ts <= baseTime && ts > latestTs) {
                latestTs = ts;
                latest = d;
            }
        }
        return latest != null ? latest.getPowerPercentage() : 50f;
    }

    private class HourLabelFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float hours) {
            // The fractional hours are truncated to whole seconds; x = -1.5 gives baseTime - 5400.
            long ts = baseTime + (long)(hours * 3600);
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(ts * 1000L);
            // Only the hour of day (0 to 23) in the device's default time zone is shown.
            return String.valueOf(cal.get(java.util.Calendar.HOUR_OF_DAY));
        }
    }
}
