package com.quadetec.android.quadetec.ui.fundamental;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.broker.FinancialStatements;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.DividendRecord;
import com.quadetec.android.quadetec.data.broker.FinancialStatements.EpsRecord;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.util.PriceFormatter;
import com.quadetec.android.quadetec.data.util.PriceFormatter.DateFormat;
import com.quadetec.android.quadetec.data.util.PriceFormatter.PeriodFormat;
import com.quadetec.android.quadetec.data.util.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FundamentalView extends LinearLayout {
    
    /**
     * One column of the EPS table: date is a packed date and eps the sum of the records grouped
     * into it.
     */
    public static class EpsEntry{
        int date = 0;
        float eps = 0;
    }
    
    /**
     * Shared by all instances; buildEntries rebuilds it.
     */
    public static ArrayList<EpsEntry> columnSpecs = new ArrayList<EpsEntry>();
    public static List<DividendRecord> dividendList = new ArrayList<DividendRecord>();
    /**
     * Keyed by a dividend's position counted from the newest record. loadRecords stores there the
     * value of the matching record from an earlier year.
     */
    SparseArray<Float> columnOffsets;
    private FinancialStatements fundamentalData;
    private CommodityRepository marketInfo;
    View headerView;
    View contentView;

    FundamentalAdapter mainAdapter;
    

    private TableRow bottomRow;

    /**
     * Toggles between the short and the full dividends table.
     */
    private class DividendsToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FundamentalView.this.showAllDividends = !FundamentalView.this.showAllDividends;
            // Three equal columns share the width left after six text sizes. A 1080 pixel display
            // with a 30 pixel text size gives (1080 - 180) / 3 = 300 per column, and the collapsed
            // view gives the single column 900.
            int columnWidth = (FundamentalView.this.getDisplayWidth()
                    - (int) (FundamentalView.this.getResources().getDimension(com.quadetec.android.q98.R.dimen.q98_text_size) * 6.0F))
                    / 3;
            // Each branch reloads dividendList before the adapter is notified at the end, so the
            // redraw sees the list for the new mode.
            if (!FundamentalView.this.showAllDividends) {
                FundamentalView.this.loadRecentRecords();
                FundamentalView.this.firstDividendsColumn.getLayoutParams().width = columnWidth * 3;
                FundamentalView.this.secondDividendsColumn.setVisibility(View.GONE);
                FundamentalView.this.thirdDividendsColumn.setVisibility(View.GONE);
            } else {
                FundamentalView.this.loadRecords();
                FundamentalView.this.firstDividendsColumn.getLayoutParams().width = columnWidth;
                FundamentalView.this.secondDividendsColumn.getLayoutParams().width = columnWidth;
                FundamentalView.this.thirdDividendsColumn.getLayoutParams().width = columnWidth;
                FundamentalView.this.secondDividendsColumn.setVisibility(View.VISIBLE);
                FundamentalView.this.thirdDividendsColumn.setVisibility(View.VISIBLE);
            }
            FundamentalView.this.setDividendsColumnName(FundamentalView.this.showAllDividends);
            FundamentalView.this.dividendsAdapter.notifyDataSetChanged();
            FundamentalView.this.dividendsChart.invalidate();
        }
    }
    
    /**
     * Returns the text for one cell of section label at column col. An unknown label or column
     * gives an empty string.
     */
    private String getCellText(int label, int col) {
        switch (label) {
        case 0:
            // The updated record is shown only when its date is newer. It starts at its first
            // field while the base record starts at its second, so one column reads a field one
            // place later in the base record.
            if (fundamentalData.getUpdatedOverview().getDate()>fundamentalData.getOverview().getDate()) {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFirstField(), DateFormat.Y_M_D);
                case 1:
                    return "----";
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSecondField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getThirdField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFourthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getFifthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSixthField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getSeventhField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedOverview().getEighthField(), DateFormat.Y_M_D);
                }
            } else {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSecondField(), DateFormat.Y_M_D);
                case 1:
                    // Null and empty date text both show the placeholder.
                    if (fundamentalData.getOverview().getDateText() == null)
                        return "----";
                    if (fundamentalData.getOverview().getDateText().equals(""))
                        return "----";
                    if (Quadetec.isTaiwanMarket()) {
                        // Convert the leading ROC year to a Gregorian year
                        String date=fundamentalData.getOverview().getDateText();
                        // Only the leading run of digits changes, so "102/05/01" becomes
                        // "2013/05/01"; text with no leading digits is returned as it is.
                        Pattern p = Pattern.compile("^\\d+");
                        Matcher m = p.matcher(date);
                        if (m.find()){
                            int pos=m.end();
                            date=(Integer.parseInt(m.group()) + 1911) + date.substring(pos);
                        }
                        return date;
                    } else {
                        return fundamentalData.getOverview().getDateText();
                    }
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getThirdField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getFourthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getFifthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSixthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getSeventhField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getEighthField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getOverview().getNinthField(), DateFormat.Y_M_D);
                }
            }
            break;
        case 1:
            if(fundamentalData.getUpdatedFinance().getDate()>fundamentalData.getFinance().getDate()) {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFirstField(), DateFormat.Y_M_D);
                case 1:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSecondField(), DateFormat.Y_M_D);
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getThirdField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFourthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getFifthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSixthField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getSeventhField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getUpdatedFinance().getEighthField(), DateFormat.Y_M_D);
                case 8:
                    return "----";
                case 9:
                    // The bits above the low nine plus 1960 give the year shown, so 53 in those
                    // bits shows 2013. A date of 0 means there is no yield to show.
                    if(fundamentalData.getYieldRecord().getDate()==0)
                        return "----";
                    else
                        return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                }
            } else {
                switch (col) {
                case 0:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSecondField(), DateFormat.Y_M_D);
                case 1:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getThirdField(), DateFormat.Y_M_D);
                case 2:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getFourthField(), DateFormat.Y_M_D);
                case 3:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getFifthField(), DateFormat.Y_M_D);
                case 4:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSixthField(), DateFormat.Y_M_D);
                case 5:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getSeventhField(), DateFormat.Y_M_D);
                case 6:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getEighthField(), DateFormat.Y_M_D);
                case 7:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getNinthField(), DateFormat.Y_M_D);
                case 8:
                    return PriceFormatter.formatDate(fundamentalData.getFinance().getValue(), DateFormat.Y_M_D);
                case 9:
                    if(fundamentalData.getYieldRecord().getDate()==0)
                        return "----";
                    else
                        return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                }
            }
            break;
            
       
        case 2:
            if(fundamentalData.getUpdatedOperation().getDate()>fundamentalData.getOperation().getDate())
                {
                    switch (col) {
            
                    case 0:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFirstField(), DateFormat.Y_M_D);
                    case 1:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSecondField(), DateFormat.Y_M_D);
                    case 2:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getThirdField(), DateFormat.Y_M_D);
                    case 3:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFourthField(), DateFormat.Y_M_D);
                    case 4:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getFifthField(), DateFormat.Y_M_D);
                    case 5:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSixthField(), DateFormat.Y_M_D);
                    case 6:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getSeventhField(), DateFormat.Y_M_D);
                    case 7:
                        return PriceFormatter.formatDate(fundamentalData.getUpdatedOperation().getEighthField(), DateFormat.Y_M_D);
                    case 8:
                        return "----";
                    case 9:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                        }
                    } else {
            
                    switch (col) {
            
                    case 0:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSecondField(), DateFormat.Y_M_D);
                    case 1:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getThirdField(), DateFormat.Y_M_D);
                    case 2:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getFourthField(), DateFormat.Y_M_D);
                    case 3:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getFifthField(), DateFormat.Y_M_D);
                    case 4:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSixthField(), DateFormat.Y_M_D);
                    case 5:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getSeventhField(), DateFormat.Y_M_D);
                    case 6:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getEighthField(), DateFormat.Y_M_D);
                    case 7:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getNinthField(), DateFormat.Y_M_D);
                    case 8:
                        return PriceFormatter.formatDate(fundamentalData.getOperation().getValue(), DateFormat.Y_M_D);
                    case 9:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                        }
                    }
            
  
                break;
                case 3:
                    if(fundamentalData.getUpdatedCapital().getDate()>fundamentalData.getCapital().getDate())
                        {
                        switch (col) {
                        case 0:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFirstField(), DateFormat.Y_M_D);
                        case 1:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSecondField(), DateFormat.Y_M_D);
                        case 2:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getThirdField(), DateFormat.Y_M_D);
                        case 3:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFourthField(), DateFormat.Y_M_D);
                        case 4:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getFifthField(), DateFormat.Y_M_D);
                        case 5:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSixthField(), DateFormat.Y_M_D);
                        case 6:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getSeventhField(), DateFormat.Y_M_D);
                        case 7:
                            return PriceFormatter.formatDate(fundamentalData.getUpdatedCapital().getEighthField(), DateFormat.Y_M_D);
                        case 8:
                            // The value is scaled down by 100000000 before formatting, so
                            // 250000000 is passed as 2.5.
                            return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getValue() / 100000000.0f);
                        case 9:
                            return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getPrice());
                        case 10:
                            // The ratio is passed as a percentage, so 0.125 is passed as 12.5.
                            return PriceFormatter.formatPercent(fundamentalData.getUpdatedCapital().getRatio() * 100.0f, true, false);
                        case 11:
                            // The unit suffix is appended only when formatPrice did not return the
                            // "----" placeholder.
                            if (PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 1000000.0f).equals("----"))
                                return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 1000000.0f);
                            else
                                return PriceFormatter.formatPrice(marketInfo, fundamentalData.getUpdatedCapital().getCapitalAmount() / 1000000.0f) + " (\u5104)";
                        case 12:
                            return "----";
                        }
                         
                    } 
                        else
                        {
                        switch (col) {
                        case 0:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSecondField(), DateFormat.Y_M_D);
                        case 1:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getThirdField(), DateFormat.Y_M_D);
                        case 2:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getFourthField(), DateFormat.Y_M_D);
                        case 3:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getFifthField(), DateFormat.Y_M_D);
                        case 4:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSixthField(), DateFormat.Y_M_D);
                        case 5:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getSeventhField(), DateFormat.Y_M_D);
                        case 6:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getEighthField(), DateFormat.Y_M_D);
                        case 7:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getNinthField(), DateFormat.Y_M_D);
                        case 8:
                            return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getValue() / 100000000.0));
                        case 9:
                            return PriceFormatter.formatPrice(marketInfo, (float)fundamentalData.getCapital().getPrice());
                        case 10:
                            return PriceFormatter.formatPercent((float)(fundamentalData.getCapital().getRatio() * 100.0), true, false);
                        case 11:
                            if (PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0)).equals("----"))
                                return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0));
                            else
                                return PriceFormatter.formatPrice(marketInfo, (float)(fundamentalData.getCapital().getCapitalAmount() / 100000000.0)) + " (\u5104)";
                        case 12:
                            return PriceFormatter.formatDate(fundamentalData.getCapital().getEffectiveDate(), DateFormat.Y_M_D);
                        }
                    }
                    break;
                case 4:
                    switch (col) {
                    case 0:
                        if(fundamentalData.getYieldRecord().getDate()==0)
                            return "----";
                        else
                            return String.valueOf(fundamentalData.getYieldRecord().getValue()) + "% ("+((fundamentalData.getYieldRecord().getDate()>>9)+1960)+"\u5e74)";
                    case 1:
                        // Column 1 of this section ends with the empty string.
                        break;
                    }
                    break;
            }
        return "";
    }

    /**
     * Returns the text for one summary row. Rows outside 0 to 7 give "----", unlike the empty
     * string from getCellText.
     */
    private String getSummaryText(int row) {
        
        switch (row) {
        case 0:
            return PriceFormatter.formatPackedDate(fundamentalData.getSummary().getDate());
        case 1:
            return String.valueOf(fundamentalData.getSummary().getValue());
        case 2:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getFirstRate(), true, false));
        case 3:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getSecondRate(), true, false));
        case 4:
            return String.valueOf(PriceFormatter.formatPercent(fundamentalData.getSummary().getThirdRate(), true, false));
        case 5:
            // A zero multiple shows "0.0" directly. Other values are rounded to one decimal with
            // the default locale, so the decimal separator follows the device locale.
            if (fundamentalData.getSummary().getMultiple() == 0.00)
                return "0.0";
            else
                return String.valueOf(String.format("%.1f", Double.valueOf(fundamentalData.getSummary().getMultiple())));
        case 6:
            // A zero value shows "0.0" rather than the five-place form from formatDecimal.
            if (fundamentalData.getSummary().getPreciseValue() == 0.00)
                return "0.0";
            else
                return String.valueOf(PriceFormatter.formatDecimal(fundamentalData.getSummary().getPreciseValue(), 5));
        case 7:
            return String.valueOf(PriceFormatter.formatAmount((float) fundamentalData.getSummary().getAmount(), false));
        }

        return "----";
    }

    /**
     * Groups the EPS records into one entry per season, newest first.
     */
    protected void buildEntries() {
        // columnSpecs is static, so every instance shares it and each call replaces what another
        // instance built.
        columnSpecs.clear();
        
        // With no records columnSpecs stays empty; otherwise it always holds at least the entry
        // for the newest record.
        if(fundamentalData.getEpsHistory().getRecords().size()==0)
            return;
        int lastEpsSeasonDate=((EpsRecord) fundamentalData.getEpsHistory().getRecords().get(
                fundamentalData.getEpsHistory().getRecords().size()-1)).getDate();
        // Dividing by 512 keeps the bits above the low nine of a packed date. These are the same
        // bits that getCellText shifts right by 9 and shows as a year.
        int lastEpsSeason=(lastEpsSeasonDate/512);
        // The quarter digit is the text after the first character of the Q period string, and
        // parseInt throws if that text is not a number.
        int lastMonth=Integer.parseInt(PriceFormatter.formatPeriod(lastEpsSeasonDate, lastEpsSeasonDate, PeriodFormat.Q).substring(1));
        int prevEpsSeason=lastEpsSeason-1;
        float lastEpsValue = ((EpsRecord) fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1)).getValue();
        EpsEntry firstColum=new EpsEntry();
        firstColum.date=lastEpsSeasonDate;
        firstColum.eps=lastEpsValue;
        columnSpecs.add(firstColum);       
        // epsEntrySize is always the index of the last entry in columnSpecs.
        int epsEntrySize=0;
        int i = 1;
        while (i < fundamentalData.getEpsHistory().getRecords().size()) {

            // Records are read from the end of the list backwards, so the grouping holds only if
            // the list is ordered oldest first.
            int iEpsSeasonDate = ((EpsRecord) fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1-i)).getDate();
            float epsValue = ((EpsRecord) fundamentalData.getEpsHistory().getRecords().get(fundamentalData.getEpsHistory().getRecords().size()-1-i)).getValue();

            // Records dated 0 are skipped and add nothing to any entry.
            if (iEpsSeasonDate != 0) {
                int iMonth=Integer.parseInt(PriceFormatter.formatPeriod(iEpsSeasonDate, lastEpsSeasonDate, PeriodFormat.Q).substring(1));
                int iEpsSeason=(iEpsSeasonDate/512);
                // A record joins the current entry while it is newer than the same quarter of year
                // prevEpsSeason. If the newest record is in year 53, quarter 3, then records from
                // year 52 quarter 4 onward are summed into that first entry.
                if((iEpsSeason>prevEpsSeason)||((iEpsSeason==prevEpsSeason)&&(iMonth>lastMonth)))
                {
                    columnSpecs.get(epsEntrySize).eps+=epsValue;
                    i++;
                }
                else
                {               
                    // A new entry is dated by its year alone, as year times 512, so only the first
                    // entry carries a full record date. With prevEpsSeason 52 the entry date is
                    // 26624.
                    int expectValue = (prevEpsSeason*512);
                    prevEpsSeason-=1;
                    iEpsSeason=(iEpsSeasonDate/512);
                    // If the record still falls outside the moved window, i stays unchanged and
                    // the loop tests the same record again. prevEpsSeason drops on every pass, so
                    // the record is eventually accepted and the loop ends.
                    if((iEpsSeason>prevEpsSeason)||((iEpsSeason==prevEpsSeason)&&(iMonth>lastMonth)))
                    {
                        EpsEntry iColum=new EpsEntry();
                        iColum.date=expectValue;
                        iColum.eps=epsValue;
                        columnSpecs.add(iColum);
                        i++;
                        epsEntrySize++;
                    }
                    // otherwise the same record is checked again against the season before
                }
            } else {
                i++;
            }
        }
       
    }
    
    private void loadRecords() {
        dividendList.clear();
        // Working on a copy keeps the trim below from touching the history held in
        // fundamentalData.
        dividendList=new ArrayList<DividendRecord>(fundamentalData.getDividendHistory().getRecords());
        int count = dividendList.size();
        if (count >= 0) {
            columnOffsets.clear();
            int lastEpsSeasonDate=0;
            if(count > 0)
            lastEpsSeasonDate=dividendList.get(count - 1).getDate();
            // i = 0 is the newest record, since entries are taken from the end of the list.
            for (int i = 0; i < count; ++i) {
                int iEpsSeasonDate = dividendList.get(count-1-i).getDate();
                String idur =PriceFormatter.formatPeriod(iEpsSeasonDate,lastEpsSeasonDate, PeriodFormat.Q_YYYY);
                // The quarter digit is parsed before the zero-date check, so formatPeriod must
                // yield a digit at index 1 even for a date of 0, or parseInt throws.
                int iMonth=Integer.parseInt(idur.substring(1, 2));
                if (iEpsSeasonDate != 0) {
                    // Only look back to the first day of the previous year
                    Calendar epsCal = SystemUtils.toCalendar(iEpsSeasonDate);
                    // For a record in 2013 the bound is the packed date of 2012-01-01, and nothing
                    // older is compared. The month passed on is Calendar's zero-based value.
                    epsCal.add(Calendar.YEAR, -1);
                    epsCal.set(Calendar.MONTH, Calendar.JANUARY);
                    epsCal.set(Calendar.DAY_OF_MONTH, 1);
                    int expectDividen = SystemUtils.toPackedDate(epsCal.get(Calendar.YEAR), epsCal.get(Calendar.MONTH), epsCal.get(Calendar.DAY_OF_MONTH));

                    for (int j = i + 1; j < count; ++j) {
                        
                        int jdate =dividendList.get(count-1-j).getDate();
                        // The scan stops at the first record on or before the bound, which is
                        // correct only while the list is sorted by date.
                        if(jdate <=expectDividen  )
                            break;
                        int jMonth=Integer.parseInt(PriceFormatter.formatPeriod(dividendList.get(count-1-j).getDate(),lastEpsSeasonDate, PeriodFormat.Q_YYYY).substring(1, 2));
                        // A match has the same quarter digit but a different period string, so
                        // records from the very same period are passed over. Only the newest match
                        // is stored, because of the break.
                        if (iMonth == jMonth && !idur.equals(PriceFormatter.formatPeriod(dividendList.get(count-1-j).getDate(), lastEpsSeasonDate,PeriodFormat.Q_YYYY))) {
                            float jValue = dividendList.get(count-1-j).getValue();
                            // Keys count from the newest record, so after the trim to eight below,
                            // keys 0 to 7 still line up with the kept records.
                            columnOffsets.put(i, jValue);
                            break;
                        }
                    }
                }
                

            }
            
        }
        count = dividendList.size();
        if(count>8)
        {
            // Only the newest eight records are kept; subList gives a view backed by the copied
            // list.
            dividendList = dividendList.subList(count-8, count);
        }
    }
}
