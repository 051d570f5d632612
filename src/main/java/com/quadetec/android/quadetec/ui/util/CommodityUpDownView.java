/*
 * Lets a vertical swipe over its children switch the commodity on show. onInterceptTouchEvent
 * watches moves and takes over the gesture once the finger travels steeply enough up or down.
 * onTouchEvent then feeds a velocity tracker, and on lift it switches to the next or previous
 * symbol when the swipe was fast, single-fingered and narrow, then notifies the registered
 * listener. Thresholds are set once per instance from static screen-size values. switchCommodity
 * works on shared portfolio state and needs no view.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.quadetec.android.quadetec.data.cache.PortfolioManager;
import com.quadetec.android.quadetec.ui.chart.RealtimeChartFragment;
import com.quadetec.android.quadetec.ui.fragment.FragmentTabActivity;
import com.quadetec.android.quadetec.ui.ta.TaChartFragment;
import com.quadetec.android.quadetec.ui.ta.trendlinechart;

import java.util.List;

public class CommodityUpDownView extends RelativeLayout
{
	/**
	 * Largest sideways drift, between the last intercepted move and the lift, that still counts as
	 * a swipe. Every branch of configureTouch replaces this value.
	 */
	private float swipeThreshold = 60; 
	
	/**
	 * tan(PI / 2.25) is tan 80°, about 5.67, so a step counts as vertical only within roughly 10
	 * degrees of straight up or down.
	 */
	private Double angleTangent = java.lang.Math.tan( java.lang.Math.PI / 2.25 );
	
	private VelocityTracker velocityTracker;
	private int minFlingVelocity ;
 
	public interface OnCommodityChangedListener
	{
		void onCommodityChanged();
	}
	
	public CommodityUpDownView(Context context)
	{
		super(context);
		configureTouch( context ) ;
	}

	public CommodityUpDownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		configureTouch( context ) ;
	}

	public CommodityUpDownView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		configureTouch( context ) ;
	}
	
	private OnCommodityChangedListener listener ;
	
	private int touchSlop ;
	
	private void configureTouch( Context context )
	{
		// Starts at twice the platform slop, and the branches below replace it by screen class,
		// tested in order. A 360 dp screen of height 1280 keeps twice the slop with a 150
		// threshold. Height 0 or above 1920 falls to the final branch, which gives one slop and
		// 120.
		touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() * 2 ;
		
		if((FragmentTabActivity.smallestScreenWidthDp == 360)&&
		   (RealtimeChartFragment.screenHeight <= 960)&&
		   (RealtimeChartFragment.screenHeight!= 0))
		{
			swipeThreshold = 150.0f;
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() ; 
		}
		else if((FragmentTabActivity.smallestScreenWidthDp == 360)&&
				   (RealtimeChartFragment.screenHeight <= 1280)&&
				   (RealtimeChartFragment.screenHeight!= 0))
		{
			swipeThreshold = 150.0f;
		}
		else if((FragmentTabActivity.smallestScreenWidthDp == 360)&&
				   (RealtimeChartFragment.screenHeight <= 1920)&&
				   (RealtimeChartFragment.screenHeight!= 0))
		{
			swipeThreshold = 150.0f;
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() *8; 
		}
		
		else if((FragmentTabActivity.smallestScreenWidthDp == 600))
		{
			swipeThreshold = 150.0f;
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() * 6 ;
		}
		else if((FragmentTabActivity.smallestScreenWidthDp == 800))
		{
			swipeThreshold = 150.0f;
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() * 8 ;
		}
		else if(FragmentTabActivity.smallestScreenWidthDp == 320)
		{
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() * 8 ; 
			swipeThreshold = 120.0f;
		}
		else
		{
			touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop() ; 
			swipeThreshold = 120.0f;
		}
		
		// Speed that a lift must beat; ACTION_UP compares it with the tracker speed, computed per
		// 1000 ms.
		minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity() ;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		switch( event.getAction() & MotionEvent.ACTION_MASK )
		{
		    case MotionEvent.ACTION_DOWN :
		    	// touchCount and singleTouch are static, so all instances share them. A second
		    	// finger clears singleTouch until the next ACTION_DOWN or ACTION_UP in onTouchEvent
		    	// resets it.
		    	touchCount=1;
		    	singleTouch = true;
		    	lastY = event.getY() ;
		    	downY = event.getY() ;
		    	lastX = event.getX() ;
		        break ;

		    case MotionEvent.ACTION_POINTER_DOWN :
		    	touchCount += 1;
				if(touchCount > 1){
					singleTouch = false;
				}
		        break ;
		        
		    case MotionEvent.ACTION_POINTER_UP:
		    	touchCount -= 1;
				break;

		    case MotionEvent.ACTION_MOVE :
		    	currentX = event.getX();
		        currentY = event.getY();
		        
		        // A purely vertical step divides by zero and gives Infinity, which passes the
		        // angle test. A step with no movement gives NaN, which fails it.
		        slopeRatio = Math.abs( currentY - lastY ) / Math.abs( currentX - lastX );
		        
		    	// With ratioLimit at 0, the second test only asks for some vertical movement. The
		    	// gesture is taken only once the finger is also more than touchSlop from its down
		    	// point and TaChartFragment.suppressRedraw is false.
		    	if ( slopeRatio > java.lang.Math.abs( angleTangent ) && Math.abs( currentY - lastY ) > Math.abs( currentX - lastX ) * ratioLimit && 
		    			Math.abs( event.getY() - downY ) > touchSlop && !TaChartFragment.suppressRedraw )
		    	{
		    		return true ;
		    	}
		        
		    	lastX = currentX;
                lastY = currentY;
		        break ;
		        
		    case MotionEvent.ACTION_UP :
		    case MotionEvent.ACTION_CANCEL:
		    	break ;
		        
		    default:
		    	break ;
		}
		
		return false ;
	}

	private float lastX, lastY, downY, currentX, currentY, ratioLimit = 0f, slopeRatio;
	private static int touchCount = 0;
	private static boolean singleTouch = true;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if ( trendlinechart.altDrawMode || !touchEnabled ) return false;
		
		if ( velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        

		switch( event.getAction() & MotionEvent.ACTION_MASK )
		{
			case MotionEvent.ACTION_DOWN:
				
				break ;

			case MotionEvent.ACTION_POINTER_DOWN :
				
				break ;


			case MotionEvent.ACTION_MOVE :

				break ;


			case MotionEvent.ACTION_UP :
					// Multi-finger gestures never switch. The counters are reset after every lift
					// either way.
					if(singleTouch)
					{
						velocityTracker.computeCurrentVelocity( 1000 );
				        float velocityY = velocityTracker.getYVelocity();
					
						if(Math.abs(velocityY) > minFlingVelocity)
						{
							// Only on 600 dp screens must the vertical travel from the down point
							// also exceed touchSlop. switchCommodity runs before the listener
							// check, so the switch happens even with no listener. A finger moving
							// down gives a positive difference and moves to the next symbol.
							if((FragmentTabActivity.smallestScreenWidthDp == 600))
							{

								if(( Math.abs( event.getX() - lastX ) < swipeThreshold )&& 
								( Math.abs( event.getY() - downY ) > touchSlop ) && 
								switchCommodity( event.getY() - downY > 0F ) && this.listener != null )
								{
									this.listener.onCommodityChanged();
								}
								
							}
							else
							{
								if ( ( Math.abs( event.getX() - lastX ) < swipeThreshold ) && switchCommodity( event.getY() - downY > 0F ) && this.listener != null )
								{
									this.listener.onCommodityChanged();
								}	
							}
						}
					
						if (velocityTracker != null)
					    {
							velocityTracker.recycle();
							velocityTracker = null;
					    }
					}
					touchCount = 0;
					singleTouch = true;
					break ;
			
			default:
				break ;
		}
		
		return true ;
	}	 
	
	public void setOnCommodityChangedListener( OnCommodityChangedListener listener )
	{
		this.listener = listener ;
	}
	
	// Moves the default item to the next or previous symbol of the first list that contains it.
	public static boolean switchCommodity( boolean up )
	{
		// The first two lists also pass the new default to setCurrentItemSimple, while portfolio
		// symbol lists only change the default item. The search stops at the first list that
		// switches.
		if( switchInList( PortfolioManager.getNonWarrantItems(), up ) ) {
			PortfolioManager.setCurrentItemSimple( PortfolioManager.getDefaultItem() ) ;
			return true ;
		}
		
		if( switchInList( PortfolioManager.getSavedItems(), up ) ) {
			PortfolioManager.setCurrentItemSimple( PortfolioManager.getDefaultItem() ) ;
			return true ;
		}
		
		if( switchInList( PortfolioManager.getCurrentPortfolio().symbols, up ) ) {
			return true ;
		}
		
		for( PortfolioManager portfolio : PortfolioManager.portfolios )
		{
			if( switchInList( portfolio.symbols, up ) ) {
				return true ;
			}
		}
		
		return false ;
	}
	
	private static boolean switchInList( List<String> symbols, boolean up )
	{
		if( symbols == null ) {
			return false ;
		}
		
		int size = symbols.size() ;
		
		if( size <= 1 ) {
			return false ;
		}
		
		// Wraps at both ends: in [A, B, C] with default C, up gives A, and with default A, down
		// gives C. A list with one entry or none, or one without the default, returns false so the
		// caller tries the next list.
		int index = symbols.indexOf( PortfolioManager.getDefaultItem() ) ;
		if( index >= 0 )
		{
			if( up )
			{
				index++ ;
				if( index >= size ) {
					index = 0 ;
				}
			}
			else
			{
				if( index > 0 ) {
					index-- ;
				}
				else {
					index = size - 1 ;
				}
			}
			
			PortfolioManager.setDefaultItem( symbols.get( index ) ) ;
			return true ;
		}
		
		return false ;
	}

	private boolean touchEnabled = true ;
	public void setTouchEnabled( boolean enabled )
	{
		this.touchEnabled = enabled ;
	}
}
