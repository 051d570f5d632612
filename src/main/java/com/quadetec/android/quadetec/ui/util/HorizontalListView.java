/*
 * A ListView whose rows share one horizontal scroll with a separate header row. Each row is a
 * ViewGroup whose first child stays fixed, while its second child is scrolled to match headView.
 * The gesture listener turns a horizontal drag into one clamped distance and adds it to
 * scrollOffset. It then scrolls every visible row's second child to that offset and the header by
 * the same distance. headView must be set before scrolling or before getHeadScrollX is called.
 */
package com.quadetec.android.quadetec.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HorizontalListView extends ListView
{
    public int scrollOffset = 0 ;
    
    private int screenWidth ;
    
    
    public LinearLayout headView;
    
    public HorizontalListView(Context context)
    {
        super( context ) ;
    }
    
    public HorizontalListView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }
    
    public HorizontalListView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }
    
    
    public int getScreenWidth()
    {
        // Computed once and cached as the display width minus the fixed first column, read from
        // the first row or else from the header. For example, 1080 px minus a 200 px column gives
        // 880.
        if ( screenWidth == 0 )
        {
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            if ( getChildAt( 0 ) != null ){
                screenWidth -= ( (ViewGroup) getChildAt( 0 ) ).getChildAt( 0 ).getMeasuredWidth() ;
            }
            else if ( headView != null )
            {
                screenWidth -= headView.getChildAt( 0 ).getMeasuredWidth();
            }
        }
        return screenWidth;
    }
    
    public int getHeadScrollX()
    {
    	return headView.getScrollX() ;
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown( MotionEvent e )
        {
            return true;
        }
        
        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
        {
            return false;
        }
        
        @Override
        public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
        {
            synchronized ( HorizontalListView.this )
            {
                int distance = (int) distanceX;
                int currentX = headView.getScrollX();
                int maxX = headView.getWidth();
                int targetX = currentX + distance;

                // A move that would go left of zero is dropped rather than shortened, while one
                // past the right end is cut to reach it exactly. Header width 1500, visible width
                // 880, current scroll 600 and a distance of 50 give 20.
                if ( targetX < 0 )
                    distance = 0;
                if ( targetX + getScreenWidth() > maxX )
                    distance = maxX - getScreenWidth() - currentX;

                scrollOffset += distance;
                
                int childCount = getChildCount(); 
                for( int i = 0; i < childCount; i++ )
                {
                	ViewGroup listItem = (ViewGroup) getChildAt( i );
                	
                	View item = listItem.getChildAt( 1 ) ;
                	if ( item.getScrollX() != scrollOffset ){
                		item.scrollTo( scrollOffset, 0 );
                	}
                }

                headView.scrollBy( distance, 0 );
            }

            requestLayout() ;
            return true;
        }
    };

}
