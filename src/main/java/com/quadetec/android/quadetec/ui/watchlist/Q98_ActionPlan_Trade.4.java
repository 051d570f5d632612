package com.quadetec.android.quadetec.ui.watchlist;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.data.loader.QuoteCache;
import com.quadetec.android.quadetec.data.realtime.RealtimeQuoteCache;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one stock's action plan. It compares the alert levels stored for stockCode with the
 * live price and the daily bars, then highlights the cells whose condition has been met.
 */
public class Q98_ActionPlan_Trade extends ParentActivity {

    private FontFitTextView block2Item42;
    private FontFitTextView block2Item43;
    private FontFitTextView block2Item44;
    private FontFitTextView priceCellThree;
    private FontFitTextView midPanelText;
    private FontFitTextView lowerPanelText;
    private FontFitTextView block3_4_3;
    private FontFitTextView block3_4_4;
    private FontFitTextView block3_4_5;
    private Button actionButtonTwo;
    private Button actionButtonThree;
    private Button actionButtonFour;
    private FontFitTextView block3M3;
    private FontFitTextView block3M4;
    private FontFitTextView block3M5;
    private LinearLayout block2_3V2;
    private LinearLayout block2_3V3;

    FontFitTextView footerLabelTwo;
    TextView nameView;
    TextView block3Title;
    TextView block3TitleAlt;
    TextView block2TitleAlt;
    TextView lossLabel;
    TextView highLabel;
    
    PortfolioEntry stock;
    RealtimeQuoteCache quote;
    FontFitTextView fitLabel;
    
    /**
     * Chooses whether the long or the short set of levels from the notify setting is evaluated.
     */
    private boolean isLong = true;
    /**
     * When true, action labels and buttons stay hidden and triggers show only through cell
     * backgrounds.
     */
    private boolean isAutoTrade = true;
    /**
     * Key into both WiselyNotifySetting.settings and PortfolioManager.cacheBySymbol.
     */
    private String stockCode = "";
    float loss  = 0;
    
    
    int lastPainBullishOut = 0;
    
    /**
     * Re-evaluates the entry, exit, stop and target rows for the current side and updates
     * highlights and labels. A row falls back to the unpressed drawable when its level is unset or
     * its condition is not met.
     */
    private void updateActionPlan() {

        // View changes must happen on the main thread, so the whole refresh is posted there. That
        // lets this method be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() 
            {
                
                // Levels are held as strings; "", "0" and "----" all count as not set.
                NotifySetting setting = WiselyNotifySetting.settings.get(stockCode);
                
                // The entry is looked up in the portfolio cache once and then reused. If the
                // symbol is absent, nothing below runs and earlier highlights stay as they were.
                if (stock == null) stock = PortfolioManager.cacheBySymbol.get(stockCode);
                if (stock == null) return;                
                // The quote is taken from the entry only the first time; later calls keep the same
                // object.
                if (quote == null) quote = stock.realtimeQuote;           
                
                // Clear the highlights from the previous pass before the signals below are
                // re-evaluated.
                block2_3V2.setBackgroundColor(Color.TRANSPARENT);
                priceCellThree.setBackgroundColor(Color.TRANSPARENT);
                block2_3V3.setBackgroundColor(Color.TRANSPARENT);
                midPanelText.setBackgroundColor(Color.TRANSPARENT);
                lowerPanelText.setBackgroundColor(Color.TRANSPARENT);
                
                
                
                // Daily bars; the second-to-last one holds the previous close
                List<QuoteCache.PriceBar> bars = new ArrayList<QuoteCache.PriceBar>(stock.dataStore.getBars(QuoteCache.Period.DAILY));
                
                if (isLong)
    			{
                	// Every field must be non-null, non-empty and neither "0" nor "----", which
                	// mark an unset level. Any other non-numeric text reaches Float.valueOf below,
                	// which throws NumberFormatException. More than two bars are required before
                	// index size() - 2 is read.
                	if (setting.getLongExitPrice() != null && !setting.getLongExitPrice().equals("") &&
                        	        !setting.getLongExitPrice().equals("0") &&
                        	        setting.getLongExitClose() != null && 
                        	        !setting.getLongExitClose().equals("") &&
                        	        bars.size() > 2 &&
                        	        !setting.getLongExitPrice().equals("----") &&
                        	        !setting.getLongExitClose().equals("----")
                        	        )
                	{
                		
                		// Long exit fires when the last price has dropped below the exit price and
                		// the exit-close level is below the previous close. Example: exit 50, last
                		// 48, exit-close 49, previous close 51 fires. A last price of 0 means no
                		// quote and never fires.
                		if (quote.getLastPrice() > 0 && (Float.valueOf(setting.getLongExitPrice()) > quote.getLastPrice()) && (Float.valueOf(setting.getLongExitClose()) < bars.get(bars.size() - 2).getClose())) 
                		{
                			
                			// In auto-trade mode the action label stays hidden and only the cell
                			// background shows the trigger. The cell's visibility changes only in
                			// manual mode, so in auto mode it keeps the state it already had.
                			block3M3.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			// isLong is always true inside this branch, so this picks Q98K_Sell.
                			block3M3.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_short)));
                			
                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block3_4_3.setVisibility(View.VISIBLE);
                		}
                		else
                		{
                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                			block3M3.setVisibility(View.INVISIBLE);
                			if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                		}
                		
                	} 
                	else
                	{
                		ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                		block3M3.setVisibility(View.INVISIBLE);
                		if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                	}
					
