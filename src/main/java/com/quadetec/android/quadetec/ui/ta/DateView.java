/*
 * Builds the date and time labels under a chart as a row of TextViews, laid out left to right by
 * left margin, and places the favourite heart buttons for daily charts. bindChart must run first,
 * because it supplies the chart fragment and the template label that later labels copy their size
 * from. drawLabels then reads bars and the period from that fragment, reuses or creates labels
 * through obtainLabel, and skips any label that would overlap the one before it. When the last
 * placed bar is known, drawDateLabels adds labels over the forecast area past it, and labels left
 * unused are detached at the end.
 */
package com.quadetec.android.quadetec.ui.ta;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.loader.QuoteCache.Period;
import com.quadetec.android.quadetec.data.loader.QuoteCache.PriceBar;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateView extends RelativeLayout {

    /**
     * Pool of labels reused across redraws. Entry 0 is the layout's own date TextView; later
     * entries are created on demand and stay in the list even after being removed from the layout.
     */
    private final List<TextView> labelViews = new ArrayList<>();
    private ImageButton greyHeartButton;
    private ImageButton redHeartButton;

    private TaChartFragment chartHost;
    /**
     * Template text size in pixels, taken once from the layout's date TextView plus one, and
     * applied to every label.
     */
    private int textSizePx;

    /**
     * Right edge of the last placed label. A new label is placed only if its x is strictly
     * greater, which keeps labels from overlapping.
     */
    private float nextLabelX; // next label should start from this x position
    /**
     * Index into labelViews of the next label to fill. It is reset on each drawLabels and advanced
     * only when a label is actually placed.
     */
    private int labelIndex;

    public DateView(Context context) {
        super(context);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Rebinds only when a different fragment instance is given, so repeated calls with the same
     * chart do nothing.
     */
    public void setChartHost(TaChartFragment chart) {
        if (chart != chartHost) {
            bindChart(chart);
        }

    }

    /**
     * The view lookups run only on the first binding, while the pool is empty. Later calls just
     * swap chartHost and keep the existing labels and heart buttons.
     */
    public void bindChart(TaChartFragment chart) {
        chartHost = chart;
        if (labelViews.size() == 0) {
            TextView dateText = (TextView) chart.findChildView(
                AppResources.IdRes.dateText);
            // Adding 1 to the measured size offsets the float-to-int truncation, so a 13.5px text
            // becomes 14px here.
            textSizePx = (int) (dateText.getTextSize() + 1);
            labelViews.add(dateText);
            // 增加紅心 和 灰心
            greyHeartButton = (ImageButton) chart.findChildView(AppResources.IdRes.ib_greyHeart);
            // The grey heart starts hidden for every product. The red heart stays visible here
            // unless the product check below hides it.
            greyHeartButton.setVisibility(View.GONE);
            redHeartButton = (ImageButton) chart.findChildView(AppResources.IdRes.ib_redHeart);
            if (!Quadetec.isTrendProduct()) {
                greyHeartButton.setVisibility(View.GONE);
                redHeartButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns the text of every pooled label, including ones detached by removeLabelsFrom, in pool
     * order. Returns null before the first bindChart has filled the pool.
     */
    public List<String> getDateList() {
        if (labelViews.size() > 0) {
            List<String> list = new ArrayList<>();
            for (TextView v : labelViews) {
                list.add(v.getText().toString());
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the label for a pool index, creating and appending a new TextView when the index is
     * one past the end. Callers only ask for labelIndex, which never exceeds the pool size.
     * Colour, size and fresh layout params are reset each time, so the caller must set leftMargin
     * after this call.
     */
    private TextView obtainLabel(int index) {
        TextView textView;
        if (index < labelViews.size()) {
            textView = labelViews.get(index);
            if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            // New layout params clear any leftMargin left over from an earlier draw.
            textView
                .setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT));
        } else {
            TextView dateText = labelViews.get(0);
            textView = new TextView(getContext());
            if (Quadetec.isTrendProduct() && TabFragment.dayNightFlag) {
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
            // The new view lands at position labelIndex, because the index equals the old pool
            // size in this branch.
            labelViews.add(textView);
        }
        // Re-attaches a label that removeLabelsFrom detached earlier, without adding a view twice.
        if (textView.getParent() != this) {
            this.addView(textView);
        }
        return textView;
    }

    /**
     * Detaches labels from the layout but keeps them in the pool, so the next draw can reuse them
     * through obtainLabel.
     */
    private void removeLabelsFrom(int startIndex) {
        int originSize = labelViews.size();
        if (startIndex >= originSize) {
            return;
        }
        // subList is a view over the pool; it is only read here, so the pool itself is not
        // changed.
        List<TextView> list = labelViews.subList(startIndex, originSize);
        for (TextView v : list) {
            if (v.getParent() == this) {
                this.removeView(v);
            }
        }
    }

    /**
     * Lays out all labels for a view of the given pixel width. The method does nothing when no
     * chart is bound. With no bars it detaches every label.
     */
    public void drawLabels(int width) {
        if (chartHost == null) {
            return;
        }

        // Works on a copy of the fragment's bar list, so the later subList copy does not touch the
        // fragment's data.
        List<PriceBar> dataList = new ArrayList<>(chartHost.getMainData());

        int dataSize = dataList.size();

        if (dataSize == 0) {
            removeLabelsFrom(0);
            return;
        }

        Period period = chartHost.getPeriod();
        float item_width = TaChartFragment.getSizeWidth();

        labelIndex = 0;
        nextLabelX = 0;

        // mkbln becomes true as soon as any trend line is not a TrendPower_Line. When that holds
        // and trendlinechart.drawEnabled is false, the main chart is asked to redraw.
        boolean mkbln = false;
        for (trendlinechart.ChartLine ltype : chartHost.trendChart.lines) {
            Log.e("TrendDebug", "line" + ltype.getLineType());
            if (!ltype.getLineType().equals(trendlinechart.LineType.TrendPower_Line)) {
                mkbln = true;
                break;
            }
        }

        if (!trendlinechart.drawEnabled && mkbln == true) {
            chartHost.mainChart.setRedraw(true);
        }
        // Intraday periods label hours or days. All other periods label months or years, plus
        // forecast dates beyond the last bar.
        if (period.isIntraday()) {
            // 分时图显示时间
            short lastDate = 0, lastTime = 0;
            float currentX = 0;
            int calTime;
            boolean mkdraw = false;
            int lastMonth = 0;

            // Expected hour step between labels: 3 for 15-minute bars, 1 for 5- and 1-minute bars.
            if (period == Period.MINUTE_15) {
                calTime = 3;
            } else {
                calTime = 1;
            }

            for (PriceBar data : dataList) {
                short date = data.getDate();
                short time = data.getSlot();
                String dateStr;
                TextView textView;
                int stringWidth;
                float drawPosX;
                float drawX;
                switch (period) {
                    case MINUTE_15:
                    case MINUTE_5:
                    case MINUTE_1:
                        // Within one date, a bar is labelled only when its hour (slot / 60) is
                        // exactly calTime past the last accepted bar. For example, 1-minute bars
                        // at hours 9, 9, 10 give a label only at 10. In the China market a jump of
                        // 2 that lands on hour 13 is also accepted, even for 15-minute bars. The
                        // first bar of a new date is always a candidate.
                        if (lastDate == date) {
                            int newTime = (time / 60);
                            int oldTime = (lastTime / 60);
                            int caltime = newTime - oldTime;
                            if (caltime != calTime) {
                                if (Quadetec.isChinaMarket()) {
                                    if (newTime != 13 || caltime != 2) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }

                        if (lastDate != date && (time % 60) >= 60) {
                            break;
                        }

                        // A first-column x of 0 is moved to 1, so it can pass the strict drawX >
                        // nextLabelX test while nextLabelX is still 0.
                        drawX = currentX;
                        if (drawX == 0) {
                            drawX += 1;
                        }
                        dateStr = String.format("%d", time / 60);

                        textView = obtainLabel(labelIndex);
                        stringWidth = (int) textView.getPaint().measureText(dateStr);
                        // Clamps the label so its measured text ends at the right edge instead of
                        // spilling past width.
                        drawPosX = width - stringWidth;
                        if (drawX > drawPosX) {
                            drawX = drawPosX;
                        }

                        // A label that would overlap the previous one is left unfilled and not
                        // counted, so the same pooled view is offered to the next candidate.
                        if (drawX > nextLabelX) {
                            textView.setText(dateStr);

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                textView.getLayoutParams();
                            lp.leftMargin = (int) drawX;
                            nextLabelX = drawX + stringWidth;
                            labelIndex++;
                        }
                        // lastTime and lastDate move only for bars that passed the hour filter, so
                        // the next step is measured from the last accepted bar.
                        lastTime = time;
                        lastDate = date;
                        break;
                    case MINUTE_60:
                    case MINUTE_30:
                        // Bits 5–8 of the packed date are compared as the month; the day shown
                        // below is the low five bits.
                        int calDate = ((date >> 5) & 0xF);

                        if (lastDate != date) {

                            // On each new date, a day label is tried when mkdraw is set, on the
                            // first date, or when the month changed. Afterwards 30-minute charts
                            // always set mkdraw, so every new day is tried. On 60-minute charts
                            // mkdraw flips each day, so every second day is tried, and the count
                            // restarts at a month change, whose day itself is always tried.
                            if (mkdraw || lastDate == 0 || lastMonth != calDate) {
                                if (lastMonth != calDate) {
                                    mkdraw = true;
                                }
                                drawX = currentX;
                                if (drawX == 0) {
                                    drawX += 1;
                                }
                                dateStr = String.format("%d", (date & 0x1F));

                                textView = obtainLabel(labelIndex);
                                stringWidth = (int) textView.getPaint().measureText(dateStr);

                                drawPosX = width - stringWidth;
                                if (drawX > drawPosX) {
                                    drawX = drawPosX;
                                }

                                if (drawX > nextLabelX) {
                                    textView.setText(dateStr);

                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                        textView.getLayoutParams();
                                    lp.leftMargin = (int) drawX;

                                    nextLabelX = drawX + stringWidth;
                                    labelIndex++;
                                }
                            }

                            if (period == Period.MINUTE_60 && mkdraw) {
                                mkdraw = false;
                            } else {
                                mkdraw = true;
                            }
                            lastMonth = calDate;
                            lastDate = date;
                        }
                        break;

                    default:
                        break;
                }
                // x advances by one bar width for every bar, labelled or not, so label x stays
                // aligned with bar columns.
                currentX += item_width;
            }
        } else {
            // Starts one column in, because the first bar only seeds lastCalDate and is dropped
            // from the loop below.
            float currentX = item_width;
            PriceBar lastDate = null;
            int calDate, lastCalDate;

            int mapDate;
            // 日线图显示日期
            if (period == Period.DAILY) {
                if (Quadetec.isTrendProduct() && !TabFragment.blockFlagB && !TabFragment.blockFlagA) {
                    positionHeartMarkers(item_width, dataList);
                    // 显示是否是最愛
                    chartHost.refreshFavoriteState();
                }
            } else {
                // Heart buttons are shown only for daily charts and are hidden on every other
                // non-intraday period.
                greyHeartButton.setVisibility(View.GONE);
                redHeartButton.setVisibility(View.GONE);
            }
            // 月线图显示年份，其余显示月份
            if (period != Period.MONTHLY) {
                mapDate = 5;
            } else {
                mapDate = 9;
            }

            // With a shift of 5 the compared value changes with month or year; with a shift of 9
            // (monthly) it changes only with the year, so labels mark month or year boundaries.
            lastCalDate = (dataList.get(0).getDate() >> mapDate);
            // Weekly charts label only months whose number is divisible by 3; other periods label
            // every boundary.
            int labelsMod = 1;
            if (period == Period.WEEKLY) {
                labelsMod = 3;
            }

            // Drops the first bar; index i here is bar i+1 of the original list, and the loop
            // begins at TrendLineView.startIndex.
            dataList = new ArrayList<>(dataList.subList(1, dataSize));
            for (int i = TrendLineView.startIndex; i < dataList.size(); i++) {
                // These returns leave the method at once, which also skips the forecast labels and
                // the final removeLabelsFrom.
                if ((i < 0) || (i >= dataList.size())) {
                    return;
                }
                lastDate = dataList.get(i);
                if (lastDate == null) {
                    return;
                }
                if (lastDate.isPlaceholder()) {
                    return;
                }
                calDate = (lastDate.getDate() >> mapDate);
                if (lastCalDate != calDate) {
                    // 是否整除
                    int number = (calDate & 0xF);

                    // For non-monthly periods, number is the month field (calDate & 0xF); on
                    // monthly charts it is the low bits of the year offset, and any value passes
                    // the mod-1 test.
                    if (number % labelsMod == 0) {
                        float drawX = currentX;
                        // Nudges x by at least one pixel when it would touch the previous label's
                        // right edge, so it passes the strict overlap test below.
                        if (drawX == nextLabelX || drawX == (nextLabelX - 1)) {
                            drawX = nextLabelX + 1;
                        }

                        String dateStr;
                        // 显示年份月份
                        if (period == Period.MONTHLY) {
                            // The year field counts from 1960 and is shown as two digits, so a
                            // field of 64 gives "'24".
                            dateStr = String.format(Locale.US, "'%02d", (1960 + calDate) % 100);
                        } else {
                            dateStr = String.format(Locale.US, "%d", number);
                            // Daily charts add the year to January, and weekly charts add it to
                            // month 3, for example "1/'24" or "3/'24".
                            if (period == Period.DAILY) {
                                if (dateStr.equals("1")) {
                                    String dates = String.format(Locale.US, "%02d",
                                        ((lastDate.getDate() >> 9) + 1960) % 100);
                                    dateStr = dateStr + "/" + "'" + dates;
                                }
                            }

                            // 周線日期修改
                            if (period == Period.WEEKLY) {
                                if (dateStr.equals("3")) {
                                    String dates = String.format(Locale.US, "%02d",
                                        ((lastDate.getDate() >> 9) + 1960) % 100);
                                    dateStr = dateStr + "/" + "'" + dates;
                                }
                            }
                        }

                        // 显示位置 画面的宽度
                        TextView textView = obtainLabel(labelIndex);
                        int stringWidth = (int) textView.getPaint().measureText(dateStr);
                        float drawPoxX = width - stringWidth;
                        if (drawX > drawPoxX) {
                            drawX = drawPoxX;
                        }

                        // A label that would overlap is skipped, but lastCalDate still moves
                        // below, so that boundary is not tried again.
                        if (drawX > nextLabelX) {
                            textView.setText(dateStr);

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                textView.getLayoutParams();
                            lp.leftMargin = (int) drawX;
                            nextLabelX = drawX + stringWidth;
                            labelIndex++;
                        }
                        lastCalDate = calDate;
                    }
                }
                currentX += item_width;
            }
            // lastDate holds the last bar the loop looked at, and currentX is one column past it,
            // so forecast labels continue from there.
            if (lastDate != null) {
                drawDateLabels(lastDate.getDate(), currentX, width);
            }
        }

        // Detaches the pooled labels this pass did not fill.
        removeLabelsFrom(labelIndex);
    }

    /**
     * Places one forecast label for the calendar date in c, following the same text format,
     * right-edge clamp and overlap rules as the bar labels in drawLabels. Calendar.MONTH is
     * zero-based, hence the +1.
     */
    private void drawDateLabel(Calendar c, float currentX, int width, Period period) {
        if (currentX == nextLabelX || currentX == (nextLabelX - 1)) {
            currentX = nextLabelX + 1;
        }
        String stamp;
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH) + 1;
        String dateStr;

        // 显示年份月份
        if (period == Period.MONTHLY) {
            dateStr = String.format(Locale.US, "'%02d", y % 100);
        } else {
            dateStr = String.format(Locale.US, "%d", m);
            if (period == Period.DAILY) {
                if (m == 1) {
                    stamp = String.format(Locale.US, "/'%02d", y % 100);
                    dateStr += stamp;
                }
            } else if (period == Period.WEEKLY) {
                // 如果季月,设定年的显示
                if (m == 3) {
                    stamp = String.format(Locale.US, "/'%02d", y % 100);
                    dateStr += stamp;
                }
            }
        }

        TextView textView = obtainLabel(labelIndex);
        int stringWidth = (int) textView.getPaint().measureText(dateStr);

        float drawPoxX = width - stringWidth;
        if (currentX > drawPoxX) {
            currentX = drawPoxX;
        }

        if (currentX > nextLabelX) {
            textView.setText(dateStr);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                textView.getLayoutParams();
            lp.leftMargin = (int) currentX;

            nextLabelX = currentX + stringWidth;
            labelIndex++;
        }
    }

    /**
     * Walks forecastCount future columns after the last bar and labels period boundaries. Daily
     * steps skip Saturdays and Sundays and label each new month. Weekly steps label a month change
     * only when it enters March, June, September or December (zero-based month % 3 == 2). Monthly
     * steps label each new year. Other periods add nothing.
     */
    private void drawDateLabels(int lastDate, float currentX, int width) {
        Period period = chartHost.getPeriod();
        int forecastCount = chartHost.getForecastCount();
        float item_width = TaChartFragment.getSizeWidth();

        Calendar c = ForecastInfoView.decodeDate(lastDate);

        int lastMonth;
        if (period == Period.DAILY) {
            lastMonth = c.get(Calendar.MONTH);
            for (int i = 0; i < forecastCount; i++) {
                int weekday;
                // Advances at least one day, then keeps going past weekend days; a Friday steps to
                // Monday.
                do {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                    weekday = c.get(Calendar.DAY_OF_WEEK);
                } while (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY);

                int month = c.get(Calendar.MONTH);
                if (month != lastMonth) {
                    drawDateLabel(c, currentX, width, period);
                    lastMonth = month;
                }
                currentX += item_width;
            }
        } else if (period == Period.WEEKLY) {
            lastMonth = c.get(Calendar.MONTH);
            for (int i = 0; i < forecastCount; i++) {
                c.add(Calendar.WEEK_OF_YEAR, 1);

                int month = c.get(Calendar.MONTH);
                if (month != lastMonth) {
                    if ((month % 3) == 2) {
                        drawDateLabel(c, currentX, width, period);
                    }
                    lastMonth = month;
                }
                currentX += item_width;
            }
        } else if (period == Period.MONTHLY) {
            int lastYear;
            lastYear = c.get(Calendar.YEAR);
            for (int i = 0; i < forecastCount; i++) {
                c.add(Calendar.MONTH, 1);
                int year = c.get(Calendar.YEAR);
                if (year != lastYear) {
                    drawDateLabel(c, currentX, width, period);
                    lastYear = year;
                }
                currentX += item_width;
            }
        }
    }

    /**
     * Sets both heart buttons' left margins so they sit over the saved favourite bar for the
     * current symbol, or over the last bar when no favourite matches. The larger of the two button
     * widths is used.
     */
    private void positionHeartMarkers(float item_width, List<PriceBar> data) {
        int dataLength = data.size();

        float _ibwidth;
        if (greyHeartButton.getWidth() >= redHeartButton.getWidth()) {
            _ibwidth = greyHeartButton.getWidth();
        } else {
            _ibwidth = redHeartButton.getWidth();
        }
        // chan is how far the button is wider than one bar. It shifts the button left when it
        // would pass the right edge.
        float chan = _ibwidth - item_width;

        int FavoriteDateIndex = -1;
        String key = chartHost.getCurrentName();

        // Mark with Favorite.
        // favorite date saved for the current symbol
        String myDate = PreferenceStore.getInstance(getContext()).getString(key + "date");

        // The saved value is a "/"-separated date string: month/day/year in the US market,
        // year/month/day otherwise.
        if (!myDate.equals("")) {
            // If loaded favorite status is over 3 year, clear favorite.
            Calendar c = Calendar.getInstance();
            // In the US market, "now" is first moved by timeZoneOffset hours before the three-year
            // cutoff is computed.
            if (Quadetec.isUsMarket()) {
                c.add(Calendar.HOUR_OF_DAY, timeZoneOffset());
            }
            int currentDate = SystemUtils.packDate(c.get(Calendar.YEAR) - 3,
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

            String[] splitStr = myDate.split("/");
            String y;
            String m;
            String d;
            if (Quadetec.isUsMarket()) {
                m = splitStr[0];
                d = splitStr[1];
                y = splitStr[2];
            } else {
                y = splitStr[0];
                m = splitStr[1];
                d = splitStr[2];
            }
            int favoriteDate = SystemUtils
                .packDate(Integer.parseInt(y), Integer.parseInt(m),
                    Integer.parseInt(d));
            // A favourite on or before the date three years ago is removed through the fragment.
            // Its date is still used for placement below.
            if (favoriteDate <= currentDate) {
                chartHost.removeFavorite(key);
            }

            // Scans from the newest bar back. A bar matches when its formatted date equals the
            // saved string, or when the favourite date falls strictly between the previous bar's
            // date and this bar's date. The first match from the end wins.
            for (int i = dataLength - 1; i >= 0; i--) {
                String line = PriceFormatter.formatDate(data.get(i).getDate());
                Log.e("HeartDebug", "dataList.get(i).date()" +
                    data.get(i).getDate());
                if (myDate.equals(line)
                    || (i != 0 && favoriteDate > data.get(i - 1).getDate()
                    && favoriteDate < data.get(i).getDate())) {
                    FavoriteDateIndex = i;
                    break;
                }
            }
        }
        if (FavoriteDateIndex == -1) {
            // Example with 50 bars, 10px bars, a 30px button and startIndex 0: drawPos = 490, and
            // 490 + 30 > 500, so the margin is 490 - 20 - 1 = 469. The button's right edge then
            // ends at 499.
            float drawPos = (dataLength - 1) * item_width;
            // If drawPos is > views' width then draw to the left.
            if ((drawPos + _ibwidth) > (dataLength + TrendLineView.startIndex) * item_width) {
                RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) greyHeartButton
                    .getLayoutParams();
                lpa.leftMargin = (int) (drawPos - chan - 1 - (item_width * TrendLineView
                    .startIndex));
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) redHeartButton
                    .getLayoutParams();
                lps.leftMargin = (int) (drawPos - chan - 1 - (item_width * TrendLineView
                    .startIndex));
            } else {
                // Centres the button on the last bar: 500 - 0 - 15 - 5 = 480 with the example
                // numbers above.
                float endPos = dataLength * item_width;
                RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) greyHeartButton
                    .getLayoutParams();
                lpa.leftMargin = (int) (endPos - (item_width * TrendLineView.startIndex) - (_ibwidth / 2) - (item_width / 2));
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) redHeartButton
                    .getLayoutParams();
                lps.leftMargin = (int) (endPos - (item_width * TrendLineView.startIndex) - (_ibwidth / 2) - (item_width / 2));
            }
        } else {
            // Same placement rule applied to the matched bar. The button is centred on the bar's
            // column, or shifted left by chan + 1 when centring would pass the right edge of the
            // visible bars.
            float drawPos = FavoriteDateIndex * item_width;
            // If drawPos is > views' width then draw to the left.
            if ((drawPos + (_ibwidth / 2) + (item_width / 2)) > (dataLength + TrendLineView.startIndex) * item_width) {
                RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) greyHeartButton
                    .getLayoutParams();
                lpa.leftMargin = (int) (drawPos - chan - 1 - (item_width * TrendLineView
                    .startIndex));
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) redHeartButton
                    .getLayoutParams();
                lps.leftMargin = (int) (drawPos - chan - 1 - (item_width * TrendLineView
                    .startIndex));
            } else {
                RelativeLayout.LayoutParams lpa = (RelativeLayout.LayoutParams) greyHeartButton
                    .getLayoutParams();
                lpa.leftMargin = (int) (drawPos - (_ibwidth / 2) + (item_width / 2) - (item_width * TrendLineView.startIndex));
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) redHeartButton
                    .getLayoutParams();
                lps.leftMargin = (int) (drawPos - (_ibwidth / 2) + (item_width / 2) - (item_width * TrendLineView.startIndex));
            }
        }
    }

    // 取得所在时区
    private int getTimeZone() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int zoneOffSet = calendar.get(Calendar.ZONE_OFFSET);
        // Converts the standard zone offset from milliseconds to whole hours; integer division
        // drops half-hour parts, so +5:30 gives 5. ZONE_OFFSET excludes daylight saving.
        int gmtHours = zoneOffSet / 60 / 60 / 1000;

        return gmtHours;
    }

    // hours to add to local time to reach UTC-5
    private int timeZoneOffset() {
        // Examples: UTC+8 gives -8 - 5 = -13, UTC-3 gives -5 + 3 = -2, UTC-8 gives 8 - 5 = 3, and
        // UTC-5 gives 0.
        int offset = getTimeZone();
        if (offset != -5) {
            if (offset > 0) {
                offset = -offset - 5;
            } else if (offset > -5) {
                offset = -5 - offset;
            } else {
                offset = -offset - 5;
            }
        } else {
            offset = 0;
        }
        return offset;
    }

}
