/*
 * Holds the state of a LinearLayout info panel for one commodity code and maps the chosen page and
 * market type to a list position and a channel. setStockCode checks the code against the
 * PortfolioManager and CommodityRepository caches, then records its market type, code and rank, or
 * clears the views and market fields when the check fails. setFormPref restores a saved page,
 * position and channel for the default item before it calls setStockCode. The static stockCode,
 * currentType and clearCallback are shared by every instance, and SectorAdapter draws rows from
 * the parallel sectorNames and historyNames lists.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.util.SecurityType;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.q98.R;

import java.util.ArrayList;
import java.util.List;

public class InfoMsg extends LinearLayout {

  View infoLayout;
  View infoMain;

  int textSize = 17;

  // page currently shown, BSD by default
  private PageType showType = PageType.BSD_STOCK;
  /**
   * Listed in the same order as the positions updateTypeIndex gives a stock whose default item's
   * code is not "US": BSD_STOCK 0, OHL_STOCK 1, W52_STOCK 2, Best5 3, Sector 4.
   */
  PageType[] fullStockPages = { PageType.BSD_STOCK, PageType.OHL_STOCK,
      PageType.W52_STOCK, PageType.Best5, PageType.Sector };

  /**
   * Static, so every instance sees the code set last by setStockCode; an invalid code leaves it as
   * it was.
   */
  static String stockCode;

  // asumed it is stock type when initialize
  static SecurityType currentType = SecurityType.Stock;

  /**
   * Filled by updateTypeIndex or copied from a CommodityInfo in setFormPref; in updateTypeIndex it
   * differs from channelNumber only for Index.
   */
  private int checkedItem = 0;
  private int channelNumber = 0;

  private SecurityType marketType;
  private String market;
  /**
   * Set from the repository rank and set to null when setStockCode rejects a code.
   */
  private Integer marketCode = 0;
  private boolean isIndex = false;
  private boolean isHongKong = false;

  /**
   * Row i of SectorAdapter shows sectorNames[i] beside historyNames[i], so historyNames must have
   * at least as many entries as sectorNames.
   */
  private List<String> sectorNames = new ArrayList<String>();
  private List<String> historyNames = new ArrayList<String>();
  InfoViews viewHolder;

  Activity activity;

  private static Callback clearCallback;

  /**
   * Derives checkedItem and channelNumber from marketType and showType; when no case matches, both
   * keep their earlier values, and a null marketType changes nothing.
   */
  private void updateTypeIndex() {
    if (marketType == null)
      return;

    switch (marketType) {
      // Warrant puts INFO_WARRANT at position 2, where stocks have W52_STOCK.
      case Warrant: {
        switch (showType) {
          case BSD_STOCK:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case OHL_STOCK:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case INFO_WARRANT:
            checkedItem = 2;
            channelNumber = 2;
            break;
          case Best5:
            checkedItem = 3;
            channelNumber = 3;
            break;
          case Sector:
            checkedItem = 4;
            channelNumber = 4;
            break;
        }
      }
        break;
      case Stock:
        // The branch is chosen by the code of the default item, not by the code passed to
        // setStockCode; for "US" only the first three pages are matched, so Best5 or Sector leaves
        // the earlier values.
        if (CommodityRepository.cache
                .getCommodity(PortfolioManager.getDefaultItem()).getCode()
                .compareTo("US") != 0) {
          switch (showType) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
            case Best5:
              checkedItem = 3;
              channelNumber = 3;
              break;
            case Sector:
              checkedItem = 4;
              channelNumber = 4;
              break;
          }
        } else {
          switch (showType) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
          }
        }
        break;
      case ETF:
        // Same mapping as Stock, with the test written the other way round: "US" matches three
        // pages, any other code five.
        if (CommodityRepository.cache
                .getCommodity(PortfolioManager.getDefaultItem()).getCode()
                .compareTo("US") == 0) {
          switch (showType) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
          }
        } else {
          switch (showType) {
            case BSD_STOCK:
              checkedItem = 0;
              channelNumber = 0;
              break;
            case OHL_STOCK:
              checkedItem = 1;
              channelNumber = 1;
              break;
            case W52_STOCK:
              checkedItem = 2;
              channelNumber = 2;
              break;
            case Best5:
              checkedItem = 3;
              channelNumber = 3;
              break;
            case Sector:
              checkedItem = 4;
              channelNumber = 4;
              break;
          }
        }
        break;
      case Index:
        // Here the position runs one ahead of the channel: W52_INDEX gives checkedItem 2 but
        // channelNumber 1, and OHL_INDEX gives 1 and 0.
        switch (showType) {
          case OHL_INDEX:
            checkedItem = 1;
            channelNumber = 0;
            break;
          case W52_INDEX:
            checkedItem = 2;
            channelNumber = 1;
            break;
        }
        break;
      case MarketIndex:
        switch (showType) {
          case BSD_INDEX:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case OHL_INDEX:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case W52_INDEX:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
        break;
      case Future: {
        // page types matched by their position in PageType
        int ordinal = showType.ordinal();
        // Ordinal 4 goes to slot 2 and ordinal 3 to slot 3, so the order differs from the enum
        // order; ordinal 2 leaves both values unchanged.
        switch (ordinal) {
          case 0:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case 1:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case 3:
            checkedItem = 3;
            channelNumber = 3;
            break;
          case 4:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
      }
        break;
      default: {
        // page types matched by their position in PageType
        int ordinal = showType.ordinal();
        // Only ordinals 0, 1 and 7 match; ordinal 7 takes slot 2.
        switch (ordinal) {
          case 0:
            checkedItem = 0;
            channelNumber = 0;
            break;
          case 1:
            checkedItem = 1;
            channelNumber = 1;
            break;
          case 7:
            checkedItem = 2;
            channelNumber = 2;
            break;
        }
      }
        break;
    }
  }

  public int getShowTypeID() {
    // setFormPref turns this id back into a page with PageType.fromIndex.
    return showType.toIndex();
  }

  public void setStockCode(String stockCode) {
    // Rejects a null code, one missing from cacheBySymbol or from the commodity cache, and any
    // code when the default item is empty; the tests run left to right, so null stops before the
    // map lookup.
    if (stockCode == null
            || !PortfolioManager.cacheBySymbol.containsKey(stockCode)
            || PortfolioManager.getDefaultItem().compareTo("") == 0
            || !CommodityRepository.cache.lookupByKey(stockCode)) {
      removeAllViews();
      marketType = null;
      market = null;
      marketCode = null;
      return;
    }

    // Assigns the static field, so the code is shared with other instances.
    this.stockCode = stockCode;
    CommodityRepository repo = CommodityRepository.cache.getCommodity(stockCode);
    marketType = repo.getMarket();
    // marketType is set before updateSelectedItem runs, and currentType is updated with it.
    currentType = marketType;

    updateSelectedItem();

    if (repo.getMarket() == SecurityType.Index
            || repo.getMarket() == SecurityType.MarketIndex) {
      // Set for Index and MarketIndex; it is not cleared here for other types.
      isIndex = true;
    }
    market = repo.getCode();
    if (market.equals("HK"))
      isHongKong = true;
    marketCode = repo.getRank();
  }

  /**
   * Acts only when the saved commodity equals the default item; page, position and channel are
   * copied first, then setStockCode validates the code and removeAllViews empties the layout.
   */
  public void setFormPref(CommodityInfo cInfo) {
    String default_stockCode = PortfolioManager.getDefaultItem();
    if (cInfo.getCommodity().compareTo(default_stockCode) == 0) {
      showType = PageType.fromIndex(cInfo.getShowTypeId());
      checkedItem = cInfo.getTypeNumber();
      channelNumber = cInfo.getChannelNumber();
      setStockCode(cInfo.getCommodity());

      removeAllViews();

      if (currentType == null || currentType == SecurityType.ETF
              || !CommodityRepository.cache.lookupByKey(default_stockCode)) {
        return;
      }
    }
  }

  /**
   * One listener is shared by all instances, and each call replaces the last one.
   */
  public static void setOnRunDataListener(Callback listener) {
    clearCallback = listener;
  }

  /**
   * Does nothing when no listener has been registered.
   */
  private static void notifyRunData() {
    if (clearCallback != null)
      clearCallback.onAction();
  }

  /**
   * viewHolder must be filled before this runs; it makes cells M through T visible.
   */
  private void showAllViews() {
    viewHolder.cellM.setVisibility(View.VISIBLE);
    viewHolder.cellN.setVisibility(View.VISIBLE);
    viewHolder.cellO.setVisibility(View.VISIBLE);
    viewHolder.cellP.setVisibility(View.VISIBLE);
    viewHolder.cellQ.setVisibility(View.VISIBLE);
    viewHolder.cellR.setVisibility(View.VISIBLE);
    viewHolder.cellS.setVisibility(View.VISIBLE);
    viewHolder.cellT.setVisibility(View.VISIBLE);

    if (TabFragment.isRefreshing) {
    }
  }

  public void showToast(String message) {
    ToastHelper.showToast(getContext(), message);
  }

  // gray or black background, optionally white text
  private TextView styleView(TextView view, boolean grayBackground, boolean whiteText) {
    if (grayBackground) {
      view.setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
    } else {
      view.setBackgroundColor(Color.BLACK);
    }
    if (whiteText) {
      view.setTextColor(Color.WHITE);
    }
    return view;
  }

  private void reset() {
  }

  /**
   * Count and items come from sectorNames, while getView also reads historyNames at the same
   * index.
   */
  private class SectorAdapter extends BaseAdapter {
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private SectorViewHolder holder;

    @Override
    public int getCount() {
      return sectorNames.size();
    }

    @Override
    public Object getItem(int position) {
      return sectorNames.get(position);
    }

    @Override
    public long getItemId(int position) {
      return sectorNames.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // Each call inflates a new row, so the convertView passed in is replaced.
      holder = new SectorViewHolder();
      convertView = inflater.inflate(R.layout.layout_root_sector, null);
      holder.label01 = (TextView) convertView
              .findViewById(R.id.info_label01);
      holder.label02 = (TextView) convertView
              .findViewById(R.id.info_label02);

      Paint pa = new Paint();
      // Copies the label's paint so the measured width uses its text size and typeface.
      pa.set(holder.label01.getPaint());
      pa.measureText(sectorNames.get(position));

      // a name wider than the fixed column takes its own width
      if (getResources().getDimensionPixelSize(
              R.dimen.q98_infoMsg_sector_textview_width) < pa
              .measureText(sectorNames.get(position))) {
        holder.label01.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        holder.label02.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
      } else {
        holder.label01
                .setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        getResources()
                                .getDimensionPixelSize(
                                        R.dimen.q98_infoMsg_sector_textview_width),
                        LinearLayout.LayoutParams.FILL_PARENT));
      }

      holder.label01.setText(sectorNames.get(position));
      holder.label02.setText(historyNames.get(position));

      convertView.setTag(viewHolder);

      int fontheight = convertView.getHeight();

      // For the trend product, the row and both labels get a gray background and white text.
      if (Quadetec.isTrendProduct()) {
        ((LinearLayout) convertView.findViewById(R.id.linearLayout_sector))
                .setBackgroundColor(getResources().getColor(R.color.earlylearner_gray));
        styleView(holder.label01, true, true);
        styleView(holder.label02, true, true);
      }

      return convertView;
    }

    class SectorViewHolder {
      TextView label01;
      TextView label02;
    }
  }

  /**
   * Run by notifyRunData when a listener is registered.
   */
  public interface Callback {
    public void onAction();
  }

  /**
   * Holds references to the panel's views; showAllViews reads cellM through cellT.
   */
  class InfoViews {


    FontFitTextView cellZ;

    LinearLayout sectionRow1;
    LinearLayout sectionRow2;
    LinearLayout sectionRow3;
    LinearLayout sectionRow4;
    LinearLayout sectionRow5;
    LinearLayout sectionRow6;
    LinearLayout sectionRow7;
    LinearLayout sectionRow8;
    LinearLayout sectionRow9;
    LinearLayout sectionRow10;

    TextView titleU;
    TextView titleV;
    TextView titleW;
    TextView titleX;
    TextView titleY;

    FontFitTextView cellA;
    ImageView highArrow;
    ImageView lowArrow;
    ImageView rateArrow;
    ImageView openArrow;
    ImageView closeArrow;
    ImageView priceArrow;
    ImageView changeArrow;

    FontFitTextView cellB;
    FontFitTextView cellC;
    FontFitTextView cellD;
    FontFitTextView cellE;
    FontFitTextView cellF;
    FontFitTextView cellG;
    FontFitTextView cellH;
    FontFitTextView cellI;
    FontFitTextView cellJ;
    FontFitTextView cellK;
    FontFitTextView cellL;
    FontFitTextView cellM;
    FontFitTextView cellN;
    FontFitTextView cellO;
    FontFitTextView cellP;
    FontFitTextView cellQ;
    FontFitTextView cellR;

    FontFitTextView cellS;
    FontFitTextView cellT;

    ImageView bidArrow;
    ImageView askArrow;
    ImageView volumeArrow;

    FontFitTextView cellAA;
    FontFitTextView cellAB;
    FontFitTextView cellAC;
    FontFitTextView cellAD;
    FontFitTextView cellAE;
    FontFitTextView cellAF;
    FontFitTextView cellAG;
    FontFitTextView cellAH;
    FontFitTextView cellAI;
    FontFitTextView cellAJ;
    FontFitTextView cellAK;
    FontFitTextView cellAL;
    FontFitTextView cellAM;
    FontFitTextView cellAN;
    FontFitTextView cellAO;
    FontFitTextView cellAP;
    FontFitTextView cellAQ;
    FontFitTextView cellAR;
    FontFitTextView cellAS;

    ListView stockList;
  }

  public interface OnInfoUpdateListener {
    void onInfoUpdate(int channel, String stockCode);
  }
}
