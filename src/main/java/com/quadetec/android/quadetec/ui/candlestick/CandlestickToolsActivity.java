/*
 * Shows one candlestick pattern on a two-page ViewPager whose second page, a
 * CandlestickSearchView, opens first. A built-in pattern (extra "isdefault" true) gets a
 * description page with image and explanation backed by KlineStore and no edit button; a user
 * pattern gets an editable note page backed by CandlestickData plus an edit button that leads to
 * CandlestickAllEditerActivty. The isDefault flag chosen in onCreate decides which store exists,
 * so onResume and onPause branch on it: open that store, set the title and start the search, then
 * stop the search, persist zoom or note and release the store.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.KlineStore;
import com.quadetec.android.quadetec.data.util.PreferenceStore;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.PostIndexView;
import com.quadetec.android.quadetec.ui.util.SecondFloorButton;
import com.quadetec.android.quadetec.ui.util.StyledAlertDialogBuilder;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CandlestickToolsActivity extends ParentActivity
{
	ViewPager viewPager;
	PostIndexView indexView;
	TextView titleView;
	CandlestickSearchView searchView;
	int id;
	Context context;
	PageAdapter pageAdapter;
	/**
	 * Set once in onCreate; onResume and onPause rely on it still matching the store that was
	 * created there.
	 */
	boolean isDefault = false;
	List<View> pages = new ArrayList<View>();
	/**
	 * Stays null for user patterns, which onPause checks before saving the zoom.
	 */
	PatternDescriptionView descriptionView;
	/**
	 * Assigned only by addToActionList in the user-pattern branch; onPause reads it only when
	 * isDefault is false.
	 */
	EditText noteEdit;
	TextView noteHint;
	SecondFloorButton editButton;
	CandlestickData candlestickData;
	KlineStore klineStore;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.candlesticktoolsactivity);
		
		context = this;
		
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null)
        {
        	isDefault = mBundle.getBoolean("isdefault");
        	// Missing keys leave isDefault false and id 0, which selects the user-pattern branch.
        	id = mBundle.getInt("Id");
        }

		titleView = (TextView)findViewById(AppResources.IdRes.textView1);
		viewPager 	= (ViewPager) findViewById(AppResources.IdRes.viewpager);   
		indexView 	= (PostIndexView) findViewById(AppResources.IdRes.postitem); 
		editButton 	= (SecondFloorButton) findViewById(AppResources.IdRes.bt_edite);
		
		if(isDefault)
		{
			klineStore = new KlineStore(this);
			searchView = new CandlestickSearchView(this, id, isDefault, klineStore, null);
			editButton.setVisibility(View.GONE);
			descriptionView = new PatternDescriptionView(this);
			pages.clear();
			pages.add(descriptionView.getView());
			pages.add(searchView.getView());
			// Two indicator slots match the two pages added to pages.
			indexView.setMaxItemCount(2);
			indexView.setSpacing(10);
			pageAdapter  = new PageAdapter(pages); 
			viewPager	 .setAdapter(pageAdapter); 	
			viewPager    .setOnPageChangeListener(new PageChangeListener()); 
			// Page 1 is the search view, so both the pager and the indicator start there rather
			// than on page 0.
			viewPager    .setCurrentItem(1);
			indexView    .setCurIndex(1);
			// The stored zoom is a scale factor while setInitialScale takes a percentage, e.g.
			// 1.25 becomes 125.
			float scale = PreferenceStore.getInstance(this).getWebViewScale(this);
			descriptionView.getExplanationView().setInitialScale((int)(scale*100f));
			descriptionView.setMessage(CandlestickDescriptions.buildDescription(getResources(), id));
			descriptionView.setImage(KlineStore.getLabelId(id));
		}
		else
		{
			editButton.setVisibility(View.VISIBLE);
			indexView.setMaxItemCount(2);
			indexView.setSpacing(10);
			candlestickData = new CandlestickData(this);
			searchView = new CandlestickSearchView(this, id, isDefault, null, candlestickData);
			pages.clear();
			// Page 0 is the note editor prefilled with the saved note; building it also assigns
			// noteEdit and noteHint.
			pages.add(addToActionList(candlestickData.getNote(id)));
			pages.add(searchView.getView());
			pageAdapter  = new PageAdapter(pages); 
			viewPager	 .setAdapter(pageAdapter); 	
			viewPager    .setOnPageChangeListener(new PageChangeListener()); 
			viewPager    .setCurrentItem(1);
			indexView    .setCurIndex(1);
			editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showRepairDialog();
				}
			});
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if(isDefault)
		{
			klineStore.initDatabase(this);
			titleView.setText(getResources().getString(KlineStore.getLabelStringId(id)));
		}
		else
		{
			candlestickData.initialize(this);
			// The title is read on every resume, so a name changed while this screen was in the
			// background shows on return.
			titleView.setText(candlestickData.getName(id));
		}
		// Started here and stopped in onPause, so the search runs while the screen is in the
		// foreground.
		searchView.start();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		searchView.stop();
		if(descriptionView != null)
		{
			// Saves the WebView's current zoom so the next description page opens at the same
			// scale through onCreate.
			PreferenceStore.getInstance(this).setWebViewScale(descriptionView.getExplanationView().getScale());
		}
		if(!isDefault)
		{
			// The note is written on every pause, before the store is released.
			candlestickData.saveDescription(id, noteEdit.getText().toString());
			candlestickData.release();
		}
		else 
		{
			klineStore.release();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded unchanged to the search view whatever the request code.
		searchView.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Builds the note page: the hint overlays the EditText while it is empty, and the cursor stays
	 * hidden until the note or the hint is touched.
	 */
	private View addToActionList(String note)
	{
		View detailView = LayoutInflater.from(this).inflate(AppResources.LayoutRes.note_view, null);
		noteEdit = (EditText)detailView.findViewById(AppResources.IdRes.editText1);
		noteHint = (TextView)detailView.findViewById(AppResources.IdRes.textView1);
		noteEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The hint is visible exactly when the note is empty.
				if(noteEdit.getText().length()>0)
					noteHint.setVisibility(View.GONE);
				else
					noteHint.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
		});
		noteHint.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				noteEdit.setCursorVisible(true);
				noteHint.setVisibility(View.GONE);
				// Returning false leaves the touch unconsumed so normal handling of the event
				// continues.
				return false;
			}
		});
		noteEdit.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				noteEdit.setCursorVisible(true);
				noteHint.setVisibility(View.GONE);
				return false;
			}
		});
        // The watcher is already attached, so setting a non-empty saved note hides the hint at
        // once.
        noteEdit.setText(note);
        noteEdit.setCursorVisible(false);
     return detailView;
	}
	/**
	 * Serves a fixed list of prebuilt views; each view is its own page key, so isViewFromObject is
	 * an identity check.
	 */
	public class PageAdapter extends PagerAdapter
	{
		List<View> views;
		public PageAdapter(List<View> views)
		{
			this.views = views;
		}
		@Override
		public int getCount()
		{
			return views.size();
		}
		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager)container).addView(views.get(position));
			// Returns the view itself as the key that isViewFromObject later compares.
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
		   return view==object;
		}
		/**
		 * Removes the view from the pager but keeps it in the list, so the same instance is added
		 * again when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{ 
			((ViewPager)container).removeView(views.get(position));
		}
		@Override
		public Parcelable saveState()
		{
			// No pager state is saved or restored; the pages are rebuilt in onCreate.
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader){}
		@Override
		public void startUpdate(View container) {}
		@Override
		public void finishUpdate(View container) {}
	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
		}
		@Override
		public void onPageSelected(int position)
		{
			// Keeps the page indicator in step with the visible page.
			indexView.setCurIndex(position);
		}
	}
	/**
	 * Confirming starts CandlestickAllEditerActivty with this pattern's id under "Id" without
	 * finishing this screen; cancel only closes the dialog.
	 */
	public void showRepairDialog()
	{
		new StyledAlertDialogBuilder(context)
				.setTitle(context.getResources().getString(AppResources.StringRes.kline_rapair))
				.setMessage(context.getResources().getString(AppResources.StringRes.kline_tip_rapair))
				.setPositiveButton(AppResources.StringRes.eq_alertok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Bundle mBundle = new Bundle();
						mBundle.putInt("Id",id);
						Intent mIntent = new Intent();
						mIntent.putExtras(mBundle);
						mIntent.setClass(context,CandlestickAllEditerActivty.class);
						context.startActivity(mIntent);
						dialog.cancel();
					}
				})
				.setNegativeButton(AppResources.StringRes.eq_alertcancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.cancel();
					}
				}).show();
	}
}
