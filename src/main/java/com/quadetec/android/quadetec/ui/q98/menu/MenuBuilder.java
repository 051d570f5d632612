/*
 * Builds the item list for each menu screen and maps every menu item to its title, icon and click
 * action. Constructing a MenuBuilder with a sub-menu key picks one of the fixed MenuItem2 arrays,
 * often by Quadetec edition and feature checks, and exposes it as currentItems. The static
 * handleClick either starts an activity for a leaf item or, for a sub-menu key, stores that key in
 * the static stockmenuActivity.selectedItem and starts stockmenuActivity. getTitle and getIcon
 * resolve display strings and drawables through AppResources. Launches made through
 * startMenuIntent share one flag policy and, except for stockmenuActivity, call
 * Quadetec.flagRelogin afterwards.
 */
package com.quadetec.android.quadetec.ui.q98.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.client.AccountInfo;
import com.quadetec.android.quadetec.data.client.Client;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.candlestick.CandlestickActivity;
import com.quadetec.android.quadetec.ui.candlestick.Eod_Action_Activity;
import com.quadetec.android.quadetec.ui.candlestick.Eod_Target_Activity;
import com.quadetec.android.quadetec.ui.candlestick.PartternTrackActivity;
import com.quadetec.android.quadetec.ui.commodityselector.Commodityselector_q98;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.fragment.TabFragment;
import com.quadetec.android.quadetec.ui.setting.CloudPortfolioSetting;
import com.quadetec.android.quadetec.ui.setting.Q98_PreferencesSetting;
import com.quadetec.android.quadetec.ui.setting.SettingConnection;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_performance_managementV2;
import com.quadetec.android.quadetec.ui.stockmanage.StockManage_portfolio_managementV2;
import com.quadetec.android.quadetec.ui.trend.TrendEodTargetActivity;
import com.quadetec.android.quadetec.ui.trend.Trend_Activity;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.quadetec.ui.watchlist.PortfolioActivity;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlan;
import com.quadetec.android.quadetec.ui.watchlist.Q98_ActionPlanActivity;
import com.quadetec.android.quadetec.ui.watchlist.Watchlist_ActionPlan;
import com.quadetec.android.q98.AppResources;
import com.quadetec.android.q98.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only the constructor, setItems and the array and list fields belong to an instance. handleClick,
 * getTitle, getIcon and startMenuIntent are static, so clicks, titles and icons can be resolved
 * without building a menu.
 */
public class MenuBuilder {
	/**
	 * Each constant is a menu entry. Some constants, such as Ranking, Warrant or Service, also act
	 * as keys that the constructor turns into a sub-menu list. The same constant can therefore be
	 * a row in one menu and the name of another.
	 */
	public enum MenuItem2 {
		Common_App,
		Apps,
		Connect_setting,
		Lock_setting,
		Air_Upgrade,
		Version_Information,
		Store_Locations,
		Online_Payment,
		Change_Passworld,
		Cloud_Protfolio,
		SD_Save_Protfolio,
		Lock_Sreen,
		StockOrAppVersion,
		TAIWAN_STOCKMARKET,
		Watch_list,
		PartternTrading_Watchlist,
		Stocks_market,
		Commodity_Query,
		Ranking,
		MarketMover,
		TechnologyRank,
		FundamentalRanking,
		ChipsRanking,
		KPI,
		Stock_Wizard,
		Parttern,
		Equation_Screener,
		MyIndicators,
		Brokers_track,
		Main_bargainingChip,
		Money_Calendar,
		Order,
		Order_stock,
		Order_Futures,
		Order_Option,
		Order_Duplicated,
		Order_Certificate_Management,
		Special_status,
		StockManagement,
		StockManagementV2,
		BackTesting,

		Brokerage_rating,

		Financial_Options,
		Futures,
		Option,
		Warrant,
		Warrant_Search,
		Warrant_T,
		Warrant_Ranking,
		Warrant_Calc,
		Warrant_Analyze,
		WarrantPortfolioAnalytics,
		Emerging,
		Emerging_Ranking,
		Emerging_RealRanking,
		Emerging_Recommend,
		Emerging_OtcCalendar,

		Index_Info,
		Foreign_Info,
		International_competitiveness,
		International_Futures,
		Foreign_exchange_Trend,
		CN_Stock,
		HK_Stock,
		US_Stock,

		News,
		Macroeconomic,
		Macroeconomic_tw,
		Macroeconomic_us,
		Macroeconomic_ch,
		Macroeconomic_LightLead,
		Macroeconomic_1,
		Macroeconomic_2,
		Macroeconomic_3,
		Macroeconomic_4,
		Macroeconomic_5,
		News_Financial_Information,
		News_FinancialAnalysis,
		News_StockNews,
		News_TrendNews,
		VIP_Message,
		Real_News,
		News_GeneralNews,
		News_Announcement,
		News_Life,
		News_Meteorological,
		News_LotteryInvoice,
		News_RssNews,

		Service,
		App_News,
		Consultancy,
		Consultancy_1,
		Consultancy_page,
		Consultancy_Lottery,
		Consultancy_slot,
		Consultancy_ticket,
		Consultancy_Watch_list,
		Consultancy_suggestion,
		Consultancy_today_index,

		APP_Free,
		PATTERN_TRADING,
		Typed_candlstick,
		Custon_candlstick,
		Parttern_track,
		Action,
		Portfolio,
		journal,
		Pattern_EOD_New_Target,
		Pattern_EOD_Action_Check,
		Trend_EOD_New_Target,
		Trend_EOD_Action_Check,
		
		Parttern_news,
		Yahoo_NetWork_News,
		google_NetWork_News,
		Bloombeg_NetWork_News,
		Returs_NetWork_News,
		
		Warrant_Home,
		Trend_Typed,
		Trend_DIY,
		Trend_Line,
		Investopedla,
		TrendPower_Home,
		
		Quadetec_Service_Page,
		
		MyDivergence,
		Watchlist_Action,
	}
	
	public static int selectedIndex = -1;
	public static boolean refreshPending = false;
	public static boolean enabled = true;

