package com.quadetec.android.quadetec.ui.fundamental;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.cache.PortfolioEntry;
import com.quadetec.android.quadetec.data.util.SystemUtils;
import com.quadetec.android.quadetec.ui.util.FakeSpinnerButton;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.MarqueeTextView;
import com.quadetec.android.quadetec.ui.util.Q98ImageButton;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Most selection state below is static, so it is shared by every instance. The panels in subPanels
 * all read and write the same type, quarter, accounting-period and page values.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class FundamentalView2 extends LinearLayout
{
	// Shared page index for all instances, read and written through getFinanceCombine and
	// setFinanceCombine.
	public static int currentPage = 1;
	// Slot order is fixed: 0 balance sheet, 1 income statement, 2 cash flows, 3 key ratios. The
	// methods below index it directly, so all four slots must be filled (see setFinance) before
	// any selection call.
	FundamentalView2[] subPanels = new FundamentalView2[4];
	MainButton sourceTab,primaryTab,combineButton; 
	ListView listView;
	ReportAdapter adapter;
	TextView rationText;
	MarqueeTextView dateTitle;
	CheckBox combineCheckBox;
	FakeSpinnerButton founcsSpinnerType,founcsSpinnerAcc,founcsSpinnerQ1,founcsSpinnerQ2;
	Q98ImageButton imageButton;
	private androidx.appcompat.app.d dialog;
	// Shared by all instances. ReportAdapter.getCount reads its symbol, so this must be set before
	// any report list asks for its size.
	public static PortfolioEntry currentQuote;
	View contentView;
	private List<String> codeList = new ArrayList<>();
	private List<String> nameList = new ArrayList<>();
	private RelativeLayout tableRow4;
	TextView title;
	private static int type;
	private static int qButton1;
	private static int qButton2;
	StatementType statementType;
	private static int accPosition;
	
	// Each group of variants is routed to one panel slot: balance sheet variants to 0, income to
	// 1, cash flows to 2, key ratios to 3.
	public enum StatementType
	{
		Balance_Sheet,Combine_Balance_Sheet,Income_Statement,Combine_Income_Statement,ACC_Combine_Income_Statement
		,ACC_Income_Statement,CashFlows,Combine_CashFlows,ACC_Combine_CashFlows,ACC_CashFlows,Key_Ratios
		,Combine_Key_Ratios,ACC_Combine_Key_Ratios,ACC_Key_Ratios
	}
			
	// Built while the field initialises, so the application context must already exist when the
	// view is created.
	private String[] unitLabels = new String[]
	{
			Quadetec.getAppContext().getString(AppResources.StringRes.cf_cn10),
			Quadetec.getAppContext().getString(AppResources.StringRes.cf_cn16),
			Quadetec.getAppContext().getString(AppResources.StringRes.cf_cn20) };
	
	
	// Applies a first-quarter choice to the panel that owns the statement type. The label comes
	// from that panel's codeList. An index at or past the list size shows entry 0 on the button,
	// and the stored selection keeps its earlier value. An empty list blanks the label, and
	// resetting to 0 beforehand keeps get() from being reached out of range.
	public void selectQuarter1(StatementType type, int position)
	{
		if(type==StatementType.Balance_Sheet||type==StatementType.Combine_Balance_Sheet)
		{
			if(subPanels[0].codeList.size()<=position)
				position=0;
			else
				subPanels[0].setQButton1(position);
			if(subPanels[0].codeList.size()!=0)
			{
				subPanels[0].getButtonQuarter1().setText(subPanels[0].codeList.get(position));
			}
			else
			{
				subPanels[0].getButtonQuarter1().setText("");
			}
			// The adapter may not exist yet, so the rebind is skipped until one is attached.
			if (subPanels[0].getAdapter() != null)
			{
				subPanels[0].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Income_Statement||type==StatementType.ACC_Income_Statement||type==StatementType.ACC_Combine_Income_Statement||type==StatementType.Combine_Income_Statement)
		{
			if(subPanels[1].codeList.size()<=position)
				position=0;
			else
				subPanels[1].setQButton1(position);
			if(subPanels[1].codeList.size()!=0)
			{
				subPanels[1].getButtonQuarter1().setText(subPanels[1].codeList.get(position));
			}
			else
			{
				subPanels[1].getButtonQuarter1().setText("");
			}
			if (subPanels[1].getAdapter() != null)
			{
				subPanels[1].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.CashFlows||type==StatementType.ACC_CashFlows||type==StatementType.ACC_Combine_CashFlows||type==StatementType.Combine_CashFlows)
		{
			if(subPanels[2].codeList.size()<=position)
				position=0;
			else
				subPanels[2].setQButton1(position);
			if(subPanels[2].codeList.size()!=0)
			{
				subPanels[2].getButtonQuarter1().setText(subPanels[2].codeList.get(position));
			}
			else
			{
				subPanels[2].getButtonQuarter1().setText("");
			}
			if (subPanels[2].getAdapter() != null)
			{
				subPanels[2].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Key_Ratios||type==StatementType.ACC_Key_Ratios||type==StatementType.ACC_Combine_Key_Ratios||type==StatementType.Combine_Key_Ratios)
		{
			if(subPanels[3].codeList.size()<=position)
				position=0;
			else
				subPanels[3].setQButton1(position);
			if(subPanels[3].codeList.size()!=0)
			{
				subPanels[3].getButtonQuarter1().setText(subPanels[3].codeList.get(position));
			}
			else
			{
				subPanels[3].getButtonQuarter1().setText("");
			}
			if (subPanels[3].getAdapter() != null)
			{
				subPanels[3].getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	// Same routing and fallback as selectQuarter1, but the label comes from nameList and the index
	// is stored in qButton2.
	public void selectQuarter2(StatementType type, int position)
	{
		if(type==StatementType.Balance_Sheet||type==StatementType.Combine_Balance_Sheet)
		{
			if(subPanels[0].nameList.size()<=position)
				position=0;
			else
				subPanels[0].setQButton2(position);
			if(subPanels[0].nameList.size()!=0)
			{
				subPanels[0].getButtonQuarter2().setText(subPanels[0].nameList.get(position));
			}
			else
			{
				subPanels[0].getButtonQuarter2().setText("");
			}
			if (subPanels[0].getAdapter() != null)
			{
				subPanels[0].getAdapter().notifyDataSetChanged();
			}
			
		}
		else if(type==StatementType.Income_Statement||type==StatementType.ACC_Income_Statement||type==StatementType.ACC_Combine_Income_Statement||type==StatementType.Combine_Income_Statement)
		{
			if(subPanels[1].nameList.size()<=position)
				position=0;
			else
				subPanels[1].setQButton2(position);
			if(subPanels[1].nameList.size()!=0)
			{
				subPanels[1].getButtonQuarter2().setText(subPanels[1].nameList.get(position));
			}
			else
			{
				subPanels[1].getButtonQuarter2().setText("");
			}
			if (subPanels[1].getAdapter() != null)
			{
				subPanels[1].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.CashFlows||type==StatementType.ACC_CashFlows||type==StatementType.ACC_Combine_CashFlows||type==StatementType.Combine_CashFlows)
		{
			if(subPanels[2].nameList.size()<=position)
				position=0;
			else
				subPanels[2].setQButton2(position);
			if(subPanels[2].nameList.size()!=0)
			{
				subPanels[2].getButtonQuarter2().setText(subPanels[2].nameList.get(position));
			}
			else
			{
				subPanels[2].getButtonQuarter2().setText("");
			}
			if (subPanels[2].getAdapter() != null)
			{
				subPanels[2].getAdapter().notifyDataSetChanged();
			}
		}
		else if(type==StatementType.Key_Ratios||type==StatementType.ACC_Key_Ratios||type==StatementType.ACC_Combine_Key_Ratios||type==StatementType.Combine_Key_Ratios)
		{
			if(subPanels[3].nameList.size()<=position)
				position=0;
			else
				subPanels[3].setQButton2(position);
			if(subPanels[3].nameList.size()!=0)
			{
				subPanels[3].getButtonQuarter2().setText(subPanels[3].nameList.get(position));
			}
			else
			{
				subPanels[3].getButtonQuarter2().setText("");
			}
			if (subPanels[3].getAdapter() != null)
			{
				subPanels[3].getAdapter().notifyDataSetChanged();
			}
		}
	}
	
	
	// position indexes the finance string array, so it must be within that array's length. Because
	// accPosition is static, writing it on each panel stores the same value four times. Only
	// panels 1 to 3 are refreshed here; the balance sheet panel only gets the new button text.
	public void setAccSpinnerContent(int position)
	{
		for(int i=0;i<subPanels.length;i++)
		{
			subPanels[i].getButtonAcc().setText(getResources().getStringArray(AppResources.ArrayRes.finance)[position]);
			subPanels[i].setAccPosition(position);
		}
		subPanels[1].refresh(1);
		subPanels[2].refresh(2);
		subPanels[3].refresh(3);
	}
	
	// When the uniform title is off, accPosition 0 gives accumulated titles to panels 1 to 3
	// whether or not the box is checked. Position 1 gives single-period titles, with US wording
	// only when the box is checked. Any other accPosition leaves the titles unchanged.
	private void updateDateTitles(){
		if (!Quadetec.useUniformDateTitle()){
			if(getCheckBox().isChecked() && getAccPosition() == 0){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
			} else if(getCheckBox().isChecked() && getAccPosition() == 1){
				if(Quadetec.isUsEdition()){
					subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_us));
					subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single_us));
				} else {
					subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
					subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
					subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
					subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				}
			}
			else if(!getCheckBox().isChecked() && getAccPosition() == 0){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_acc));
			}
			else if(!getCheckBox().isChecked() && getAccPosition() == 1){
				subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date));
				subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
				subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.income_date_single));
			}			
		} else {
			subPanels[0].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[1].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[2].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
			subPanels[3].getDateTitle().setText(getResources().getString(AppResources.StringRes.fa_1_6_13));
		}
	}
	
	public void setQButton1(int position)
	{
		qButton1 = position;
	}
	
	public void setQButton2(int position)
	{
		qButton2 = position;
	}
	
	// Replaces the four-slot panel array. The array passed in must keep the slot order described
	// on subPanels.
	public void setFinance(FundamentalView2[] finance)
	{
		subPanels = finance;
	}
	
	public Button getButtonStock1()
	{
		return primaryTab;
	}
	
	public Button getButtonStock2()
	{
		return sourceTab;
	}
	
	public Button getButtonType()
	{
		return founcsSpinnerType;
	}
	
	public Button getButtonAcc()
	{
		return founcsSpinnerAcc;
	}
	
	public Button getButtonQuarter1()
	{
		return founcsSpinnerQ1;
	}
	
	public Button getButtonQuarter2()
	{
		return founcsSpinnerQ2;
	}
	
	public ReportAdapter getAdapter()
	{
		return adapter;
	}
	
	public  int getQButton1()
	{
		return qButton1;
	}
	
	public int getQButton2()
	{
		return qButton2;
	}
	
	
	public TextView getRationText()
	{
		return rationText;
	}
	
	public CheckBox getCheckBox() {
		return this.combineCheckBox;
	}
	
	public MainButton getMainButtonCheckBox() {
		return this.combineButton;
	}
	
	public TextView getTitle()
	{
		return title;
	}
	
	public MarqueeTextView getDateTitle()
	{
		return dateTitle;
	}
	
	public Q98ImageButton getButtonCompare()
	{
		return imageButton;
	}

	// Writes the static page index, so every instance sees the change.
	public void setFinanceCombine(int position)
	{
		currentPage = position;
	}
	
	public int getFinanceCombine()
	{
		return currentPage;
	}
	
	public void setTypePosition(int position)
	{
		type = position;
	}
	
	public int getTypePosition()
	{
		return type;
	}
	
	public void setAccPosition(int position)
	{
		accPosition = position;
	}
	
	public int getAccPosition()
	{
		return accPosition;
	}
	
	// position is the adapter row index. loadPeriods compares it to fixed header rows.
	class RowHolder
	{
		int position;
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		TextView labelText;
		FontFitTextView valueText;
		ViewGroup container;
		FontFitTextView changeView;
		MarqueeTextView titleView;
		FakeSpinnerButton spinner;
		Button actionButton;
	
	}
	
	// True when both symbols belong to the same US, China or Hong Kong market, or when they are
	// equal. Neither symbol may be null, because equals is called on symbol1.
	private boolean isSameCategory(String symbol1, String symbol2) 
	{
		if (SystemUtils.isUsMarket(symbol1) && SystemUtils.isUsMarket(symbol2))
			return true;

		if (SystemUtils.isChinaMarket(symbol1) && SystemUtils.isChinaMarket(symbol2))
			return true;

		if (SystemUtils.isHongKongMarket(symbol1) && SystemUtils.isHongKongMarket(symbol2))
			return true;

		if (symbol1.equals(symbol2))
			return true;
		return false;
	}
	
	// The text stays white in both states; only the background changes, to gray while pressed and
	// black otherwise.
	private TextView highlightView(TextView view, boolean isDown) 
	{
		if (isDown) 
		{
			view.setBackgroundColor(getResources().getColor(AppResources.ColorRes.earlylearner_gray));
			view.setTextColor(Color.WHITE);
		}
		else 
		{
			view.setBackgroundColor(Color.BLACK);
			view.setTextColor(Color.WHITE);
		}
		return view;
	}
	
	// Row positions that start a section are fixed per statement, for example 0, 14 and 23 for the
	// balance sheet. They must stay aligned with the order of the matching label arrays. Every
	// other row clears its label and hides the header container, so a recycled row never keeps a
	// stale section title.
	private void loadPeriods(StatementType STATEMENTTYPE, RowHolder holder)
	{
		holder.labelText.setTextColor(Color.WHITE);
		switch (STATEMENTTYPE)
	    {

		    case Balance_Sheet:
			case Combine_Balance_Sheet:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 14)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 23)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.balance_Sheet_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case CashFlows:
			case Combine_CashFlows:
			case ACC_Combine_CashFlows:
			case ACC_CashFlows:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 1)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 8)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 12)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.cashFlows_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case Income_Statement:
			case Combine_Income_Statement:
			case ACC_Combine_Income_Statement:
			case ACC_Income_Statement:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 3)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 9)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 16)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 17)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.income_statement_us_title_5));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
				
			case Key_Ratios:
			case Combine_Key_Ratios:
			case ACC_Combine_Key_Ratios:
			case ACC_Key_Ratios:
				if (holder.position == 0)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_1));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 2)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_2));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 4)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_3));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 9)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_4));
					holder.container.setVisibility(View.VISIBLE);
				}
				else if (holder.position == 13)
				{
					holder.labelText.setText(getResources().getText(AppResources.StringRes.key_statistics_us_title_5));
					holder.container.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.labelText.setText(null);
					holder.container.setVisibility(View.GONE);
				}
				break;
		}
	}
	
	interface SelectionListener
	{
		void onSelected(int position);
	}
	
	// Radio-style option list shown inside dialog. Only the row at selectedPosition is drawn as
	// checked.
	public class OptionAdapter<T> extends BaseAdapter
	{
		private int selectedPosition;
		private SelectionListener listener;
		private LayoutInflater inflater;
		private List<T> objects;

		public OptionAdapter(Context context, List<T> object)
		{
			inflater = LayoutInflater.from(context);
			this.objects = object;
		}

		public void setSelectionListener(SelectionListener l)
		{
			this.listener = l;
		}

		public void setSelectedPosition(int position)
		{
			this.selectedPosition = position;
		}

		public int getCount()
		{
			return objects.size();
		}

		/**
		 * Always returns null, so callers must work from the position instead.
		 */
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			OptionHolder holder = null;
			if (null == convertView)
			{
				convertView = inflater.inflate(AppResources.LayoutRes.fundamental_branch_options, parent, false);
				holder = new OptionHolder();

				holder.label = (TextView) convertView.findViewById(AppResources.IdRes.textView1);
				holder.radioButton = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButton);

				convertView.setTag(holder);
			}
			else
			{
				holder = (OptionHolder) convertView.getTag();
			}
			// The check state is set on every bind because a recycled row keeps whatever state it
			// last had.
			holder.label.setText((CharSequence) objects.get(position));
			if (position == selectedPosition)
			{
				holder.radioButton.setChecked(true);
			}
			else
			{
				holder.radioButton.setChecked(false);
			}
			// Stored on the holder so the touch handler reports the current position even after
			// the view has been recycled.
			holder.position = position;
			convertView.setOnTouchListener(new View.OnTouchListener()
			{
				// Returning true consumes every touch event, so the list's own click handling
				// never runs for these rows.
				public boolean onTouch(View view, MotionEvent motionevent)
				{
					switch (motionevent.getAction() & MotionEvent.ACTION_MASK)
					{
						default:
							break;

						case MotionEvent.ACTION_UP:
							// Only the rows currently attached to the parent are unchecked. Each
							// of them must carry an OptionHolder tag. selectedPosition is not
							// updated here, so a later rebind shows the old choice unless the
							// listener calls setSelectedPosition.
							int childCount = parent.getChildCount();
							for (int i = 0; i < childCount; i++)
							{
								if (view != parent.getChildAt(i))
								{
									OptionHolder holder = (OptionHolder) parent.getChildAt(i).getTag();
									holder.radioButton.setChecked(false);
								}
							}
							OptionHolder holder = (OptionHolder) view.getTag();
							holder.radioButton.setChecked(true);
							if (listener != null)
							{
								listener.onSelected(((OptionHolder) view.getTag()).position);
							}
							// close the option dialog shortly after the choice is shown
							view.postDelayed(new Runnable()
							{
								public void run()
								{
									dialog.dismiss();
								}
							}, 300L);
							break;
					}
					return true;
				}
			});

			return convertView;
		}

		private class OptionHolder
		{
			TextView label;
			RadioButton radioButton;
			int position;
		}
	}
	
	
	// One row per label of the chosen statement. The row count depends on the report mode and the
	// current symbol's market.
	private class ReportAdapter extends BaseAdapter
	{
		private StatementType statementType;
		private LayoutInflater inflater;

		public ReportAdapter(StatementType statementType, Context context)
		{
			this.statementType = statementType;
			inflater = LayoutInflater.from(context);
		}

		public int getCount()
		{
			// Throws if currentQuote has not been set.
			String symbol = currentQuote.getSymbol();
			switch (statementType)
			{
				case Balance_Sheet:
				case Combine_Balance_Sheet:
					// Combined reports take precedence over the US edition check. Unlike the other
					// statements, the balance sheet gives Hong Kong symbols no US layout.
					if (Quadetec.useCombinedReports())
						return combineBalanceSheetLabels.length;
					else if (Quadetec.isUsEdition())
						return balanceSheetUsLabels.length;
					return balanceSheetLabels.length;		
				case Combine_CashFlows:
				case ACC_CashFlows:
				case ACC_Combine_CashFlows:
				case CashFlows:
					if (Quadetec.useCombinedReports())
						return unitLabels.length;
					else if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return cashFlowUsLabels.length;
					return cashFlowLabels.length;
				case Income_Statement:
				case Combine_Income_Statement:
				case ACC_Combine_Income_Statement:
				case ACC_Income_Statement:
					if (Quadetec.useCombinedReports())
						return combineIncomeLabels.length;
					else if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return incomeUsLabels.length;
					return incomeLabels.length;
				case Combine_Key_Ratios:
				case ACC_Combine_Key_Ratios:
				case ACC_Key_Ratios:
				case Key_Ratios:
					if (Quadetec.useCombinedReports())
						return keyRatioNames.length;
					if (Quadetec.isUsEdition() || SystemUtils.isHongKongMarket(symbol))
						return keyRatioUsLabels.length;
					return keyRatioLabels.length;	
			}
			// Reached only for a statement type not handled above; it yields an empty list.
			return 0;
		}

		/**
		 * Returns the row index itself rather than a data object.
		 */
		public Object getItem(int i)
		{
			return i;
		}
	}

	// Maps a calendar month from 1 to 12 to its quarter, for example 8 gives 3. Any other value
	// returns 0.
	public static int toQuarter(int month)
	{
		switch (month)
		{
			case 1:
			case 2:
			case 3:
				return 1;

			case 4:
			case 5:
			case 6:
				return 2;

			case 7:
			case 8:
			case 9:
				return 3;

			case 10:
			case 11:
			case 12:
				return 4;

			default:
				return 0;
		}
	}
	
	public RelativeLayout getTableRow4Relative()
	{
		return tableRow4;
	}
}
