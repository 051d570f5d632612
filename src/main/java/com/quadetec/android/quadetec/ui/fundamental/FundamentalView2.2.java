package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.quadetec.ui.util.ViewUtils;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a fundamentals screen whose widgets are bound from one inflated layout. Which ids and
 * styling are used depends on the Quadetec.C() and Quadetec.U() branches.
 */
public class FundamentalView2 extends LinearLayout {

	View contentView;

	private LayoutInflater mInflater;
	ArrayAdapter<String> spinnerAdapter2;
	ArrayAdapter<String> spinnerAdapter;
	private Context mContext;
	
	private RelativeLayout rootLayout;
	 
	FakeSpinnerButton compareSpinner; 
	FakeSpinnerButton buttonQuarter2; 
	CheckBox checkBox; 
	TextView headerText; 
	TextView footerText; 
	RelativeLayout headerLayout; 
	MarqueeTextView dateTitle; 
	LinearLayout linearLayout1; 

	TableRow headerRow;
	TableRow tableRow2;
	TableRow tableRow3;
	TableRow summaryRow;
	TableRow footerRow;
	MainButton combineButton;
	MainButton firstButton;
	MainButton secondButton;
	Q98ImageButton imageButton;
	FakeSpinnerButton periodSpinner;
	FakeSpinnerButton periodSpinner2;
	TextView titleText;
	
	private final FinanceFragment dataSource;
	private List<String> codeList = new ArrayList<String>();
	private static boolean isFirstLoad = true;

