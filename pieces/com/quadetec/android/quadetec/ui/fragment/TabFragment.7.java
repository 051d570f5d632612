/*
 * Keeps the tab bar of a security detail and chart screen in step with the selected security and
 * with saved settings. Which tab is selected, and which flags apply, is held in static fields, so
 * every instance and other classes see the same values. Each setXxxTabSelected method clears every
 * button in its group and then highlights the button or buttons that match the index. onResume
 * calls loadPreferences first, then settles the current symbol, registers the realtime quote
 * listener and sets each button's visibility, icon and label according to the security's market
 * and the product checks on Quadetec. onPause undoes the listener registration and clears the lock
 * and drag flags.
 */
package com.quadetec.android.quadetec.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.commodity.CommodityRepository;
import com.quadetec.android.quadetec.data.commodity.Sector;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.chart.Chart;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MainLinearButton;
import com.quadetec.android.quadetec.ui.util.Q98HalfImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.Q98ImageMainButton;
import com.quadetec.android.quadetec.ui.util.TitleBar;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

    /**
     * Static, so one value is shared by all instances; updateForSymbol sets it to 1 for securities
     * that hasIndustryCode accepts.
     */
    public static int currentIndex;
    /**
     * Static, set together with currentIndex; updateForSymbol sets it to 2 in the same case.
     */
    public static int currentIndexType;

    /**
     * Flags loaded from the "tabfragment" preferences
     */
    public static boolean cdpEnabled;
    /**
     * Besides its load in loadPreferences, onResume rewrites this flag: it is forced false for
     * forex and read again from "AVL_flag" for every other market.
     */
    public static boolean avlFlag;
    public static boolean showHighLow;
    public static boolean mcdpFlag;
    public static boolean mzoomFlag;
    public static boolean chartSwitchFlag;
    public static boolean buttonsHighlighted;

    /**
     * Static tab indexes shared across instances; updateTabIndexes always sets mainTab to 4, and
     * updateForSymbol sets it to 3.
     */
    public static int mainTab = 0;
    /**
     * updateTabIndexes sets 1 for a warrant default item and 0 otherwise; updateForSymbol raises
     * any value below 2 up to 2.
     */
    public static int subTab = 0;
    public static boolean isDragging = false;
    public static boolean chartFullScreen = false;
    public static boolean forceLandscape = false;
    public static boolean futureMode = false;
    public static boolean portfolioSelectionLocked = false;
    public static boolean hideDrawTools = false;
    public static boolean gainChartMode = false;
    public static boolean noteChartMode = false;
    public static boolean portraitPreferred = false;
    public static boolean hideChartButtonFlag = false;
    public static boolean chartTabSelectedFlag = false;
    /**
     * Set in onResume for Taiwan stocks, futures and warrants, and cleared again in onPause.
     */
    public static boolean isLocked = false;

    Q98HalfImageButton highLowButton;
    public Button avlButton;
    public Button twMarketButton;
    public ImageView portfolioIcon;
    public ImageView secondPortfolioIcon;
    MainButton chartTabButton0;
    MainButton chartTabButton1;
    MainButton chartTabButton2;
    MainButton chartTabButton3;
    MainButton altChartTabButton0;
    MainButton altChartTabButton1;
    MainButton altChartTabButton2;
    MainButton altChartTabButton3;
    public MainButton chartChartExtraButton;
    MainButton detailTab0;
    MainButton detailTab1;
    MainButton detailTab3;
    MainButton detailTab2;
    MainButton bullBearButton;
    MainButton inventoryButton;
    MainButton financingButton;
    Fragment basicFragment;
    TitleBar titleBar;
    public LinearLayout detailLayout;
    FontFitTextView detailTab5;
    public LinearLayout chartLayout;
    MainLinearButton titleButton;
    MainButton actionButton;
    MainButton summaryTab2;
    MainButton summaryTab4;
    MainButton mainAnalysis;
    MainButton summaryTab6;
    MainButton singleTabButton;
    Button altDetailTab0;
    Button altDetailTab1;
    Button altDetailTab2;
    Q98HalfImageButton backButton;
    public Q98ImageButton chartPrevButton;
    public Q98ImageButton chartNextButton;
    public ImageView portfolioActionView;
    public Q98ImageMainButton mainImageButton;
    TextView noteText;
    TableRow detailRow;
    CommodityRepository stockInfo;
    public Activity activity;
    /**
     * Layout params swapped between summary buttons (summaryTab4, financingButton, summaryTab2)
     * according to market and product.
     */
    LinearLayout.LayoutParams incomeParams;
    LinearLayout.LayoutParams exParams;
    HorizontalScrollView horScrollView;
    TaChartFragment chartFragment3;
    public LinearLayout portfolioLayout;
    public LinearLayout portfolioRemoveLayout;
    LinearLayout drawToolsLayout;
    LinearLayout chartRow1;
    LinearLayout extraToolsLayout;
    private MainButton chartTabsLeft;
    private MainButton adamButton;
    /**
     * Assigned in loadPreferences, which onResume calls first, so the read of "AVL_flag" later in
     * onResume finds it set.
     */
    private SharedPreferences prefs;
    Fragment specialFragment;
    Fragment extraFragment;
    MainButton toolButton1;
    MainButton toolButton2;
    FontFitTextView toolLabel;
    FontFitTextView detailTab4;
    MainButton toolButton3;
    MainButton bargainingChipButton;
    public Button button;
    List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Read from PortfolioManager when the fragment is built, and read again on each onResume.
     */
    private String currentStockId = PortfolioManager.getDefaultItem();
    public Activity hostActivity = null;

    public class CheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        }
    }

    /**
     * Looks up the entry's sectors by key and, when hasIndustryCode accepts them, hides three
     * summary buttons, selects summary tab 2 and forces the static indexes; otherwise it shows
     * buttons again by product type.
     */
    public void updateForSymbol( PortfolioEntry pf ) {
        // The key must resolve through StockInfoFactory, because its sector list is read straight
        // away.
        if ( hasIndustryCode( CommodityRepository.StockInfoFactory.get( pf.getKey() ).getSectorIds() ) ) {
            bullBearButton.setVisibility( View.GONE );
            inventoryButton.setVisibility( View.GONE );
            financingButton.setVisibility( View.GONE );
            summaryTab4.setLayoutParams( incomeParams );
            setSummaryTabSelected( 2 );
            currentIndex = 1;
            currentIndexType = 2;
            mainTab = 3;
            // Only raises subTab, so 0 or 1 becomes 2 while 3 stays 3.
            if ( subTab < 2 ) {
                subTab = 2;
            }
        } else {
            // The two checks are exclusive: a trend product shows the bull/bear button, and any
            // other product shows the inventory button instead. The financing button is shown in
            // both cases.
            if ( Quadetec.isTrendProduct() ) {
                bullBearButton.setVisibility( View.VISIBLE );
            }
            if ( !Quadetec.isTrendProduct() ) {
                inventoryButton.setVisibility( View.VISIBLE );
            }
            financingButton.setVisibility( View.VISIBLE );
            summaryTab4.setLayoutParams( exParams );
        }
    }

    /**
     * Walks each sector up its parent chain and checks whether it ends at sector 599.
     */
    public boolean hasIndustryCode( List<Integer> ls ) {
        // Each id is moved to its parent before any check, so a starting id is compared as it
        // stands only when it is not a key in Sector.sectors. The walk stops when the new value
        // has no entry or its own parent is 0. For example, 1234 with parent 599, where 599 has
        // parent 0, moves to 599 and stops there, so the method returns true. An empty list
        // returns false.
        for ( int i = 0; i < ls.size(); i++ ) {
            int value = ls.get( i ).intValue();
            while ( Sector.sectors.containsKey( value ) ) {
                value = Sector.sectors.get( value ).getParentId();
                if ( Sector.sectors.get( value ) == null
                        || Sector.sectors.get( Integer.valueOf( value ) ).getParentId() == 0 ) {
                    break;
                }
            }
            // The first id whose walk ends at 599 ends the search; the ids after it are not
            // examined.
            if ( value == 599 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Highlights the selected chart tab and de-highlights the others.
     * 
     * @param idx
     *            the index number to be selected
     */
    public void setChartTabSelected( int idx ) {
        // All eight main and alternate buttons are cleared first, so an idx outside 0..3 leaves
        // none of them selected.
        chartTabButton1.setSelected( false );
        chartTabButton0.setSelected( false );
        chartTabButton2.setSelected( false );
        chartTabButton3.setSelected( false );
        altChartTabButton1.setSelected( false );
        altChartTabButton0.setSelected( false );
        altChartTabButton2.setSelected( false );
        altChartTabButton3.setSelected( false );
        // The previous and next buttons take their state from the static flags on trendlinechart
        // rather than from idx.
        chartNextButton.setSelected( trendlinechart.autoSupport );
        chartPrevButton.setSelected( trendlinechart.altDrawMode );
        // Reset on every call, whatever idx is.
        chartTabSelectedFlag = false;
        // For the Q98F product, the extra and main image buttons are hidden both here and on
        // chartFragment3; the fragment's two buttons are null-checked before use.
        if ( Quadetec.isQ98FProduct() ) {
            mainImageButton.setVisibility( View.GONE );
            chartChartExtraButton.setVisibility( View.GONE );
            if ( chartFragment3.extraTabButton != null ) {
                chartFragment3.extraTabButton.setVisibility( View.GONE );
            }
            if ( chartFragment3.mainImageButton != null ) {
                chartFragment3.mainImageButton.setVisibility( View.GONE );
            }
        }
        // Each index selects a matching pair, the main button and its alternate, so both tab rows
        // show the same selection.
        if ( idx == 0 ) {
            chartTabButton0.setSelected( true );
            altChartTabButton0.setSelected( true );
        } else if ( idx == 1 ) {
            chartTabButton1.setSelected( true );
            altChartTabButton1.setSelected( true );
        } else if ( idx == 2 ) {
            chartTabButton2.setSelected( true );
            altChartTabButton2.setSelected( true );
        } else if ( idx == 3 ) {
            chartTabButton3.setSelected( true );
            altChartTabButton3.setSelected( true );
        }
        // Both optional buttons are visible for idx below 3 and hidden for 3 and above; for
        // example, idx 2 shows them and idx 3 hides them.
        if ( chartTabsLeft != null ) {
            chartTabsLeft.setVisibility( idx < 3 ? View.VISIBLE : View.GONE );
        }
        if ( adamButton != null ) {
            adamButton.setVisibility( idx >= 3 ? View.GONE : View.VISIBLE );
        }

        // Called after the selection changes, so the chart fragment refreshes its own buttons
        // against the new state.
        if ( chartFragment3 != null ) {
            chartFragment3.updateButtons();
        }
    }

    /**
     * Set the Detail tab view as selected.
     * 
     * @param idx
     *            the index to be set as selected.
     */
    public void setDetailTabSelected( int idx ) {
        // Clears all nine detail buttons; only indexes 0 to 5 select anything.
        detailTab0.setSelected( false );
        detailTab1.setSelected( false );
        detailTab2.setSelected( false );
        detailTab3.setSelected( false );
        detailTab4.setSelected( false );
        altDetailTab0.setSelected( false );
        altDetailTab1.setSelected( false );
        altDetailTab2.setSelected( false );
        detailTab5.setSelected( false );
        // detailRow is shown only for idx 1 and hidden for 0 and 2. For 3, 4 and 5 it keeps its
        // previous visibility, and those indexes have no alternate button to select.
        if ( idx == 0 ) {
            detailTab0.setSelected( true );
            altDetailTab0.setSelected( true );
            detailRow.setVisibility( View.GONE );
        } else if ( idx == 1 ) {
            detailTab1.setSelected( true );
            altDetailTab1.setSelected( true );
            detailRow.setVisibility( View.VISIBLE );
        } else if ( idx == 2 ) {
            detailTab2.setSelected( true );
            altDetailTab2.setSelected( true );
            detailRow.setVisibility( View.GONE );
        } else if ( idx == 3 ) {
            detailTab3.setSelected( true );
        } else if ( idx == 4 ) {
            detailTab4.setSelected( true );
        } else if ( idx == 5 ) {
            detailTab5.setSelected( true );
        }
    }

    /**
     * Set the summary tab as selected.
     * 
     * @param idx
     *            the index tab that is selected.
     */
    public void setSummaryTabSelected( int idx ) {
        // Clears the eight summary buttons; indexes 0 to 7 each select one of them.
        bullBearButton.setSelected( false );
        inventoryButton.setSelected( false );
        financingButton.setSelected( false );
        summaryTab2.setSelected( false );
        actionButton.setSelected( false );
        summaryTab4.setSelected( false );
        mainAnalysis.setSelected( false );
        summaryTab6.setSelected( false );
        if ( idx == 0 ) {
            inventoryButton.setSelected( true );
        } else if ( idx == 1 ) {
            financingButton.setSelected( true );
        } else if ( idx == 2 ) {
            summaryTab2.setSelected( true );
        } else if ( idx == 3 ) {
            actionButton.setSelected( true );
        } else if ( idx == 4 ) {
            // For a trend product, index 4 highlights actionButton as well, so two buttons appear
            // selected.
            summaryTab4.setSelected( true );
            if ( Quadetec.isTrendProduct() ) {
                actionButton.setSelected( true );
            }
        } else if ( idx == 5 ) {
            mainAnalysis.setSelected( true );
        } else if ( idx == 6 ) {
            summaryTab6.setSelected( true );

            // The scroll is posted and runs on the UI thread 100 ms later, moving the scroll view
            // toward its right end so the last tab comes into view.
            horScrollView.postDelayed( new Runnable() {

                @Override
                public void run() {
                    horScrollView.scrollTo( horScrollView.getWidth(), 0 );
                }
            }, 100L );
        } else if ( idx == 7 ) {
            bullBearButton.setSelected( true );
        }

        // Labels and layout params are set again on every call, whatever idx is, and stockInfo
        // must be set. For futures the first three buttons are relabelled, and the bull/bear
        // button is hidden.
        if ( stockInfo.getMarket() == SystemUtils.SecurityType.Future ) {
            bullBearButton.setVisibility( View.GONE );
            inventoryButton.setText( AppResources.StringRes.bull_bear );
            financingButton.setText( AppResources.StringRes.three_main );
            summaryTab2.setText( AppResources.StringRes.open_interest );

            // For Q98F both buttons get incomeParams. Otherwise futures give financingButton
            // incomeParams and summaryTab2 exParams, and every other market swaps the two.
            if ( Quadetec.isQ98FProduct() ) {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( incomeParams );
            } else {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( exParams );
            }
        } else {
            // Outside futures, the bull/bear button is shown only for trend products, and the
            // stock labels are put back.
            if ( Quadetec.isTrendProduct() ) {
                bullBearButton.setVisibility( View.VISIBLE );
            }
            inventoryButton.setText( AppResources.StringRes.inventory );
            financingButton.setText( AppResources.StringRes.financing );
            summaryTab2.setText( AppResources.StringRes.three_main );
            if ( Quadetec.isQ98FProduct() ) {
                financingButton.setLayoutParams( incomeParams );
                summaryTab2.setLayoutParams( incomeParams );
            } else {
                financingButton.setLayoutParams( exParams );
                summaryTab2.setLayoutParams( incomeParams );
            }
        }
    }

    /**
     * Only idx 0 selects the single button; any other value leaves it cleared.
     */
    public void setSingleTabSelected( int idx ) {
        singleTabButton.setSelected( false );
        if ( idx == 0 ) {
            singleTabButton.setSelected( true );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run first: it assigns prefs and refreshes the static flags that the rest of this
        // method reads.
        loadPreferences();
        currentStockId = PortfolioManager.getDefaultItem();
        // For non-warrant markets, a known current item is passed to onSymbolChanged. An empty
        // current item is replaced by the default symbol, stored in slot 0 and then passed on.
        if ( stockInfo.getMarket() != SystemUtils.SecurityType.Warrant ) {
            if ( !PortfolioManager.getCurrentItem().equals( "" ) ) {
                if ( CommodityRepository.StockInfoFactory.contains( PortfolioManager
                        .getCurrentItem() ) ) {
                    onSymbolChanged( CommodityRepository.StockInfoFactory
                            .get( PortfolioManager.getCurrentItem() )
                            .getName(), PortfolioManager.getCurrentItem() );
                }
            } else {
                PortfolioManager.setCurrentItem( PortfolioManager
                        .getDefaultSymbol(), false );
                PortfolioManager.setSlotSymbol( 0, PortfolioManager
                        .getCurrentItem() );
                onSymbolChanged( CommodityRepository.StockInfoFactory
                        .get( PortfolioManager.getCurrentItem() ).getName(),
                        PortfolioManager.getCurrentItem() );
            }
        } else {
            // For warrants, realtime data is started for the default item only when the current
            // item is an empty string.
            if ( stockInfo != null
                    && stockInfo.getMarket() == SystemUtils.SecurityType.Warrant ) {
                String sym = PortfolioManager.getCurrentItem();
                if ( sym != null && sym.equals( "" ) ) {
                    startRealtime( PortfolioManager.getDefaultItem() );
                }
            }
        }
        // Registered here and cleared in onPause, so quote updates reach quoteListener only while
        // the fragment is resumed.
        RealtimeQuoteCache.setListener( quoteListener );
        // When setSlotSymbol reports true, the first chart condition takes the current item and is
        // flagged as changed.
        if ( PortfolioManager.setSlotSymbol( 0, PortfolioManager
                .getCurrentItem() ) ) {
            Chart.conditions[0].symbol = PortfolioManager.getCurrentItem();
            Chart.conditions[0].changed = true;
            if ( !PortfolioManager.getCurrentItem().equals( "" )
                    && stockInfo.getMarket() != SystemUtils.SecurityType.Warrant ) {
                PortfolioEntry pf = PortfolioManager.cacheBySymbol.get( PortfolioManager
                        .getCurrentItem() );
            }
        }

        // If the default item is in no portfolio, the icons offer adding it; otherwise they offer
        // deleting it. Trend products use the gray plus or trash icons with 10-pixel padding on
        // each icon.
        if ( !PortfolioManager.containsItemAnywhere( PortfolioManager
                .getDefaultItem() ) && !Quadetec.isWarrantProduct() ) {
            if ( !Quadetec.isTrendProduct() ) {
                portfolioLayout.setVisibility( View.VISIBLE );
                secondPortfolioIcon.setImageResource( AppResources.DrawableRes.add_portfolio );
                portfolioIcon.setImageResource( AppResources.DrawableRes.add_portfolio );
                if ( chartFragment3 != null
                        && chartFragment3.portfolioIcon != null ) {
                    chartFragment3.portfolioIcon.setImageResource( AppResources.DrawableRes.add_portfolio );
                }

            } else {
                portfolioLayout.setVisibility( View.VISIBLE );
                secondPortfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                portfolioIcon.setPadding( 10, 10, 10, 10 );
                secondPortfolioIcon.setPadding( 10, 10, 10, 10 );
                if ( chartFragment3 != null
                        && chartFragment3.portfolioIcon != null ) {
                    chartFragment3.portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_plus_gray );
                    chartFragment3.portfolioIcon.setPadding( 10, 10, 10, 10 );
                }
                portfolioActionView.setPadding( 10, 10, 10, 10 );

            }

        } else {
            // The remove layout is made visible here and is not hidden anywhere in this method.
            portfolioRemoveLayout.setVisibility( View.VISIBLE );
            portfolioLayout.setVisibility( View.VISIBLE );
            if ( !Quadetec.isTrendProduct() ) {
                portfolioIcon.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                secondPortfolioIcon.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                if ( chartFragment3 != null
                        && chartFragment3.portfolioIcon != null ) {
                    chartFragment3.portfolioIcon.setImageResource( AppResources.DrawableRes.q98_portfolioitem_delete );
                }

            } else {
                portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                secondPortfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                portfolioIcon.setPadding( 10, 10, 10, 10 );
                secondPortfolioIcon.setPadding( 10, 10, 10, 10 );
                if ( chartFragment3 != null
                        && chartFragment3.portfolioIcon != null ) {
                    chartFragment3.portfolioIcon.setImageResource( AppResources.DrawableRes.earlylearner_trashcan_unpress );
                    chartFragment3.portfolioIcon.setPadding( 10, 10, 10, 10 );
                }
                portfolioActionView.setPadding( 10, 10, 10, 10 );

            }
        }

        // Runs after the icon setup, so future mode hides the action view whichever branch ran.
        if ( futureMode ) {
            portfolioActionView.setVisibility( View.GONE );
        }

        // Visibility depends on market and code. A non-stock that is a future, or whose code is
        // not "TW", hides both buttons. A "TW" index or market index shows only twMarketButton.
        // Other "TW" non-stocks show both. Stocks always show button, and show twMarketButton only
        // for "TW" outside the pattern trader TW product.
        if ( stockInfo != null ) {
            if ( stockInfo.getMarket() != SystemUtils.SecurityType.Stock ) {
                if ( stockInfo.getMarket() == SystemUtils.SecurityType.Future || !stockInfo.getCode().equals( "TW" ) ) {
                    twMarketButton.setVisibility( View.GONE );
                    button.setVisibility( View.GONE );
                } else {
                    if ( stockInfo.getMarket() == SystemUtils.SecurityType.Index || stockInfo.getMarket() == SystemUtils.SecurityType.MarketIndex ) {
                        twMarketButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.GONE );
                    } else {
                        twMarketButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.VISIBLE );
                    }
                }
            } else {
                if ( !stockInfo.getCode().equals( "TW" ) ) {
                    twMarketButton.setVisibility( View.GONE );
                    button.setVisibility( View.VISIBLE );
                } else {
                    if ( Quadetec.isPatternTraderTw() ) {
                        twMarketButton.setVisibility( View.GONE );
                        button.setVisibility( View.VISIBLE );
                    } else {
                        twMarketButton.setVisibility( View.VISIBLE );
                        button.setVisibility( View.VISIBLE );
                    }
                }
            }
        }

        // The checks from here down run after the table above and override it; for example, Q98F
        // hides button even where the table showed it.
        if ( Quadetec.isPatternTraderTw() ) {
            twMarketButton.setVisibility( View.GONE );
            button.setVisibility( View.VISIBLE );
        }

        // For forex, avlFlag is forced false in memory only, without being saved.
        if ( stockInfo.getMarket() == SystemUtils.SecurityType.Forex ) {
            avlButton.setVisibility( View.GONE );
            avlFlag = false;
        } else {
            avlButton.setVisibility( View.VISIBLE );
            avlFlag = prefs.getBoolean( "AVL_flag", false );
        }
        if ( Quadetec.isQ98FProduct() ) {
            button.setVisibility( View.GONE );
        }
        if ( Quadetec.isPatternTraderFamily() ) {
            twMarketButton.setVisibility( View.GONE );
        }
        // isLocked becomes true for Taiwan stocks, futures and warrants, and false for every other
        // market.
        if ( (stockInfo.getMarket() == SystemUtils.SecurityType.Stock && stockInfo.getCode().equals( "TW" )) || stockInfo.getMarket() == SystemUtils.SecurityType.Future
                || stockInfo.getMarket() == SystemUtils.SecurityType.Warrant ) {
            isLocked = true;
        } else {
            isLocked = false;
        }

        // When buttonsHighlighted is set, the main button is disabled, the flag is saved back, and
        // high/low is turned off and saved as false. The next loadPreferences therefore reads
        // false for showHighLow.
        if ( buttonsHighlighted ) {

            setMainButtonEnabled( !buttonsHighlighted );

            prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
            prefs.edit().putBoolean( "tred_compard_flag", buttonsHighlighted )
                    .commit();
            highLowButton.setSelected( false );

            showHighLow = false;
            prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
            prefs.edit().putBoolean( "show_high_low_flag", showHighLow )
                    .commit();
            highLowButton.setEnabled( showHighLow );

            highLowButton.setAlpha( 100 );

        }
        // In note or gain chart mode, the tool buttons and detail layout are hidden, the title
        // click listener is removed, and both trendlinechart flags are cleared. If both modes are
        // set, the note text is written last and wins.
        if ( !noteChartMode && !gainChartMode ) {
            if ( Quadetec.isTrendProduct() ) {
                titleButton.setBackgroundResource( AppResources.DrawableRes.title_block );
            }
        } else {
            titleBar.setVisibility( View.VISIBLE );
            toolButton1.setVisibility( View.GONE );
            toolButton2.setVisibility( View.GONE );
            toolLabel.setVisibility( View.GONE );
            bargainingChipButton.setVisibility( View.GONE );
            toolButton3.setVisibility( View.GONE );
            detailLayout.setVisibility( View.GONE );
            titleButton.setOnClickListener( null );
            titleButton
                    .setBackgroundResource( AppResources.DrawableRes.btn_yellow_light );
            trendlinechart.altDrawMode = false;
            trendlinechart.autoSupport = false;
            if ( gainChartMode ) {
                noteText.setText( getResources().getString(
                        AppResources.StringRes.g_chart_gain ) );
            }
            if ( noteChartMode ) {
                noteText.setText( getResources().getString(
                        AppResources.StringRes.k_chart_note ) );
            }
            if ( Quadetec.isTrendProduct() && ( gainChartMode || noteChartMode ) ) {
                chartLayout.setVisibility( View.GONE );
            }
        }
        // hideChartButtonFlag is consulted only when portraitPreferred is set; together they also
        // hide the first chart tab and disable the back button.
        if ( portraitPreferred ) {
            chartTabButton1.setVisibility( View.GONE );
            chartTabButton2.setVisibility( View.GONE );
            chartPrevButton.setVisibility( View.GONE );
            chartNextButton.setVisibility( View.GONE );
            bargainingChipButton.setVisibility( View.GONE );
            toolButton3.setVisibility( View.GONE );
            if ( hideChartButtonFlag ) {
                chartTabButton0.setVisibility( View.GONE );
                backButton.setEnabled( false );
            }
        }
        // For trend products, hideDrawTools hides the drawing rows; otherwise they are shown
        // again, apart from the buttons gated on non-trend products.
        if ( Quadetec.isTrendProduct() ) {
            if ( hideDrawTools ) {
                chartTabButton3.setVisibility( View.GONE );
                chartPrevButton.setVisibility( View.GONE );
                chartNextButton.setVisibility( View.GONE );
                drawToolsLayout.setVisibility( View.GONE );
                extraToolsLayout.setVisibility( View.GONE );
                chartRow1.setVisibility( View.GONE );
            } else {
                chartTabButton3.setVisibility( View.VISIBLE );
                chartPrevButton.setVisibility( View.VISIBLE );
                if ( !Quadetec.isTrendProduct() ) {
                    chartNextButton.setVisibility( View.VISIBLE );
                }
                drawToolsLayout.setVisibility( View.VISIBLE );
                if ( !Quadetec.isTrendProduct() ) {
                    extraToolsLayout.setVisibility( View.VISIBLE );
                }
                chartRow1.setVisibility( View.VISIBLE );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the listener registered in onResume. isLocked and isDragging are static, so
        // resetting them here means they read false while this fragment is paused.
        RealtimeQuoteCache.setListener( (RealtimeQuoteCache.ItemUpdateListener) null );
        isLocked = false;
        isDragging = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops both activity references when the fragment is destroyed.
        if ( hostActivity != null ) {
            hostActivity = null;
        }
        if ( activity != null ) {
            activity = null;
        }
    }

    /**
     * mainTab is always 4; subTab is 1 when the default item is a warrant and 0 otherwise.
     */
    public void updateTabIndexes() {
        if ( CommodityRepository.StockInfoFactory.get( PortfolioManager.getDefaultItem() )
                .getMarket() == SystemUtils.SecurityType.Warrant ) {
            mainTab = 4;
            subTab = 1;
        } else {
            mainTab = 4;
            subTab = 0;
        }
    }

    public void loadPreferences() {
        // Every flag below is read from the private "tabfragment" store, with the defaults given
        // in each call.
        prefs = getActivity().getSharedPreferences( "tabfragment", Context.MODE_PRIVATE );
        // buttonsHighlighted is read from "tred_compard_flag" only outside full-screen and
        // forced-landscape modes, and only when the portfolio lock and TaChartFragment.atEnd are
        // not both set; in every other case it is false.
        if ( !chartFullScreen && !forceLandscape ) {
            if ( portfolioSelectionLocked && TaChartFragment.atEnd ) {
                buttonsHighlighted = false;
            } else {
                buttonsHighlighted = prefs.getBoolean( "tred_compard_flag", false );
            }
        } else {
            buttonsHighlighted = false;
        }
        chartSwitchFlag = prefs.getBoolean( "mshow_mcdp_highL_flag", true );
        showHighLow = prefs.getBoolean( "show_high_low_flag", true );
        cdpEnabled = prefs.getBoolean( "show_high_low_flag", true );
        mcdpFlag = prefs.getBoolean( "mcdp_flag", false );
        mzoomFlag = prefs.getBoolean( "mzoom_flag", false );
        avlFlag = prefs.getBoolean( "AVL_flag", false );
    }
}