					if (setting.getLongEntryPrice() != null && !setting.getLongEntryPrice().equals("") &&
						        !setting.getLongEntryPrice().equals("0") &&
						        setting.getLongEntryClose() != null && 
						        !setting.getLongEntryClose().equals("") &&
						        bars.size() > 2 &&
						        !setting.getLongEntryPrice().equals("----") &&
                                !setting.getLongEntryClose().equals("----")
						        )
					{
						
						// Long entry fires when the last price is above the entry price and the
						// entry-close level is above the previous close. Example: entry 50, last
						// 52, entry-close 53, previous close 51 fires.
						if ((Float.valueOf(setting.getLongEntryPrice()) < quote.getLastPrice()) && (Float.valueOf(setting.getLongEntryClose()) > bars.get(bars.size() - 2).getClose())) 
						{
                			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			actionButtonTwo.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
                			
                			ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block2Item42.setVisibility(View.VISIBLE);
        				} 
        				else
        				{
        					ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));        
                			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
                			if (!isAutoTrade) block2Item42.setVisibility(View.INVISIBLE);
        				}
						
					} 
					else
					{
						
						ViewUtils.setBackground(block2Item42, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));        
            			actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			if (!isAutoTrade) block2Item42.setVisibility(View.INVISIBLE);
					}
					
    			}        			
    			else // 如果是空頭帳戶
    			{
    				if (setting.getShortExitPrice() != null && !setting.getShortExitPrice().equals("") &&
                                !setting.getShortExitPrice().equals("0") &&
                                setting.getShortExitClose() != null && 
                                !setting.getShortExitClose().equals("") &&
                                bars.size() > 2 &&
                                !setting.getShortExitPrice().equals("----") &&
                                !setting.getShortExitClose().equals("----")
                                )
                    {

                        // Short exit mirrors long entry: it fires when the last price rises above
                        // the exit price and the exit-close level is above the previous close.
                        if (Float.valueOf(setting.getShortExitPrice()) < quote.getLastPrice() && Float.valueOf(setting.getShortExitClose()) > bars.get(bars.size() - 2).getClose()) 
                        {
                        	block3M3.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
                			// isLong is always false here, so this picks Q98K_cover.
                			block3M3.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));

                			ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) block3_4_3.setVisibility(View.VISIBLE);
                        }                       
                        else
                        {
                            ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress)); 
                            block3M3.setVisibility(View.INVISIBLE);
                			if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
                        }
                        
                    }
    				else 
    				{
    					ViewUtils.setBackground(block3_4_3, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress)); 
                        block3M3.setVisibility(View.INVISIBLE);
        				if (!isAutoTrade) block3_4_3.setVisibility(View.INVISIBLE);
					}
    				
    				if (setting.getShortEntryPrice() != null && !setting.getShortEntryPrice().equals("") 
    						&& !setting.getShortEntryPrice().equals("0") 
    						&& setting.getShortEntryClose() != null 
    						&& !setting.getShortEntryClose().equals("")
    						&& bars.size() > 2 
    						&& !setting.getShortEntryPrice().equals("----") 
    						&& !setting.getShortEntryClose().equals("----")
                            )
                      {

						// Short entry mirrors long exit: it fires when a positive last price drops
						// below the entry price and the entry-close level is below the previous
						// close.
						if (quote.getLastPrice() > 0
								&& Float.valueOf(setting.getShortEntryPrice()) > quote.getLastPrice()
								&& Float.valueOf(setting.getShortEntryClose()) < bars.get(
										bars.size() - 2).getClose()) {

							ViewUtils
									.setBackground(
											block2Item42,
											getResources()
													.getDrawable(
															R.drawable.earlylearner_smallbutton_press_yellow));
							actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
									: View.VISIBLE);
							if (!isAutoTrade)
								block2Item42.setVisibility(View.VISIBLE);
						} else {
							ViewUtils
									.setBackground(
											block2Item42,
											getResources()
													.getDrawable(
															R.drawable.actionplan_smallbutton_unpress));
							actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
									: View.INVISIBLE);
							if (!isAutoTrade)
								block2Item42.setVisibility(View.INVISIBLE);
						}
					}
    				else
    				{
    					ViewUtils
						.setBackground(
								block2Item42,
								getResources()
										.getDrawable(
												R.drawable.actionplan_smallbutton_unpress));
    					actionButtonTwo.setVisibility(isAutoTrade ? View.INVISIBLE
								: View.INVISIBLE);
						if (!isAutoTrade)
							block2Item42.setVisibility(View.INVISIBLE);
    				}
    			}
    			
    			
    			// Stop and target levels are compared only with the last price, not the daily
    			// bars, so these checks have no bar-count requirement.
    			if (isLong)
    			{
    				if (setting.getLongStopPrice() != null && !setting.getLongStopPrice().equals("") &&
					        !setting.getLongStopPrice().equals("0") &&
					        !setting.getLongStopPrice().equals("----")
					        )
					{
						// Long stop fires when the last price drops below the stop, for example
						// stop 45 and last 44. It highlights both row-4 cells, block3_4_4 and
						// block2Item44.
						if (quote.getLastPrice() > 0 && Float.valueOf(setting.getLongStopPrice()) > quote.getLastPrice()) 
						{
							block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							block3M4.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							// Here actionButtonFour reads Buy while block3M4 reads Sell.
							actionButtonFour.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
							
        					ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
                				block3_4_4.setVisibility(View.VISIBLE);
                				block2Item44.setVisibility(View.VISIBLE);
                			}
            				
            				} 
        				else
        				{
                            ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					block3M4.setVisibility(View.INVISIBLE);
        					actionButtonFour.setVisibility(View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
        						block3_4_4.setVisibility(View.INVISIBLE);
                    			block2Item44.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                        ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        				
						block3M4.setVisibility(View.INVISIBLE);
						actionButtonFour.setVisibility(View.INVISIBLE);
                		
						if (!isAutoTrade) 
                		{
							block3_4_4.setVisibility(View.INVISIBLE);
                			block2Item44.setVisibility(View.INVISIBLE);
                		}
					}
    				
					if (setting.getLongTargetPrice() != null && !setting.getLongTargetPrice().equals("") &&
					        !setting.getLongTargetPrice().equals("0") &&
                            !setting.getLongTargetPrice().equals("----")
					        )
					{
						
						// Long target fires once the last price exceeds the target, for example
						// target 60 and last 61.
						if (Float.valueOf(setting.getLongTargetPrice()) < quote.getLastPrice()) 
						{
							actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							actionButtonThree.setText((isLong ? getResources().getString(R.string.Q98K_Buy) : getResources().getString(R.string.Q98K_short)));
							
							block3M5.setVisibility(!isAutoTrade ? View.VISIBLE : View.INVISIBLE);							
							block3M5.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
	                			block2Item43.setVisibility(View.VISIBLE);
	                			block3_4_5.setVisibility(View.VISIBLE);
                			}
            				
            			} 
        				else
        				{
                			ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block2Item43.setVisibility(View.INVISIBLE);	        					
                    			block3_4_5.setVisibility(View.INVISIBLE);
                    		}
        				}
					}
					else
			    	{
						block2_3V3.setBackgroundColor(Color.TRANSPARENT);
						ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));                        
            			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
            			actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
            			if (!isAutoTrade) 
                		{
        					block2Item43.setVisibility(View.INVISIBLE);	
                			block3_4_5.setVisibility(View.INVISIBLE);
                		}
			    	}
				}
    			else // 如果帳戶是負的
    			{
    				if (setting.getShortTargetPrice() != null && !setting.getShortTargetPrice().equals("") &&
					        !setting.getShortTargetPrice().equals("0") &&
                            !setting.getShortTargetPrice().equals("----")
					        )
					{
						
						// Short target fires when a positive last price falls below the target.
						if (quote.getLastPrice() > 0 && Float.valueOf(setting.getShortTargetPrice()) > quote.getLastPrice()) 
						{
							actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
							
							block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);
							
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade) 
                			{
	                			block2Item43.setVisibility(View.VISIBLE);
	                			block3_4_5.setVisibility(View.VISIBLE);
                			}
            				
            				} 
        				else
        				{
        					ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block3_4_5, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);

        					block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block2Item43.setVisibility(View.INVISIBLE);
	        					block3_4_5.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						ViewUtils.setBackground(block2Item43, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));                        
                		
						actionButtonThree.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);

						block3M5.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
						if (!isAutoTrade) 
                		{
							block2Item43.setVisibility(View.INVISIBLE);
                		}
					}
    				
					if (setting.getShortStopPrice() != null && !setting.getShortStopPrice().equals("") &&
					        !setting.getShortStopPrice().equals("0") && 
                            !setting.getShortStopPrice().equals("----")
					        )
					{
						
						
						// Short stop fires when the last price rises above the stop.
						// actionButtonFour stays hidden in both modes, so only block3M4 can show a
						// label.
						if (Float.valueOf(setting.getShortStopPrice()) < quote.getLastPrice()) 
						{
							block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.VISIBLE);							
							block3M4.setText((isLong ? getResources().getString(R.string.Q98K_Sell) : getResources().getString(R.string.Q98K_cover)));
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
							
							actionButtonFour.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
							
                			ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.earlylearner_smallbutton_press_yellow));
                			if (!isAutoTrade)
                			{
	                			block3_4_4.setVisibility(View.VISIBLE);
	                			block2Item44.setVisibility(View.VISIBLE);
                			}
            				
        				} 
        				else
        				{
        					ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                            ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
        					block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
        					actionButtonFour.setVisibility(View.INVISIBLE);
        					if (!isAutoTrade) 
                    		{
	        					block3_4_4.setVisibility(View.INVISIBLE);
	        					block2Item44.setVisibility(View.INVISIBLE);
                    		}
        				}
					} 
					else
					{
						ViewUtils.setBackground(block3_4_4, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));
                        ViewUtils.setBackground(block2Item44, getResources().getDrawable(R.drawable.actionplan_smallbutton_unpress));

						block3M4.setVisibility(isAutoTrade ? View.INVISIBLE : View.INVISIBLE);
						actionButtonFour.setVisibility(View.INVISIBLE);
                		
						if (!isAutoTrade) 
                		{
							block3_4_4.setVisibility(View.INVISIBLE);
							block2Item44.setVisibility(View.INVISIBLE);
                		}
					}
    			}
            }
        });
    }
}
