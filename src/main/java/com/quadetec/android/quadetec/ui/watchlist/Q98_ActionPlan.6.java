package com.quadetec.android.quadetec.ui.watchlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.quadetec.data.equationscreener.CandlestickData;
import com.quadetec.android.quadetec.data.equationscreener.EquationScreener;
import com.quadetec.android.quadetec.ui.base.util.ParentActivity;
import com.quadetec.android.quadetec.ui.util.FontFitTextView;
import com.quadetec.android.quadetec.ui.util.MainButton;
import com.quadetec.android.quadetec.ui.util.ToastHelper;
import com.quadetec.android.q98.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Q98_ActionPlan extends ParentActivity {

    Activity activity;

    String selectedCode;
    int lastIndex;

	/**
	 * This is shared by every instance. It holds action codes 0–15, and it must be set before
	 * ActionPlanItemAdapter is asked for its count.
	 */
	public static int[] actionTypes;

    final int[] typeCodes;

    private List<String> watchCodes = new ArrayList<String>();

    List<Map<String, String>> rows;
    List<List<Map<String, String>>> actionGroups = new  ArrayList<List<Map<String, String>>>();

    FontFitTextView highLabel, changeLabel, biasLabel;
    FontFitTextView longSellLabel;
    
    androidx.appcompat.app.d dialog2;
    MainButton actionButton;
    /**
     * This is -1 when no action is chosen, and otherwise group * 12 + child as decoded in
     * getChildView.
     */
    int selectedActionIndex;

    private EditText focusedEdit;

    private class ActionPlanAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        private LayoutInflater inflater;

        private ViewHolder holder;
        /**
         * This map is wrapped so that single reads and writes can come from more than one thread.
         */
        public Map<String, Double> lastValues = Collections.synchronizedMap(new HashMap<String, Double>());
        String currentCode = "";

        int rowIndex;

        private ActionPlanAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // This reads the size while holding the watchCodes lock, so it matches callers that
            // change the list under the same lock.
            synchronized (watchCodes) {
                return watchCodes.size();
            }
        }

        @Override
        public Object getItem(int position) {
            synchronized (watchCodes) {
                return watchCodes.size();
            }
        }

        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This records the last touched field. The cast means the listener may only be
                // attached to EditText views. Returning false lets the touch continue to the
                // field's own handling, such as focus and the cursor.
                focusedEdit = (EditText) v;
                return false;
            }
        };

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ToastHelper.showToast(activity, "clickListener");
            }

        };

    }

 	/**
 	 * This lists one row per entry of actionTypes. Each code is turned into its localised label,
 	 * and divergences are built as "title-direction".
 	 */
 	public class ActionPlanItemAdapter extends BaseAdapter {
 	    @Override
 	    public int getCount() {
 	        return actionTypes.length;
 	    }
 	    
 	    @Override
		public Object getItem(int arg0) {
			return null;
		}
 	
 		@Override
		public long getItemId(int arg0) {
			return 0;
		}

 		@Override
     	public View getView(int position, View convertView, ViewGroup parent) {

    		// A new row view is inflated on every call, so convertView is never reused.
    		ViewHolder holder = new ViewHolder();
     	   	View v=LayoutInflater.from(activity).inflate(AppResources.LayoutRes.alert_dialog_item, null);              
     	   	holder.layout = (RelativeLayout) v.findViewById(AppResources.IdRes.main_layout);		
     		holder.textView = (TextView) v.findViewById(AppResources.IdRes.textViewSort);
     		holder.radioButton = (RadioButton) v.findViewById(AppResources.IdRes.radioButtonSort);
     		// The radio button is hidden. Rows here are picked by tapping the row, not by a radio
     		// button.
     		holder.radioButton.setVisibility(View.GONE);		
     		holder.textView.setTextColor(Color.BLACK);
     		holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
     				getResources().getDimension(AppResources.DimenRes.q98_dialog_list_text_size));
     		
     		String text = "";

     		// 0-4: positive divergences, 5-9: negative divergences, 10-13: MA crosses, 14-15: bias
     		switch (actionTypes[position]) {
 	    	case 0: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_vol)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
 	    		holder.textView.setText(text); 
 	    		break;
 	    	}

 	    	case 1: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_kd)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 2: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_rsi)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 3: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_macd)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 4:  {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_obv)+"-"+getResources().getText(AppResources.StringRes.divergence_positive);
	    		holder.textView.setText(text); 
	    		break;
 	    	}
 	    	
 	    	case 5: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_vol)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 6: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_kd)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 7: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_rsi)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 8: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_macd)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}

 	    	case 9: {
 	    		text = (String)getResources().getText(AppResources.StringRes.divergence_title_obv)+"-"+getResources().getText(AppResources.StringRes.divergence_negative);
	    		holder.textView.setText(text); 
	    		break;
 	    	}
 	    	
 	    	case 10: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.gold_cross_5_20)); break;
 	    		
 	    	case 11: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.death_cross_5_20)); break;
 	    	
 	    	case 12: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.gold_cross_20_60)); break;
 	    	
 	    	case 13: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.death_cross_20_60)); break;
			
 	    	case 14: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.bias_pos)); break;
 	    		
 	    	case 15: 
 	    		holder.textView.setText(getResources().getText(AppResources.StringRes.bias_neg)); break;

 	    	// Any code outside 0–15 is shown as "error" instead of throwing.
 	    	default:
 	    		holder.textView.setText("error"); break;
 	    	}
 		    		
 		    v.setTag(holder);
 	        
 	        return v;
 	    }

 		public class ViewHolder {
 			RelativeLayout layout;
 			TextView textView;
 			public RadioButton radioButton;
 		}
 	}

 	/**
 	 * This has a fixed three rows: two cost choices with radio buttons, followed by a suggestion
 	 * line.
 	 */
 	public class CostItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
        	return 3; 
        }
        
        @Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
           String[] costItem;

           // The item labels and the suggestion text at row 2 both follow isMoreDown(). The two
           // must switch together.
           if (isMoreDown()) costItem = getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item);
           else costItem = getResources().getStringArray(AppResources.ArrayRes.action_plan_cost_item1);
           
             ViewHolder holder = new ViewHolder();
             View v = LayoutInflater.from(activity).inflate(AppResources.LayoutRes.q98_action_paln_cost_lisview_item, null);
             holder.layout =  (RelativeLayout) v.findViewById(AppResources.IdRes.main_layout);
             holder.textView = (TextView) v.findViewById(AppResources.IdRes.textViewSort);
             holder.radioButton = (RadioButton) v.findViewById(AppResources.IdRes.radioButtonSort);

             
             // Rows 0 and 1 are the two selectable cost choices and carry a radio button. Row 2 is
             // a suggestion line with no radio and its own height. The cost array must hold at
             // least two entries.
             if (position < 2) {
               holder.radioButton.setVisibility(View.VISIBLE);
               holder.textView.setText(costItem[position]);
               holder.textView.setTextColor(Color.BLACK);
               ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height));
               holder.layout.setLayoutParams(lp);
             }
             else {
               ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(AppResources.DimenRes.actionPlan_dialog_item_height1));
               holder.layout.setLayoutParams(lp);
               holder.layout.setClickable(true);
               holder.radioButton.setVisibility(View.GONE);
               
               // The suggestion text follows the same isMoreDown() switch as the cost labels
               // above.
               if (isMoreDown()) holder.textView.setText(getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion));
               else holder.textView.setText(getResources().getString(AppResources.StringRes.Q98K_Cost_suggestion1));
               
               holder.textView.setTextColor(Color.BLACK);
             }


             // Only the row whose position equals the value returned by
             // addToActionList(selectedCode) shows as checked. Every other row is unchecked
             // explicitly, since this method never reuses a view.
             if(position == addToActionList(selectedCode)){
               holder.radioButton.setChecked(true);
             }
             else{
             	holder.radioButton.setChecked(false);
             }
               
             v.setTag(holder);
             // The prices are updated before notifyDataSetChanged so the redraw reflects the new
             // choice. The dialog is closed last.
             holder.radioButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                 updateNotifyPrices(position, selectedCode);
                 notifyDataSetChanged();
                 dialog2.dismiss();
              }
             });
            
            return v;
        }
        public class ViewHolder {
            RelativeLayout layout;            
            TextView textView;
            public RadioButton radioButton;         
        }    
    }
    
    
    /**
     * This is an expandable list of candlestick pattern groups. Each child row shows its name, a
     * pattern picture and a check mark for the chosen action.
     */
    private class ActionChoiceListAdapter extends SimpleExpandableListAdapter {
        LayoutInflater inflater;

        public ActionChoiceListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {
          super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
          inflater = LayoutInflater.from(context);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        	// A fresh child view is inflated on every call instead of reusing convertView. A
        	// reused view would already hold a pattern picture, and the addView below would stack
        	// a second one.
        	final View childView = inflater.inflate(AppResources.LayoutRes.expandable_list_item_action_choice, null);
                  	
        	LinearLayout imageLayout = (LinearLayout)childView.findViewById(AppResources.IdRes.linear_action_pic);
        	CheckedTextView textView = (CheckedTextView) childView.findViewById(android.R.id.text1);
        	 		  
        	textView.setTextColor(Color.parseColor("#000000"));
        	textView.setText(actionGroups.get(groupPosition).get(childPosition).get("NAME"));
        	
        	int kind = 0, side = 0, childIndex = 0;
        	// Groups 0 and 1 are kind 0 and groups 2 and 3 are kind 1. Even groups are side 0 and
        	// odd groups are side 1, so group 3 is kind 1, side 1.
        	if (groupPosition <= 1) kind = 0; else kind = 1;
        	if (groupPosition == 0 || groupPosition == 2) side = 0; else side = 1;
        	childIndex = childPosition;
        	
            View l = CandlestickData.getPatternView(activity, kind, side, childIndex, 20);

            imageLayout.addView(l);
            
            // selectedActionIndex packs group and child as group * 12 + child, and -1 means
            // nothing is checked. For example, 27 gives group 2, child 3. Values of 36 and above
            // all fall into group 3.
            int gp = -1, cp = -1;
            
            // the selected index counts 12 children per group
            if (selectedActionIndex == -1) {
            	gp = -1;
            	cp = -1;
            } else if (selectedActionIndex < 12) {
            	gp = 0;
            	cp = selectedActionIndex;
            } else if (selectedActionIndex < 24) {
            	gp = 1;
            	cp = selectedActionIndex - 12;
            } else if (selectedActionIndex < 36) {
            	gp = 2;
            	cp = selectedActionIndex - 24;
            } else {
            	gp = 3;
            	cp = selectedActionIndex - 36;
            }
            
        	if (gp == groupPosition && cp == childPosition) textView.setChecked(true);
        	else textView.setChecked(false);
        	
        	return childView;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group views are reused. This is fine because both branches reset the text, the
            // colour and the icon.
            if (convertView == null) {
                convertView = newGroupView(isExpanded, parent);
            }

	        // The fifth group always shows the delete icon, whatever isExpanded is. All other
	        // groups show an expand or collapse arrow that matches their state.
	        if (groupPosition == 4) {
	            TextView textView = (TextView)convertView.findViewById(AppResources.IdRes.text1);
	            textView.setTextColor(Color.parseColor("#000000"));
	            textView.setText(rows.get(groupPosition).get("NAME"));
	            
	            ImageView iv = (ImageView)convertView.findViewById(AppResources.IdRes.expand_icon);
	            
	         	iv.setImageResource(AppResources.DrawableRes.q98_portfolioitem_delete); 
	        }
	        else {
	            TextView textView = (TextView)convertView.findViewById(AppResources.IdRes.text1);
	            textView.setTextColor(Color.parseColor("#000000"));
	            textView.setText(rows.get(groupPosition).get("NAME"));
	            
	            ImageView iv = (ImageView)convertView.findViewById(AppResources.IdRes.expand_icon);
	            iv.setImageResource( isExpanded ? AppResources.DrawableRes.expander_ic_maximized : AppResources.DrawableRes.expander_ic_minimized);
	        }

            return convertView;
      }
    }
    
    
   /**
    * This runs in one of two modes. Pattern-trader builds list candlestick signals labelled
    * through labelGroups, and other builds list plain labels.
    */
   public class PictureListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] labels;
        private boolean showText = true; 
        private boolean showRadio = true;
        private int selectedPosition;
        
        private ArrayList<EquationScreener.Signal> candlestickItems = null;
        
        private String[][] labelGroups;

        public PictureListAdapter(Context context, String[] labels, int selectedPosition, boolean showText) {
            this.labels = labels;
            inflater = LayoutInflater.from(context);
            this.selectedPosition = selectedPosition;
            this.showText = showText;
        }
        
        public PictureListAdapter(Context context, String[][] labels, int selectedPosition, boolean showText, 
        		boolean showRadio, ArrayList<EquationScreener.Signal> l) {
            this.labelGroups = labels;
            inflater = LayoutInflater.from(context);
            this.selectedPosition = selectedPosition;
            this.showText = showText;
            this.showRadio = showRadio;
            this.candlestickItems = l;
        }

        public int getCount() {
        	// The count and the row content both switch on isPatternTraderFamily(). In that mode
        	// the six-argument constructor must have supplied candlestickItems. Otherwise the
        	// four-argument constructor must have supplied labels, or this throws.
        	if(Quadetec.isPatternTraderFamily() ){
        		return candlestickItems.size();
        	}else{
        		return labels.length;
        	}
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(AppResources.LayoutRes.picture_lisview_item, null);
                holder = new ViewHolder();

                holder.layout =  (RelativeLayout) convertView.findViewById(AppResources.IdRes.main_layout);
                holder.textView = (TextView) convertView.findViewById(AppResources.IdRes.textViewSort);
                holder.actionPicContainer = (LinearLayout) convertView.findViewById(AppResources.IdRes.linear_action_pic);
                holder.radioButton = (RadioButton) convertView.findViewById(AppResources.IdRes.radioButtonSort);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // INVISIBLE rather than GONE keeps the radio's space, so the text stays in the same
            // place whether or not radios are shown.
            if(showRadio){
            	holder.radioButton.setVisibility(View.VISIBLE);
            	// The check follows selectedPosition and is set explicitly on both sides, because
            	// recycled rows keep their previous state.
            	if (position == selectedPosition) holder.radioButton.setChecked(true);
            	else holder.radioButton.setChecked(false);
            }else{
            	holder.radioButton.setVisibility(View.INVISIBLE);
            }

                holder.textView.setTextColor(Color.BLACK);
            
          if(Quadetec.isPatternTraderFamily() ){
        	  // kind, side and index come from each signal and pick both the label and the pattern
        	  // picture.
        	  int kind = candlestickItems.get(position).kind;
          		int side = candlestickItems.get(position).side;
          			int childIndex = candlestickItems.get(position).index;
          				int gp, cp;
          
          				// This reverses the group mapping in ActionChoiceListAdapter.getChildView.
          				// Kind 0 maps to groups 0 and 1 and kind 1 to groups 2 and 3, with side 1
          				// picking the odd group. labelGroups must have an entry at
          				// [gp][childIndex].
          				if (kind == 0) {
          					if (side == 1) {
          						gp = 1; cp = childIndex;
          					} else {
          						gp = 0; cp = childIndex;
          					}
          				} else {
          					if (side == 1) {
          						gp = 3; cp = childIndex;
          					} else {
          						gp = 2; cp = childIndex;
          					}
          				
          				}
          
          	holder.textView.setText(labelGroups[gp][cp]);
          	holder.actionPicContainer.addView(CandlestickData.getPatternView(activity, kind, side, childIndex, 15));
          } else{
        	holder.textView.setText(labels[position]);
          	// The last label gets no pattern picture. Every other row shows pattern kind 2, side
          	// 0, with the row position as its index.
          	if (position != labels.length -1)  holder.actionPicContainer.addView(CandlestickData.getPatternView(activity, 2, 0, position, 20));
          }
            
            return convertView;
        }

        public class ViewHolder {
        	RelativeLayout layout;            
            TextView textView;
            LinearLayout actionPicContainer;
            public RadioButton radioButton; 
        }
    }
      
}