	public FundamentalView2(Context context, FinanceFragment listener) {
		super(context);
		mContext = context;
		dataSource = listener;
		ContextThemeWrapper colorTheme = new ContextThemeWrapper(mContext, AppResources.StyleRes.BaseTheme); 
		mInflater = LayoutInflater.from(context);
		// Inflating through a clone bound to the BaseTheme wrapper makes every view in
		// fundamental_3 take that theme's attributes rather than the caller's. The clone must be
		// made from the plain inflater of the same context.
		mInflater = mInflater.cloneInContext(colorTheme);
		// With a null root, the layout params on the layout's top element are dropped, so whoever
		// attaches contentView must supply them.
		contentView = mInflater.inflate(AppResources.LayoutRes.fundamental_3, null);

		compareSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.fa_Button01);    
		buttonQuarter2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.fa_Button02);         
		
		checkBox = (CheckBox) contentView.findViewById(AppResources.IdRes.checkBox);       
		headerText = (TextView) contentView.findViewById(AppResources.IdRes.ratioText);
		footerText = (TextView) contentView.findViewById(AppResources.IdRes.textview1);
		headerLayout = (RelativeLayout) contentView.findViewById(AppResources.IdRes.relLayout1);

		if(Quadetec.U()){
			// getDimension already returns pixels, so the unit must be PX; SP or DIP would scale
			// the size a second time.
			footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(AppResources.DimenRes.q98_text_size_small));
		}
		
		dateTitle = (MarqueeTextView) contentView.findViewById(AppResources.IdRes.realtimecount_HearderView02);
		
		// Two separate adapters with the same layout let each spinner keep its own item list.
		spinnerAdapter2 = new ArrayAdapter<String>(context, AppResources.LayoutRes.q98_spinner_y_q);
        spinnerAdapter = new ArrayAdapter<String>(context, AppResources.LayoutRes.q98_spinner_y_q);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        linearLayout1 = (LinearLayout) contentView.findViewById(AppResources.IdRes.linearLayout1);
        // This must come last, because setupViews reads headerText, footerText, headerLayout,
        // dateTitle and linearLayout1, which are bound above.
        setupViews();
	}

	private void setupViews() {
		
		if (Quadetec.C()) {
			combineButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_combine);
			headerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow1);
			tableRow2 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow2);
			tableRow3 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow3);
			summaryRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow4);
			footerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow01);
			headerRow.setVisibility(View.GONE);
			tableRow2.setVisibility(View.GONE);
			imageButton = (Q98ImageButton) contentView.findViewById(AppResources.IdRes.btn_compare);
			periodSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeType1);
			periodSpinner2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeAcc1);
			titleText = (TextView) contentView.findViewById(AppResources.IdRes.titleText1);
			 
			firstButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_stock1);
			secondButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_stock2);
			ViewUtils.setBackground(headerText,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			headerText.setTextColor(Color.WHITE);
			headerLayout.setBackgroundColor(Color.BLACK);
			ViewUtils.setBackground(linearLayout1, 	 getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			highlightView(footerText, false);
			
			footerText.setVisibility(View.GONE);
			
			ViewUtils.setBackground(dateTitle, 	 getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			dateTitle.setTextColor(Color.WHITE);
			tableRow3.setBackgroundColor(Color.BLACK);
			ViewUtils.setBackground(summaryRow,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			if(!combineButton.isSelected()){
				combineButton.setText(getResources().getString(AppResources.StringRes.not_combine));
			}else{
				combineButton.setText(getResources().getString(AppResources.StringRes.combine));
			}
			combineButton.setTextColor(Color.BLACK);
			periodSpinner.setTextColor(Color.BLACK);
			periodSpinner2.setTextColor(Color.BLACK);
			if (Quadetec.U()) {
				firstButton.setTextColor(Color.BLACK);
				ViewUtils.setBackground(firstButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_commodity_button_lightblue));
				ViewUtils.setBackground(footerRow, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
				((ViewGroup)tableRow3.getChildAt(0)).removeView(imageButton);
				((ViewGroup)tableRow3.getChildAt(0)).removeView(periodSpinner);
				// The row is hidden only after its buttons are moved out, so imageButton stays
				// visible in TableRow4Relative.
				tableRow3.setVisibility(View.GONE);
				ViewGroup relative  = (ViewGroup)contentView.findViewById(AppResources.IdRes.TableRow4Relative);
				// imageButton was just taken off tableRow3's first child; addView throws
				// IllegalStateException if the view still has a parent.
				relative.addView(imageButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				// INVISIBLE keeps both buttons' space in the row, which GONE would give away.
				firstButton.setVisibility(View.INVISIBLE);
				secondButton.setVisibility(View.INVISIBLE);
		    } else {
		    	ViewUtils.setBackground(firstButton, getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
		    	firstButton.setTextColor(Color.WHITE);
		    }
			// In this layout firstButton only displays a label and never reacts to taps.
			firstButton.setClickable(false);
			secondButton.setTextColor(Color.BLACK);
			imageButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.tachart_doubleline_q98));
			ViewUtils.setBackground(periodSpinner, 	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			ViewUtils.setBackground(periodSpinner2,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			ViewUtils.setBackground(compareSpinner,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			compareSpinner.setTextColor(Color.BLACK);
			ViewUtils.setBackground(buttonQuarter2,	getResources().getDrawable(AppResources.DrawableRes.spinner_blue));
			buttonQuarter2.setTextColor(Color.BLACK);
			titleText.setTextColor(Color.WHITE);
			ViewUtils.setBackground(titleText,  getResources().getDrawable(AppResources.DrawableRes.earlylearner_gradientbackground_blacktowhite));
			
			if(Quadetec.U()){
				// The float pixel height is truncated by the int cast, for example 48.75 becomes
				// 48.
				summaryRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(AppResources.DimenRes.q98_listview_header2_height)));
			}
			// A width of 0 with weight 2 lets the parent split its width by weight, so titleText's
			// parent must be a LinearLayout for these params to apply.
			titleText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));
		} else {
			// This branch binds the same fields to other ids, so anything using firstButton,
			// imageButton, the spinners or titleText must not assume which layout ids they came
			// from.
			combineButton = (MainButton) contentView.findViewById(AppResources.IdRes.btn_combine);
			headerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow1);
			tableRow2 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow2);
			tableRow3 = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow3);
			summaryRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow4);
			footerRow = (TableRow) contentView.findViewById(AppResources.IdRes.TableRow01);
			
			// This is the mirror of the other branch, which hides headerRow and tableRow2 instead.
			tableRow3.setVisibility(View.GONE);
			summaryRow.setVisibility(View.GONE);
			
			firstButton = (MainButton) contentView.findViewById(AppResources.IdRes.fa_stock_01);
			secondButton = (MainButton) contentView.findViewById(AppResources.IdRes.fa_stock_02);
			imageButton = (Q98ImageButton) contentView.findViewById(AppResources.IdRes.income_compare);
			periodSpinner = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeType);
			periodSpinner2 = (FakeSpinnerButton) contentView.findViewById(AppResources.IdRes.financeAcc);
			titleText = (TextView) contentView.findViewById(AppResources.IdRes.titleText);
		}
		
		// This is the same container that receives imageButton in the Quadetec.U() path.
		rootLayout = (RelativeLayout) contentView.findViewById(AppResources.IdRes.TableRow4Relative);
		
		// Only the value 1 counts as combined; any other value clears both the check box and the
		// button's selected state.
		if (getFinanceCombine() == 1) {
			getCheckBox().setChecked(true);
			getMainButtonCheckBox().setSelected(true);
		} else {
			getCheckBox().setChecked(false);
			getMainButtonCheckBox().setSelected(false);
		}
	}

	
	/**
	 * Each statement comes in plain, Combine_, ACC_ and ACC_Combine_ forms. The ordinal follows
	 * declaration order, so reordering entries changes ordinal() and values() positions.
	 */
	public enum StatementType {
		Balance_Sheet, Combine_Balance_Sheet, Income_Statement, Combine_Income_Statement, 
		ACC_Combine_Income_Statement, ACC_Income_Statement, CashFlows, Combine_CashFlows, 
		ACC_Combine_CashFlows, ACC_CashFlows, Key_Ratios, Combine_Key_Ratios, 
		ACC_Combine_Key_Ratios, ACC_Key_Ratios
	}

	/**
	 * This is an inner class, so each holder keeps a reference to its enclosing FundamentalView2.
	 */
	class RowHolder {
		LinearLayout leftLayout, rightLayout;
		FontFitTextView valueText;
		MarqueeTextView titleView;
		ViewGroup container;
		int position;
		FontFitTextView changeView;
		TextView labelText;
		FakeSpinnerButton spinner;
		Button actionButton;
	}

	/**
	 * The array is resolved once per instance when the fields initialize, right after
	 * super(context). Index 0 holds key_ratio01 and index 29 holds key_ratio30.
	 */
	private String[] keyRatioNames = new String[] { Quadetec.aA().getString(AppResources.StringRes.key_ratio01),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio02),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio03),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio04),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio05),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio06),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio07),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio08),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio09),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio10),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio11),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio12),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio13),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio14),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio15),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio16),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio17),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio18),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio19),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio20),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio21),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio22),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio23),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio24),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio25),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio26),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio27),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio28),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio29),
			Quadetec.aA().getString(AppResources.StringRes.key_ratio30)
	};
}