	/**
	 * Service menu used when no edition-specific branch of the constructor's Service case matches.
	 */
	private MenuItem2[] serviceItemsDefault = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Lock_setting,
			MenuItem2.Air_Upgrade,
			MenuItem2.Version_Information,
			MenuItem2.Change_Passworld,
			MenuItem2.Store_Locations
	};
	/**
	 * Service menu for compact or lite editions when Quadetec.hidesStockVersion() is true. It
	 * holds the same seven items as serviceItemsDefault.
	 */
	private MenuItem2[] serviceItemsAlt = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Lock_setting,
			MenuItem2.Air_Upgrade,
			MenuItem2.Version_Information,
			MenuItem2.Change_Passworld,
			MenuItem2.Store_Locations

	};

	/**
	 * Service menu for compact or lite editions that do not hide the stock version. It is
	 * serviceItemsDefault plus a trailing StockOrAppVersion entry.
	 */
	private MenuItem2[] serviceItemsWithStock = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Lock_setting,
			MenuItem2.Air_Upgrade,
			MenuItem2.Version_Information,
			MenuItem2.Change_Passworld,
			MenuItem2.Store_Locations,
			MenuItem2.StockOrAppVersion,
	};

	/**
	 * Service menu for broker editions without the minimal service menu. It has no Store_Locations
	 * entry.
	 */
	private MenuItem2[] serviceItemsPaid = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Lock_setting,
			MenuItem2.Air_Upgrade,
			MenuItem2.Version_Information,
			MenuItem2.Change_Passworld
	};

	/**
	 * Service menu for broker editions where Quadetec.hasMinimalServiceMenu() is true. It has only
	 * three entries, and none of them is payment or connection.
	 */
	private MenuItem2[] serviceItemsMinimal = new MenuItem2[] {
			MenuItem2.Lock_setting,
			MenuItem2.Air_Upgrade,
			MenuItem2.Version_Information
	};

	/**
	 * Service menu for guest editions. It leaves out Air_Upgrade but keeps the other six default
	 * entries.
	 */
	private MenuItem2[] serviceItemsGuest = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Lock_setting,
			MenuItem2.Version_Information,
			MenuItem2.Change_Passworld,
			MenuItem2.Store_Locations
	};

	/**
	 * Stock-market menu for compact or lite editions without an order menu. The null entry is
	 * copied into currentItems as is, so any code that walks the list must allow for an empty
	 * slot.
	 */
	private MenuItem2[] marketItemsBasic = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Stocks_market,
			MenuItem2.Commodity_Query,
			MenuItem2.Ranking,

			MenuItem2.Stock_Wizard,
			MenuItem2.Equation_Screener,
			MenuItem2.MyIndicators,
			MenuItem2.Parttern,

			MenuItem2.KPI,
			MenuItem2.BackTesting,

			MenuItem2.Main_bargainingChip,
			MenuItem2.Brokers_track,

			null,
			MenuItem2.Special_status
	};

	/**
	 * Stock-market menu for compact or lite editions with an order menu. Here Order takes the slot
	 * that holds null in marketItemsBasic, and StockManagement is appended.
	 */
	private MenuItem2[] marketItemsFull = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Stocks_market,
			MenuItem2.Commodity_Query,
			MenuItem2.Ranking,

			MenuItem2.Stock_Wizard,
			MenuItem2.Equation_Screener,
			MenuItem2.MyIndicators,
			MenuItem2.Parttern,

			MenuItem2.KPI,
			MenuItem2.BackTesting,

			MenuItem2.Main_bargainingChip,
			MenuItem2.Brokers_track,
			MenuItem2.Order,
			MenuItem2.Special_status,
			MenuItem2.StockManagement
	};

	/**
	 * Sub-menu chosen for the Ranking key.
	 */
	private MenuItem2[] rankingItems = new MenuItem2[] {
			MenuItem2.MarketMover,
			MenuItem2.TechnologyRank,
			MenuItem2.FundamentalRanking,
			MenuItem2.ChipsRanking
	};

	/**
	 * Sub-menu chosen for the Financial_Options key.
	 */
	private MenuItem2[] derivativeItems = new MenuItem2[] {
			MenuItem2.Futures,
			MenuItem2.Option,
			MenuItem2.Warrant,
			MenuItem2.Emerging,
			MenuItem2.Index_Info,
			MenuItem2.Foreign_Info
	};

	/**
	 * Sub-menu chosen for the Warrant key.
	 */
	private MenuItem2[] warrantItems = new MenuItem2[] {
			MenuItem2.Warrant_Search,
			MenuItem2.Warrant_T,
			MenuItem2.Warrant_Ranking,
			MenuItem2.Warrant_Calc,
			MenuItem2.Warrant_Analyze
	};

	/**
	 * Sub-menu chosen for the Emerging key.
	 */
	private MenuItem2[] emergingItems = new MenuItem2[] {
			MenuItem2.Emerging_Ranking,
			MenuItem2.Emerging_RealRanking,
			MenuItem2.Emerging_Recommend,
			MenuItem2.Emerging_OtcCalendar
	};

	/**
	 * News menu for non-compact editions. It is used for News, and also for App_News unless the
	 * edition is broker.
	 */
	private MenuItem2[] newsItems = new MenuItem2[] {
			MenuItem2.Macroeconomic,
			MenuItem2.News_Financial_Information,
			MenuItem2.VIP_Message,
			MenuItem2.Real_News,
			MenuItem2.News_Life,
			MenuItem2.Money_Calendar,
			MenuItem2.News_RssNews
	};

	/**
	 * newsItems without the trailing News_RssNews entry. Compact and lite editions get it for both
	 * News and App_News.
	 */
	private MenuItem2[] newsItemsShort = new MenuItem2[] {
			MenuItem2.Macroeconomic,
			MenuItem2.News_Financial_Information,
			MenuItem2.VIP_Message,
			MenuItem2.Real_News,
			MenuItem2.News_Life,
			MenuItem2.Money_Calendar
	};

	/**
	 * App_News menu for broker editions. It lists the individual news leaves directly instead of
	 * grouping them under sub-menus.
	 */
	private MenuItem2[] appNewsItems = new MenuItem2[] {
			MenuItem2.News_FinancialAnalysis,
			MenuItem2.News_StockNews,
			MenuItem2.News_TrendNews,
			MenuItem2.News_GeneralNews,
			MenuItem2.News_Meteorological,
			MenuItem2.News_LotteryInvoice,
			MenuItem2.Money_Calendar,
			MenuItem2.News_RssNews,
			MenuItem2.VIP_Message,
			MenuItem2.News_Announcement,
	};

	/**
	 * Sub-menu chosen for the News_Financial_Information key.
	 */
	private MenuItem2[] newsAnalysisItems = new MenuItem2[] {
			MenuItem2.News_FinancialAnalysis,
			MenuItem2.News_StockNews,
			MenuItem2.News_TrendNews
	};

	/**
	 * Sub-menu chosen for the Real_News key.
	 */
	private MenuItem2[] newsGeneralItems = new MenuItem2[] {
        	MenuItem2.News_GeneralNews,
			MenuItem2.News_Announcement
    };

	/**
	 * Sub-menu chosen for the News_Life key.
	 */
	private MenuItem2[] newsLifeItems = new MenuItem2[] {
			MenuItem2.News_Meteorological,
			MenuItem2.News_LotteryInvoice
	};

	/**
	 * Sub-menu chosen for the Order key. Order_Duplicated has a title in getTitle but is not
	 * listed here.
	 */
	private MenuItem2[] orderItems = new MenuItem2[] {
			MenuItem2.Order_stock,
			MenuItem2.Order_Futures,
			MenuItem2.Order_Option,
			MenuItem2.Order_Certificate_Management
	};

	/**
	 * Stock-market menu for editions that are not compact, lite or broker and have no order menu.
	 * It contains a null slot, like marketItemsBasic.
	 */
	private MenuItem2[] marketItemsAlt = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Stocks_market,
			MenuItem2.Commodity_Query,
			MenuItem2.Ranking,

			MenuItem2.Stock_Wizard,
			MenuItem2.Equation_Screener,
			MenuItem2.MyIndicators,
			MenuItem2.Parttern,

			MenuItem2.KPI,
			MenuItem2.BackTesting,

			MenuItem2.Main_bargainingChip,
			MenuItem2.Brokers_track,

			null,
			MenuItem2.Special_status
	};

	/**
	 * Stock-market menu for non-compact editions with an order menu. Because the order check runs
	 * first, a broker edition with an order menu gets this list rather than stockOptionItems.
	 */
	private MenuItem2[] marketItemsExtended = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Stocks_market,
			MenuItem2.Commodity_Query,
			MenuItem2.Ranking,

			MenuItem2.Stock_Wizard,
			MenuItem2.Equation_Screener,
			MenuItem2.MyIndicators,
			MenuItem2.Parttern,

			MenuItem2.KPI,
			MenuItem2.BackTesting,

			MenuItem2.Main_bargainingChip,
			MenuItem2.Brokers_track,
			MenuItem2.Order,
			MenuItem2.Special_status,
			MenuItem2.StockManagement
	};

	/**
	 * Stock-market menu for broker editions without an order menu. It mixes the Futures, Option
	 * and Warrant entries into the stock list.
	 */
	private MenuItem2[] stockOptionItems = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Stocks_market,
			MenuItem2.Commodity_Query,
			MenuItem2.Futures,
			MenuItem2.Option,
			MenuItem2.Warrant,

			MenuItem2.Stock_Wizard,
			MenuItem2.Order,
			MenuItem2.Special_status
	};

	/**
	 * Menu for the APP_Free key when Quadetec.hasConsultancy() is false.
	 */
	private MenuItem2[] freeAppItems = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Commodity_Query,
			MenuItem2.Stock_Wizard,
			MenuItem2.Futures,
			MenuItem2.Option,
			MenuItem2.Warrant_Search,
			MenuItem2.Special_status,
			MenuItem2.VIP_Message,
			MenuItem2.Store_Locations,
			MenuItem2.Version_Information
	};

	/**
	 * freeAppItems plus Consultancy_1, used for APP_Free when Quadetec.hasConsultancy() is true.
	 */
	private MenuItem2[] freeAppItemsExtended = new MenuItem2[] {
			MenuItem2.Watch_list,
			MenuItem2.Commodity_Query,
			MenuItem2.Stock_Wizard,
			MenuItem2.Futures,
			MenuItem2.Option,
			MenuItem2.Warrant_Search,
			MenuItem2.Special_status,
			MenuItem2.VIP_Message,
			MenuItem2.Store_Locations,
			MenuItem2.Version_Information,
			MenuItem2.Consultancy_1
	};
	
	/**
	 * Menu for the Warrant_Home key. It includes a null slot and a Service entry; clicking Service
	 * opens the service sub-menu through stockmenuActivity.
	 */
	private MenuItem2[] warrantHomeItems = new MenuItem2[] {
			MenuItem2.Warrant_Search,
			MenuItem2.Warrant_T,
			MenuItem2.WarrantPortfolioAnalytics,
			MenuItem2.Warrant_Calc,
			
			MenuItem2.Warrant_Analyze,
			MenuItem2.Warrant_Ranking,
			
			MenuItem2.Commodity_Query,
			MenuItem2.Stocks_market,
			
			MenuItem2.Order,
			null,
			MenuItem2.Service
	};
	
	/**
	 * Sub-menu chosen for the Consultancy key.
	 */
	private MenuItem2[] consultancyItems = new MenuItem2[] {
		MenuItem2.Consultancy_1
	};

	/**
	 * Sub-menu chosen for the Macroeconomic_LightLead key. getTitle returns its five titles as
	 * literal strings.
	 */
	private MenuItem2[] macroLightItems = new MenuItem2[] {
		MenuItem2.Macroeconomic_1,
		MenuItem2.Macroeconomic_2,
		MenuItem2.Macroeconomic_3,
		MenuItem2.Macroeconomic_4,
		MenuItem2.Macroeconomic_5
	};

	/**
	 * Macroeconomic sub-menu for non-China editions. It holds the same three entries as
	 * macroItemsCh, but with Macroeconomic_tw listed first.
	 */
	private MenuItem2[] macroItemsTw = new MenuItem2[] {
		MenuItem2.Macroeconomic_tw,
		MenuItem2.Macroeconomic_ch,
		MenuItem2.Macroeconomic_us
	};

	/**
	 * Macroeconomic sub-menu for China editions, with Macroeconomic_ch listed first.
	 */
	private MenuItem2[] macroItemsCh = new MenuItem2[] {
		MenuItem2.Macroeconomic_ch,
		MenuItem2.Macroeconomic_tw,
		MenuItem2.Macroeconomic_us
	};
	
	/**
	 * Menu for the PATTERN_TRADING key. The Parttern click opens it in pattern-trading editions.
	 */
	private MenuItem2[] patternItems = new MenuItem2[] {	
			MenuItem2.Pattern_EOD_New_Target,
			MenuItem2.Pattern_EOD_Action_Check,
			
			MenuItem2.Typed_candlstick,
			MenuItem2.Custon_candlstick,
			MenuItem2.PartternTrading_Watchlist,
			
			MenuItem2.Action,
			MenuItem2.Portfolio,
			MenuItem2.journal
	};

	/**
	 * Menu for the TrendPower_Home key. The last four entries are the same as the last four in
	 * patternItems.
	 */
	private MenuItem2[] trendItems = new  MenuItem2[] {
			MenuItem2.Trend_Typed,
			MenuItem2.Trend_Line,

			MenuItem2.Trend_EOD_New_Target,
			MenuItem2.Trend_EOD_Action_Check,
					
			MenuItem2.PartternTrading_Watchlist,
			MenuItem2.Action,
			MenuItem2.Portfolio,
			MenuItem2.journal
	};
	
	/**
	 * Menu for the Parttern_news key.
	 */
	private MenuItem2[] partternNewsItems = new  MenuItem2[] {
			MenuItem2.Macroeconomic,
			MenuItem2.Service,
			
	};
	
	/**
	 * Service menu for candlestick, action-plan or simple-pay editions. This takes priority over
	 * serviceItemsDefault only when no compact, lite, broker or guest branch matched first.
	 */
	private MenuItem2[] payItemsSimple = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.SD_Save_Protfolio
	};
	
	/**
	 * Menu for the Quadetec_Service_Page key in action-plan editions without air upgrade.
	 */
	private MenuItem2[] payItemsStore = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Store_Locations
	};
	
	/**
	 * Fallback menu for the Quadetec_Service_Page key.
	 */
	private MenuItem2[] payItemsSave = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Store_Locations,
			MenuItem2.SD_Save_Protfolio
	};
	
	/**
	 * Menu for the Quadetec_Service_Page key when Quadetec.hasAirUpgrade() is true. This check is
	 * made before the action-plan check.
	 */
	private MenuItem2[] payItemsAir = new MenuItem2[] {
			MenuItem2.Online_Payment,
			MenuItem2.Connect_setting,
			MenuItem2.Store_Locations,
			MenuItem2.SD_Save_Protfolio,
			MenuItem2.Air_Upgrade
	};

	/**
	 * Sub-menu chosen for the Consultancy_page key.
	 */
	private MenuItem2[] consultancyPageItems = new MenuItem2[] {
		MenuItem2.Consultancy_Lottery,
		MenuItem2.Consultancy_slot,
		MenuItem2.Consultancy_ticket,
		MenuItem2.Consultancy_Watch_list,
		MenuItem2.Consultancy_suggestion,
		MenuItem2.Consultancy_today_index
	};
	
	/**
	 * Keys without a case here, such as a leaf like Watch_list, leave currentItems as the empty
	 * list from its initializer. A null key throws NullPointerException from the switch. Field
	 * initializers run before this body even though currentItems is declared further down, so the
	 * assignment made by setItems is kept.
	 */
	public MenuBuilder(MenuItem2 key) {
		switch(key) {
			case TAIWAN_STOCKMARKET:
				// The else binds to the outer if, giving five outcomes. Compact or lite with order
				// gives marketItemsFull, and compact or lite without order gives marketItemsBasic.
				// Any other edition with order gives marketItemsExtended, a broker without order
				// gives stockOptionItems, and everything else gives marketItemsAlt.
				if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition())
					if (Quadetec.hasOrderMenu())
						setItems(marketItemsFull);
					else
						setItems(marketItemsBasic);
				else
					if (Quadetec.hasOrderMenu())
						setItems(marketItemsExtended);
					else if (Quadetec.isBrokerEdition())
						setItems(stockOptionItems);
					else
						setItems(marketItemsAlt);
				break;
			case Ranking:
				setItems(rankingItems);
				break;
			case Order:
				setItems(orderItems);
				break;
			case Financial_Options:

				setItems(derivativeItems);
				break;
			case Warrant:
				setItems(warrantItems);
				break;
			case Emerging:
				setItems(emergingItems);
				break;
			case News:
				// Compact or lite editions get the shorter list without News_RssNews; all others
				// get newsItems.
				if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition())
					setItems(newsItemsShort);
				else
					setItems(newsItems);
				break;
			case Macroeconomic:
				// Only the order of entries differs between the two lists; the China edition puts
				// Macroeconomic_ch first.
				if (Quadetec.isChinaEdition())
					setItems(macroItemsCh);
				else
					setItems(macroItemsTw);
				break;
			case Macroeconomic_LightLead:
				setItems(macroLightItems);
				break;
			case News_Financial_Information:
				setItems(newsAnalysisItems);
				break;
			case Real_News:
				setItems(newsGeneralItems);
				break;
			case News_Life:
				setItems(newsLifeItems);
				break;
			case Service:
				// The branches are tested in order, so the first match wins. For example, an
				// edition that is both lite and broker gets a compact/lite list. Within that
				// branch, hidesStockVersion decides whether the StockOrAppVersion row appears.
				if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition()) {
					if (Quadetec.hidesStockVersion())
						setItems(serviceItemsAlt);
					else
						setItems(serviceItemsWithStock);
				}
				else if (Quadetec.isBrokerEdition()) {
					// Broker editions choose between the three-item minimal list and the six-item
					// paid list.
					if (Quadetec.hasMinimalServiceMenu())
						setItems(serviceItemsMinimal);
					else
						setItems(serviceItemsPaid);
				}
				else if (Quadetec.isGuestEdition())
					setItems(serviceItemsGuest);
				else if(Quadetec.isCandlestickEdition()||Quadetec.isActionPlanEdition()||Quadetec.usesSimplePayMenu())
					setItems(payItemsSimple);
				else
					setItems(serviceItemsDefault);
				break;
			case App_News:
				// Compact or lite wins over broker here as well, so a lite broker edition gets
				// newsItemsShort, not appNewsItems.
				if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition())
					setItems(newsItemsShort);
				else if(Quadetec.isBrokerEdition())
					setItems(appNewsItems);
				else
					setItems(newsItems);
				break;
			case APP_Free:
				// The only difference between the two lists is the trailing Consultancy_1 entry.
				if (Quadetec.hasConsultancy())
					setItems(freeAppItemsExtended);
				else
					setItems(freeAppItems);
				break;
			case Consultancy:
				setItems(consultancyItems);
				break;
			case PATTERN_TRADING:
				setItems(patternItems);
				break;
			case Parttern_news:
				setItems(partternNewsItems);
				break;
			case Warrant_Home:
				setItems(warrantHomeItems);
				break;
			case TrendPower_Home:
				setItems(trendItems);
				
				break;
				
			case Quadetec_Service_Page:
				// Air upgrade is checked first. An action-plan edition that also has air upgrade
				// therefore gets payItemsAir, which is payItemsSave plus Air_Upgrade.
				if(Quadetec.hasAirUpgrade())
					setItems(payItemsAir);
				else if(Quadetec.isActionPlanEdition())
					setItems(payItemsStore);
				else
					setItems(payItemsSave);
				break;
			case Consultancy_page:
				setItems(consultancyPageItems);
				break;
		
		}
	}
	
	/**
	 * Arrays.asList returns a fixed-size view over the instance array. set() on currentItems
	 * writes through to that array, add or remove throws UnsupportedOperationException, and null
	 * entries are kept in place.
	 */
	private void setItems(MenuItem2[] items) {
		currentItems = Arrays.asList(items);
	}
	
	/**
	 * Returns true whenever the item has a case here, even if that case ends up starting nothing
	 * or only showing a toast. Returns false only from default. Items such as Stocks_market,
	 * Air_Upgrade or Stock_Wizard appear in the lists above but reach default, leaving the caller
	 * to handle them. A null item throws NullPointerException from the switch.
	 */
	public static boolean handleClick(Activity parent, MenuItem2 item) {
		switch (item) {
		case Warrant:
			// Sub-menus are opened by writing the key to the static stockmenuActivity.selectedItem
			// before the launch, not by an intent extra, so the assignment must come first. Every
			// key sent this way has a list in the constructor, and startMenuIntent skips
			// flagRelogin for stockmenuActivity.
			stockmenuActivity.selectedItem = MenuItem2.Warrant;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Emerging:
			stockmenuActivity.selectedItem = MenuItem2.Emerging;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
			
			
		case News_Financial_Information:
			stockmenuActivity.selectedItem = MenuItem2.News_Financial_Information;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Macroeconomic:
			stockmenuActivity.selectedItem = MenuItem2.Macroeconomic;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Macroeconomic_LightLead:
			stockmenuActivity.selectedItem = MenuItem2.Macroeconomic_LightLead;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Real_News:
			stockmenuActivity.selectedItem = MenuItem2.Real_News;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case News_Life:
			stockmenuActivity.selectedItem = MenuItem2.News_Life;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Service:
			// The menu opens unless the edition is candlestick, action-plan or simple-pay and
			// settings are also locked. For example, a simple-pay edition with unlocked settings
			// still opens it, while a locked candlestick edition opens nothing, yet the click
			// still returns true.
			if (!(Quadetec.isCandlestickEdition() || Quadetec.isActionPlanEdition() || Quadetec.usesSimplePayMenu()) || !Quadetec.isSettingsLocked()) {
				stockmenuActivity.selectedItem = MenuItem2.Service;
				startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			}
			return true;
		case Connect_setting:
			startMenuIntent(parent, new Intent(parent, SettingConnection.class));
			return true;
		case Lock_setting:
			startMenuIntent(parent, new Intent(parent, Q98_PreferencesSetting.class));
			return true;
		case Lock_Sreen:
			// This is an implicit intent for the system security settings screen, with no
			// component. startMenuIntent reads getComponent().getClassName(), so this intent is
			// started directly instead: it gets no edition flags and does not trigger flagRelogin.
			parent.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
			return true;
		case Version_Information:
			// Opens unless the edition is Candlestick or ActionPlan and the settings are locked.
			// For example, a Candlestick edition with locked settings opens nothing, but the
			// click still counts as handled.
			if (!(Quadetec.isCandlestickEdition() || Quadetec.isActionPlanEdition()) || !Quadetec.isSettingsLocked()) {
				// This is started directly rather than through startMenuIntent, so its SINGLE_TOP
				// and CLEAR_TOP flags apply in every edition and Quadetec.flagRelogin is not
				// called.
				parent.startActivity(new Intent(parent, SettingConnection.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			return true;
		case Store_Locations:
		{
			Bundle bundle = new Bundle();
			// WebViewActivity receives the page to load under the "url" key; the address comes
			// from WebViewActivity.getServiceUrl().
			bundle.putString("url", WebViewActivity.getServiceUrl());
			Intent intent = new Intent(parent, WebViewActivity.class);
			intent.putExtras(bundle);
			startMenuIntent(parent, intent);
			return true;
		}
		case Online_Payment:
			// && binds tighter than ||. The web page opens when the edition is neither contract
			// nor China, or when there is no contract page. For example, a China edition with a
			// contract page goes to showContract, while a plain edition with a contract page still
			// opens the web page.
			if (!Quadetec.isContractEdition() && !Quadetec.isChinaEdition() || !Quadetec.hasContractPage())
				Quadetec.openWebPage(parent, true);
			else
				Quadetec.showContract();
			return true;
		case Change_Passworld:
		{
			Bundle bundle = new Bundle();
			// The same SettingConnection screen as Connect_setting is opened, but with
			// passwordMode set to true in the extras.
			bundle.putBoolean("passwordMode", true);
			Intent intent = new Intent(parent, SettingConnection.class);
			intent.putExtras(bundle);
			startMenuIntent(parent, intent);
			return true;
		}
		case Cloud_Protfolio:
			startMenuIntent(parent, new Intent(parent, CloudPortfolioSetting.class));
			return true;
		case SD_Save_Protfolio:
			// This opens the same CloudPortfolioSetting screen as Cloud_Protfolio; only the title
			// differs, and getTitle chooses it from usesClearData.
			startMenuIntent(parent,new Intent(parent,CloudPortfolioSetting.class));
			return true;
		case Watch_list:
			startMenuIntent(parent, new Intent(parent, PortfolioActivity.class));
			return true;
		case PartternTrading_Watchlist:
		{
			Bundle bundle = new Bundle();
			// PortfolioActivity is opened with mode 1 here, whereas Watch_list opens it with no
			// extras.
			bundle.putInt("mode", 1);
			startMenuIntent(parent, new Intent(parent, PortfolioActivity.class).putExtras(bundle));
			return true;
		}
		case Commodity_Query:
		{
			Bundle bundle = new Bundle();
			// Commodityselector_q98 gets mode 5 here; US_Stock opens the same selector with mode
			// 3.
			bundle.putInt("mode", 5);
			startMenuIntent(parent, new Intent(parent, Commodityselector_q98.class).putExtras(bundle));
			return true;
		}

		case Parttern:
			// A candlestick edition opens CandlestickActivity directly, and a pattern-trading
			// edition opens the PATTERN_TRADING sub-menu. Any other edition opens nothing, but the
			// click still returns true.
			if(Quadetec.isCandlestickEdition())
			{
				startMenuIntent(parent, new Intent(parent, CandlestickActivity.class));
			}else if(Quadetec.isPatternTradingEdition())
			{
				stockmenuActivity.selectedItem = MenuItem2.PATTERN_TRADING;
				startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			}
	
			return true;
		case US_Stock:
		{

			Bundle bundle1 = new Bundle();
			bundle1.putInt("mode", 3);
			startMenuIntent(parent, new Intent(parent, Commodityselector_q98.class).putExtras(bundle1));
			return true;
		}
		case Consultancy:
			stockmenuActivity.selectedItem = MenuItem2.Consultancy;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
			
		case Quadetec_Service_Page:
			stockmenuActivity.selectedItem = MenuItem2.Quadetec_Service_Page;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
			
		case Typed_candlstick:
			
			
			// CandlestickActivity.mode is static and is assigned before startMenuIntent, so mode 0
			// here and mode 1 for Custon_candlstick are in place when the launch is requested.
			// Without permission, this item shows the upgrade-required prompt, not the education
			// page.
			if(Client.getAuthManager().getUser().getPermissions().canUseTypedCandlestick()){
				CandlestickActivity.mode = 0;
				startMenuIntent(parent, new Intent(parent, CandlestickActivity.class));
			}else{
					Quadetec.showUpgradeRequired(parent);
			}
			return true;
		case Custon_candlstick:
			// Most permission-gated items fall back to Quadetec.openEducationPage and pass their
			// own MenuItem2 constant. Typed_candlstick and Trend_Line show the upgrade prompt
			// instead.
			if(Client.getAuthManager().getUser().getPermissions().canUseCustomCandlestick()){
				CandlestickActivity.mode = 1;
				startMenuIntent(parent, new Intent(parent, CandlestickActivity.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.Custon_candlstick);
			}
			return true;
	
		case Parttern_track:
			if(Client.getAuthManager().getUser().getPermissions().canUsePatternTrack()){
				startMenuIntent(parent, new Intent(parent, PartternTrackActivity.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.Parttern_track);
			}
			return true;
		case Action:
			if(Client.getAuthManager().getUser().getPermissions().canUseActionPlan()){
				// With the action-plan permission, the target depends on the edition:
				// Q98_ActionPlanActivity for action-plan editions, Q98_ActionPlan otherwise.
				if(Quadetec.isActionPlanEdition())
					startMenuIntent(parent, new Intent(parent, Q98_ActionPlanActivity.class));
				else
					startMenuIntent(parent, new Intent(parent, Q98_ActionPlan.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.Action);
			}
			return true;
		case journal:
			
			if(Client.getAuthManager().getUser().getPermissions().canUseJournal()){
				startMenuIntent(parent, 
						new Intent(parent, StockManage_performance_managementV2.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.journal);
			}
			return true;
		case Portfolio:
			
			if(Client.getAuthManager().getUser().getPermissions().canUsePortfolio()){
					startMenuIntent(parent, 
							new Intent(parent, StockManage_portfolio_managementV2.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.Portfolio);
			}
			return true;
		case Pattern_EOD_New_Target:
			 
			// The EOD target screen has no permission check, unlike Pattern_EOD_Action_Check
			// below. Trend_EOD_New_Target behaves the same way.
			startMenuIntent(parent, new Intent(parent, Eod_Target_Activity.class));
			return true;
		case Pattern_EOD_Action_Check:
			if(Client.getAuthManager().getUser().getPermissions().canUseEodActionCheck()){
				startMenuIntent(parent, new Intent(parent, Eod_Action_Activity.class));
			}else{
				Quadetec.openEducationPage(parent, MenuItem2.Pattern_EOD_Action_Check);
			}
			return true;
			
			
		case Trend_EOD_New_Target:
			startMenuIntent(parent, new Intent(parent, TrendEodTargetActivity.class));
			return true;
		
		case Trend_Line:
			// This reuses the pattern-track permission and PartternTrackActivity. On refusal it
			// shows the upgrade prompt, whereas Parttern_track opens the education page.
			if(Client.getAuthManager().getUser().getPermissions().canUsePatternTrack()){
				startMenuIntent(parent, new Intent(parent, PartternTrackActivity.class));
			}else{
				Quadetec.showUpgradeRequired(parent);
			}
			return true;
			
		case Trend_Typed:
			// The mode travels as the enum's ordinal int, so reordering
			// Trend_Activity.ActivityMode constants changes which mode this extra selects.
			startMenuIntent(parent, new Intent(parent, Trend_Activity.class)
			.putExtra("trend_activity", Trend_Activity.ActivityMode.TYPED.ordinal()));
			return true;
			
		case Trend_DIY:
			startMenuIntent(parent, new Intent(parent, Trend_Activity.class)
			.putExtra("trend_activity", Trend_Activity.ActivityMode.DIY.ordinal()));
			return true;
		case Ranking:
			stockmenuActivity.selectedItem = MenuItem2.Ranking;
			startMenuIntent(parent, new Intent(parent, stockmenuActivity.class));
			return true;
		case Consultancy_today_index:
		{
			// The period is set both on the static TabFragment.period and in the stored preferences.
			// Both assignments come before the activity starts.
			TabFragment.period = QuoteCache.Period.MINUTE_60;
			PreferenceStore.getInstance(parent).setPeriod(QuoteCache.Period.MINUTE_60.name());
			Bundle bundle_state = new Bundle();
			// The same symbol string is both put in the bundle and set as PortfolioManager's
			// default item, so the two stay in agreement.
			bundle_state.putString("Id", "^tse01:TW");
			PortfolioManager.setDefaultItem("^tse01:TW");
			bundle_state.putString("Location", "1:0");
			// TabFragment.defaultIndexName is used as both the key and the value of this extra.
			bundle_state.putString(TabFragment.defaultIndexName, TabFragment.defaultIndexName);
			// This is started directly, not through startMenuIntent, so edition flags are not
			// applied and flagRelogin is not called.
			parent.startActivity(new Intent(parent, FragmentTabActivity.class)
					.putExtras(bundle_state));
			return true;
		}
		case Consultancy_Lottery:
				// A NORMAL account does nothing and returns true. EXPIRE shows the overdue toast,
				// and any other status shows the no-authority toast. Consultancy_slot,
				// Consultancy_ticket and Consultancy_suggestion follow the same pattern.
				if (Client.getAccountInfo().getStatus() != AccountInfo.AccountStatus.NORMAL) {
					if(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.EXPIRE)
						ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_overDueTitle));
					else
						ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_no_authority));
				}
			return true;
		case Consultancy_slot:
			if (Client.getAccountInfo().getStatus() != AccountInfo.AccountStatus.NORMAL) {
				if(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.EXPIRE)
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_overDueTitle));
				else
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_no_authority));
			}
			return true;
		case Consultancy_ticket:
			if (Client.getAccountInfo().getStatus() != AccountInfo.AccountStatus.NORMAL) {
				if(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.EXPIRE)
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_overDueTitle));
				else
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_no_authority));
			}
			return true;
		case Consultancy_Watch_list:
				// This is the only consultancy leaf that opens a screen for a NORMAL account.
				// Non-normal statuses get the same two toasts as the other consultancy leaves.
				if (Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.NORMAL) {
					startMenuIntent(parent, new Intent(parent, PortfolioActivity.class));
				} else if(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.EXPIRE){
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_overDueTitle));
				} else {
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_no_authority));
				}

			return true;
		case Consultancy_suggestion:
			if (Client.getAccountInfo().getStatus() != AccountInfo.AccountStatus.NORMAL) {
				if(Client.getAccountInfo().getStatus() == AccountInfo.AccountStatus.EXPIRE)
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_overDueTitle));
				else
					ToastHelper.showToast(parent, Quadetec.getAppContext().getString(AppResources.StringRes.consult_no_authority));
			}
			return true;

		case Consultancy_1: {
			// Selects the fixed stock and prepares its bundle; no activity is started here
			PortfolioManager.setMainIndex(new String("2330:TW"));
			PortfolioManager.setDefaultItem(new String("2330:TW"));
			Log.d("ConsultancyMira", PortfolioManager.getSelectedPortfolio()
					.getPortfolioName());
			PortfolioManager.getSelectedPortfolio();
			Log.d("ConsultancyMira", PortfolioManager.getMainIndex().toString());

			Bundle bundle_state = new Bundle();
			bundle_state.putString("StockName", new String("台積電"));
			bundle_state.putString("Id", new String("2330:TW"));
			bundle_state.putString("Location", "1:0");

			return true;
		}
		case Watchlist_Action:
			startMenuIntent(parent, new Intent(parent, Watchlist_ActionPlan.class));
			return true;
		// Returning false tells the caller that this method did not act on the item.
		default:
			return false;
		}
	}

	/**
	 * Resolves each item's label from AppResources strings, with a few edition-dependent choices.
	 * Items without a case, such as APP_Free, PATTERN_TRADING or Watchlist_Action, return an empty
	 * string. A null item throws NullPointerException from the switch.
	 */
	public static String getTitle(Context context, MenuItem2 item) {
		switch (item) {
		// 服務項目
		case Common_App:
			return context.getString(AppResources.StringRes.q98_menu1);
		case Apps:
			return context.getString(AppResources.StringRes.q98_menu2);
		case Online_Payment:
			return context.getString(AppResources.StringRes.q98_menu1_1_6);
		case Connect_setting:
			return context.getString(AppResources.StringRes.q98_menu1_1_1);
		case Air_Upgrade:
			return context.getString(AppResources.StringRes.q98_menu1_1_3);
		case Version_Information:
			return context.getString(AppResources.StringRes.q98_menu1_1_4);
		case Change_Passworld:
			return context.getString(AppResources.StringRes.q98_menu1_1_7);
		case Store_Locations:
			return context.getString(AppResources.StringRes.q98_menu1_1_5);
		case Lock_setting:
			return context.getString(AppResources.StringRes.q98_menu1_1_2);
		case Cloud_Protfolio:
			return context.getString(AppResources.StringRes.Cloud_Protfolio);
		case SD_Save_Protfolio:
			// This label changes with usesClearData, but the click action stays the same
			// CloudPortfolioSetting launch.
			if(Quadetec.usesClearData()) 
				return context.getString(AppResources.StringRes.clear_data);
			else
				return context.getString(AppResources.StringRes.Sd_save_Protfolio);
		case Lock_Sreen:
			return context.getString(AppResources.StringRes.Lock_Sreen);
		case StockOrAppVersion:
			return context.getString(AppResources.StringRes.stock_or_app_version);
		// 股市項目
		case TAIWAN_STOCKMARKET:
			return context.getString(AppResources.StringRes.q98_menu3);
		case Watch_list:
			// With alternate titles, Watch_list uses q98_menu3_1f. Otherwise it shares q98_menu3_1
			// with WarrantPortfolioAnalytics and Consultancy_Watch_list.
			if (Quadetec.usesAlternateTitles())
				return context.getString(AppResources.StringRes.q98_menu3_1f);
			else
				return context.getString(AppResources.StringRes.q98_menu3_1);
		case PartternTrading_Watchlist:
			
			return context.getString(AppResources.StringRes.PartternTrading_Watchlist);
		case Stocks_market:
			return context.getString(AppResources.StringRes.q98_menu3_2);
		case Commodity_Query:
			return context.getString(AppResources.StringRes.q98_menu3_3);
		case Ranking:
			return context.getString(AppResources.StringRes.q98_menu3_4);
		case MarketMover:
			return context.getString(AppResources.StringRes.q98_menu3_4_1);
		case TechnologyRank:
			return context.getString(AppResources.StringRes.q98_menu3_4_2);
		case FundamentalRanking:
			return context.getString(AppResources.StringRes.q98_menu3_4_3);
		case ChipsRanking:
			return context.getString(AppResources.StringRes.q98_menu3_4_4);
		case Stock_Wizard:
			return context.getString(AppResources.StringRes.q98_menu3_6);
		case Equation_Screener:
			return context.getString(AppResources.StringRes.q98_menu3_8);
		case Parttern:
			// When showsPatternTradingTitle is false, Parttern shares the q98_menu3_7 label with
			// Typed_candlstick.
			if (Quadetec.showsPatternTradingTitle())
				return context.getString(AppResources.StringRes.Parttern_Trading);
			else
				return context.getString(AppResources.StringRes.q98_menu3_7);
		case MyIndicators:
			return context.getString(AppResources.StringRes.q98_menu3_9);
		case Brokers_track:
			return context.getString(AppResources.StringRes.q98_menu3_10);
		case Main_bargainingChip:
			return context.getString(AppResources.StringRes.q98_menu3_11);
		case Money_Calendar:
			return context.getString(AppResources.StringRes.q98_menu3_12);
		case Order:
			return context.getString(AppResources.StringRes.q98_menu3_13);
		case KPI:
			return context.getString(AppResources.StringRes.q98_menu3_5);
		case BackTesting:
			return context.getString(AppResources.StringRes.q98_menu3_16);
		case Brokerage_rating:
			return context.getString(AppResources.StringRes.q98_menu3_15);
		case Special_status:
			return context.getString(AppResources.StringRes.q98_menu3_14);
		case StockManagement:
			return context.getString(AppResources.StringRes.q98_menu3_18);
		case StockManagementV2:
			return context.getString(AppResources.StringRes.q98_menu3_18);
		case Order_stock:
			return context.getString(AppResources.StringRes.q98_menu3_13_1);
		case Order_Futures:
			return context.getString(AppResources.StringRes.q98_menu3_13_2);
		case Order_Option:
			return context.getString(AppResources.StringRes.q98_menu3_13_3);
		case Order_Duplicated:
			return context.getString(AppResources.StringRes.q98_menu3_13_4);
		case Order_Certificate_Management:
			return context.getString(AppResources.StringRes.q98_menu3_13_6);
		// 衍生性商品
		case Financial_Options:
			// Outside compact and lite editions, the label is built by joining two resource
			// strings with "&"; App_News does the same for non-broker editions.
			if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition())
				return context.getString(AppResources.StringRes.q98_menu4);
			else
				return context.getString(AppResources.StringRes.q98_menu8a) + "&"
						+ context.getString(AppResources.StringRes.q98_menu8b);
		case Futures:
			return context.getString(AppResources.StringRes.q98_menu4_1);
		case Option:
			return context.getString(AppResources.StringRes.q98_menu4_2);
		case Warrant_Search:
			// With alternate titles, Warrant_Search shows the same q98_menu4_3 string that the
			// Warrant entry uses.
			if (Quadetec.usesAlternateTitles())
				return context.getString(AppResources.StringRes.q98_menu4_3);
			else
				return context.getString(AppResources.StringRes.q98_menu4_3_1);
		case Warrant_T:
			return context.getString(AppResources.StringRes.q98_menu4_3_2);
		case Warrant_Ranking:
			return context.getString(AppResources.StringRes.q98_menu4_3_3);
		case Warrant_Calc:
			return context.getString(AppResources.StringRes.q98_menu4_3_4);
		case Warrant_Analyze:
			return context.getString(AppResources.StringRes.q98_menu4_3_5);
		case Warrant:
			return context.getString(AppResources.StringRes.q98_menu4_3);
		case WarrantPortfolioAnalytics:
			return context.getString(AppResources.StringRes.q98_menu3_1);
		case Emerging:
			return context.getString(AppResources.StringRes.q98_menu4_4);
		case Emerging_Ranking:
			return context.getString(AppResources.StringRes.q98_menu4_4_1);
		case Emerging_RealRanking:
			return context.getString(AppResources.StringRes.q98_menu4_4_2);
		case Emerging_Recommend:
			return context.getString(AppResources.StringRes.q98_menu4_4_3);
		case Emerging_OtcCalendar:
			return context.getString(AppResources.StringRes.q98_menu4_4_4);
		case Index_Info:
			return context.getString(AppResources.StringRes.q98_menu4_5);
		case Foreign_Info:
			return context.getString(AppResources.StringRes.q98_menu4_6);
		case International_competitiveness:
			return context.getString(AppResources.StringRes.International_competitiveness);
		case International_Futures:
			return context.getString(AppResources.StringRes.International_Futures);
		case Foreign_exchange_Trend:
			return context.getString(AppResources.StringRes.Foreign_exchange_Trend);
		case CN_Stock:
			return context.getString(AppResources.StringRes.q98_menu4_7);
		case HK_Stock:
			return context.getString(AppResources.StringRes.q98_menu4_8);
		case US_Stock:
			return context.getString(AppResources.StringRes.q98_menu4_9);
		// 國經新聞
		case News:
			return context.getString(AppResources.StringRes.q98_menu5);
		case Macroeconomic_tw:
			return context.getString(AppResources.StringRes.taiwan);
		case Macroeconomic_us:
			return context.getString(AppResources.StringRes.usa);
		case Macroeconomic_ch:
			return context.getString(AppResources.StringRes.macroeconomics_china);
		case Macroeconomic:
			return context.getString(AppResources.StringRes.Macroeconomic);
		case Macroeconomic_LightLead:
			// The light-lead sub-menu key shows the same label as the Macroeconomic entry.
			return context.getString(AppResources.StringRes.Macroeconomic);
		case Macroeconomic_1:
			// These five titles are literals rather than resources, so they do not change with the
			// device locale.
			return "領先指標";
		case Macroeconomic_2:
			return "同時指標";
		case Macroeconomic_3:
			return "落後指標";
		case Macroeconomic_4:
			return "景氣對策信號";
		case Macroeconomic_5:
			return "其他指標";

		case News_Financial_Information:
			return context.getString(AppResources.StringRes.q98_menu5_2);
		case News_FinancialAnalysis:
			return context.getString(AppResources.StringRes.q98_menu5_2_1);
		case News_StockNews:
			return context.getString(AppResources.StringRes.q98_menu5_2_2);
		case News_TrendNews:
			return context.getString(AppResources.StringRes.q98_menu5_2_3);
		case VIP_Message:
			return context.getString(AppResources.StringRes.q98_menu5_3);
		case Real_News:
			return context.getString(AppResources.StringRes.q98_menu5_4);
		case News_GeneralNews:
			return context.getString(AppResources.StringRes.q98_menu5_4_1);
		case News_Announcement:
			return context.getString(AppResources.StringRes.q98_menu5_4_2);
		case News_Life:
			return context.getString(AppResources.StringRes.q98_menu5_5);
		case News_Meteorological:
			return context.getString(AppResources.StringRes.q98_menu5_5_1);
		case News_LotteryInvoice:
			return context.getString(AppResources.StringRes.q98_menu5_5_2);
		case News_RssNews:
			return context.getString(AppResources.StringRes.q98_menu5_6);
			
		case Consultancy:
			return context.getString(AppResources.StringRes.q98_menuA);
		case Consultancy_1:
			return context.getString(AppResources.StringRes.q98_menuA_1);
			
		case Consultancy_page:
			return context.getString(AppResources.StringRes.consult_page);
		case Consultancy_Lottery:
			return context.getString(AppResources.StringRes.q98_menuLottery);
		case Consultancy_slot:
			return context.getString(AppResources.StringRes.q98_menu_slot);
		case Consultancy_suggestion:
			return context.getString(AppResources.StringRes.q98_menu_suggest);
		case Consultancy_ticket:
			return context.getString(AppResources.StringRes.q98_menuticket);
		case Consultancy_today_index:
			return context.getString(AppResources.StringRes.q98_menu_index);
		case Consultancy_Watch_list:
			return context.getString(AppResources.StringRes.q98_menu3_1);
		// 服務據點
		case Service:
			// Only the candlestick and action-plan checks choose the Service label here;
			// usesSimplePayMenu, which the constructor and handleClick also test, does not affect
			// the title.
			if ((Quadetec.isCandlestickEdition()||Quadetec.isActionPlanEdition())) {
				return context.getString(AppResources.StringRes.Service);
			} else 
				return context.getString(AppResources.StringRes.q98_menu6);
		case App_News:
			// Broker editions get a single resource string; all other editions get two strings
			// joined with "&".
			if (Quadetec.isBrokerEdition()) {
				return context.getString(AppResources.StringRes.q98_menu7);
			} else {
				return context.getString(AppResources.StringRes.q98_menu7a) + "&"
						+ context.getString(AppResources.StringRes.q98_menu7b);
			}
			
		case Typed_candlstick:
			return context.getString(AppResources.StringRes.q98_menu3_7);
		case Custon_candlstick:
			return context.getString(AppResources.StringRes.Kline_myprofile);
		
		case Parttern_track:
			return context.getString(AppResources.StringRes.Parttern_track);
		case Action:
			return context.getString(AppResources.StringRes.icon_action);
			
		case Portfolio:
			return context.getString(AppResources.StringRes.position);

		case journal:
			return context.getString(AppResources.StringRes.jpurnal);

		case Pattern_EOD_New_Target:
			return context.getString(AppResources.StringRes.EOD_New_Target);
		case Pattern_EOD_Action_Check:
			return context.getString(AppResources.StringRes.EOD_Action_Check);
		case Trend_EOD_New_Target:
			return context.getString(AppResources.StringRes.EOD_New_Target);
		case Trend_EOD_Action_Check:
			return context.getString(AppResources.StringRes.EOD_Action_Check);
			
			
		case Yahoo_NetWork_News:
			return context.getString(AppResources.StringRes.yahoo_news);
		case google_NetWork_News:
			return context.getString(AppResources.StringRes.google_news);
		case Bloombeg_NetWork_News:
			return context.getString(AppResources.StringRes.bloomberg_news);
		case Returs_NetWork_News:
			return context.getString(AppResources.StringRes.returs_news);
			
		case Trend_Typed:
			return context.getString(AppResources.StringRes.Typical_trend);
		case Trend_DIY:
			return context.getString(AppResources.StringRes.DIY_trend2);
		case Trend_Line:
			return context.getString(AppResources.StringRes.DIY_trend);
			
		case Investopedla:
			return context.getString(AppResources.StringRes.Investopedla);
		case Quadetec_Service_Page:
			return context.getString(AppResources.StringRes.Quadetec_service);
		case MyDivergence:
			return context.getString(AppResources.StringRes.mydivergence);
			
		// Callers receive an empty string rather than null for any item without its own label.
		default:
			return "";
		}
	}

	/**
	 * Only service, watchlist, pattern and trend items have dedicated drawables; every other item
	 * falls through to the generic AppResources.DrawableRes.icon. Some items share a drawable, for
	 * example both EOD targets or both watchlists. A null item throws NullPointerException from
	 * the switch.
	 */
	public static int getIcon(MenuItem2 item) {
		switch (item) {
		case Online_Payment:
			return AppResources.DrawableRes.q98_menu1_1_6;
		case Connect_setting:
			return AppResources.DrawableRes.q98_menu1_1_1;
		case Air_Upgrade:
			return AppResources.DrawableRes.q98_menu1_1_3;
		case Store_Locations:
			return AppResources.DrawableRes.q98_menu1_1_5;
		case SD_Save_Protfolio:
			return AppResources.DrawableRes.sd_save_icon;
		case Watch_list:
			return AppResources.DrawableRes.icon_watchlist;
		case Typed_candlstick:
			return AppResources.DrawableRes.icon_typical_pattern;
		case Custon_candlstick:
			
			return AppResources.DrawableRes.icon_diy_pattern;
		case Parttern_track:
			return AppResources.DrawableRes.icon_parttern_track;
		case Action:
			return AppResources.DrawableRes.icon_action;
		case Portfolio:
			return AppResources.DrawableRes.icon_portfolio2;
		case journal:
			return AppResources.DrawableRes.icon_journal;
		case Pattern_EOD_New_Target:
			return AppResources.DrawableRes.icon_eod_new_target;
		case Pattern_EOD_Action_Check:
			return AppResources.DrawableRes.icon_eod_action_check;
		case Trend_EOD_New_Target:
			return AppResources.DrawableRes.icon_eod_new_target;
		case Trend_EOD_Action_Check:
			return AppResources.DrawableRes.icon_eod_action_check;
		case PartternTrading_Watchlist:
			return AppResources.DrawableRes.icon_watchlist;
			
			
		case Trend_Typed:
			return AppResources.DrawableRes.icon_typical_pattern;
		case Trend_DIY:
			return AppResources.DrawableRes.icon_diy_pattern;
		case Trend_Line:
			return AppResources.DrawableRes.icon_diy_pattern;
		default:
			return AppResources.DrawableRes.icon;
		}
	}

	
	/**
	 * Holds the list chosen by the constructor, including any null slots. It stays an empty
	 * ArrayList if the key had no case, and after setItems it is a fixed-size list.
	 */
	public List<MenuItem2> currentItems = new ArrayList<MenuItem2>();
	
	public ArrayList<Integer> menuIds = new ArrayList<Integer>();

	/**
	 * Used by most handleClick launches. Direct parent.startActivity calls in handleClick bypass
	 * both the flag policy and the relogin flag.
	 */
	private static void startMenuIntent(Activity parent, Intent intent) {
		// addFlags keeps any flags already on the intent and adds CLEAR_TOP and CLEAR_TASK.
		// setFlags replaces all earlier flags with SINGLE_TOP only.
		if (Quadetec.isCompactEdition() || Quadetec.isLiteEdition())
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		else
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		parent.startActivity(intent);
		// This runs after the launch is requested. Every target except stockmenuActivity calls
		// Quadetec.flagRelogin, so navigating between sub-menus does not set it. The intent must
		// name an explicit component, or getComponent() is null here.
		if (!intent.getComponent().getClassName().equals(stockmenuActivity.class.getName()))
			Quadetec.flagRelogin();
	}

}
