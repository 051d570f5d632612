/*
 * Builds the HTML text shown for one candlestick pattern, chosen by an integer id.
 * buildDescription reads three shared heading labels, then uses a switch to read the definition,
 * implication and reminder strings for that id. It wraps each string in a div under its heading,
 * shown in red bold. The three blocks are joined in that order. When Quadetec.isUsMarket() returns
 * true, uppercase price words are swapped for cyan mixed-case spans, and the whole string is
 * finally wrapped in a size-3 font tag. Every value comes from the Resources passed in, and no
 * state is kept between calls.
 */
package com.quadetec.android.quadetec.ui.candlestick;

import android.content.res.Resources;

import com.quadetec.android.quadetec.Quadetec;
import com.quadetec.android.q98.AppResources;

/**
 * Has no fields, so the same id, resources and market flag always produce the same text.
 */
public class CandlestickDescriptions {

    /**
     * Returns an HTML fragment built only from strings looked up in res, which must be non-null
     * because getString is called on it before the switch. Ids 0 to 11 and 100 to 111 each have a
     * case. Any other id leaves the body empty, and the method returns just the outer font
     * wrapper.
     */
    public static String buildDescription(Resources res, int id) {
    	// Stays empty for an id with no case, such as 50 or -1. The replacements then have nothing
    	// to match, so the result is only the opening and closing size-3 font tags.
    	String s = "";
    	// The three heading labels are read before the switch on every call, even for ids that
    	// match no case, so these three resources must resolve for any id.
    	String definition = res.getString(AppResources.StringRes.Definition);
        String implication = res.getString(AppResources.StringRes.Implication);
        String reminder = res.getString(AppResources.StringRes.Reminder);
        // Each heading is the label in red bold followed by a line break, so the pattern text
        // starts on the next line. The uppercase tag words FONT and COLOR contain none of the
        // words replaced later, so the headings pass through the highlighting step unchanged.
        String definitionStr = "<FONT COLOR=\"rgb(230, 0, 18)\"><b>"+ definition + "</b></FONT><br>";
        String implicationStr = "<FONT COLOR=\"rgb(230, 0, 18)\"><b>"+ implication + "</b></FONT><br>";
        String reminderStr = "<FONT COLOR=\"rgb(230, 0, 18)\"><b>"+ reminder + "</b></FONT><br>";
    	// Bullish patterns use ids 0 to 11 and bearish ones 100 to 111. Every case ends in break,
    	// so none falls through, and there is no default branch.
    	switch(id) {
    	//--- bullish
        case 0: // big bull
        	// Every case follows the same three steps. It fetches the texts named def_, imp_ and
        	// rem_ for its pattern, wraps each in a div after its heading, and then joins them. A
        	// new pattern needs a new case with its own three resources in this same shape.
        	String def_big_bull = res.getString(AppResources.StringRes.def_big_bull);
        	String imp_big_bull = res.getString(AppResources.StringRes.imp_big_bull);
        	String rem_big_bull = res.getString(AppResources.StringRes.rem_big_bull);
        	// The two line breaks after each closing div leave space between the sections and
        	// after the last one. The wrapped text is written back into the same variable, so the
        	// raw resource text is not kept.
        	def_big_bull = "<div>" + definitionStr + def_big_bull + "</div><br><br>";
        	imp_big_bull = "<div>" + implicationStr + imp_big_bull + "</div><br><br>";
        	rem_big_bull = "<div>" + reminderStr + rem_big_bull + "</div><br><br>";
        	// Sections are joined in the order definition, implication, reminder. s is overwritten
        	// rather than appended to, so only the matched case contributes text.
        	s=def_big_bull+imp_big_bull+rem_big_bull;
        	
        	break;
        case 1: // long horns
        	String def_Long_Horns = res.getString(AppResources.StringRes.def_Long_Horns);
        	String imp_Long_Horns = res.getString(AppResources.StringRes.imp_Long_Horns);
        	String rem_Long_Horns = res.getString(AppResources.StringRes.rem_Long_Horns);
        	def_Long_Horns = "<div>" + definitionStr + def_Long_Horns + "</div><br><br>";
        	imp_Long_Horns = "<div>" + implicationStr + imp_Long_Horns + "</div><br><br>";
        	rem_Long_Horns = "<div>" + reminderStr + rem_Long_Horns + "</div><br><br>";
        	s=def_Long_Horns+imp_Long_Horns+rem_Long_Horns;
        	break;
        // Case bodies differ only in their three resource names, and the wrapping strings are the
        // same in all 24 cases. A change to the section layout therefore has to be repeated in
        // each case.
        case 2: // morning star
        	String def_Morning_Star = res.getString(AppResources.StringRes.def_Morning_Star);
        	String imp_Morning_Star = res.getString(AppResources.StringRes.imp_Morning_Star);
        	String rem_Morning_Star = res.getString(AppResources.StringRes.rem_Morning_Star);
        	def_Morning_Star = "<div>" + definitionStr + def_Morning_Star + "</div><br><br>";
        	imp_Morning_Star = "<div>" + implicationStr + imp_Morning_Star + "</div><br><br>";
        	rem_Morning_Star = "<div>" + reminderStr + rem_Morning_Star + "</div><br><br>";
        	s=def_Morning_Star+imp_Morning_Star+rem_Morning_Star;
        	break;
        case 3: // three bulls
        	String def_Three_Bulls = res.getString(AppResources.StringRes.def_Three_Bulls);
        	String imp_Three_Bulls = res.getString(AppResources.StringRes.imp_Three_Bulls);
        	String rem_Three_Bulls = res.getString(AppResources.StringRes.rem_Three_Bulls);
        	def_Three_Bulls = "<div>" + definitionStr + def_Three_Bulls + "</div><br><br>";
        	imp_Three_Bulls = "<div>" + implicationStr + imp_Three_Bulls + "</div><br><br>";
        	rem_Three_Bulls = "<div>" + reminderStr + rem_Three_Bulls + "</div><br><br>";
        	s=def_Three_Bulls+imp_Three_Bulls+rem_Three_Bulls;	
        	break;
        case 4: // hug
        	String def_Bull_Hug = res.getString(AppResources.StringRes.def_Bull_Hug);
        	String imp_Bull_Hug = res.getString(AppResources.StringRes.imp_Bull_Hug);
        	String rem_Bull_Hug = res.getString(AppResources.StringRes.rem_Bull_Hug);
        	
        	def_Bull_Hug = "<div>" + definitionStr + def_Bull_Hug + "</div><br><br>";
        	imp_Bull_Hug = "<div>" + implicationStr + imp_Bull_Hug + "</div><br><br>";
        	rem_Bull_Hug = "<div>" + reminderStr + rem_Bull_Hug + "</div><br><br>";
        	s=def_Bull_Hug+imp_Bull_Hug+rem_Bull_Hug;

        	break;
        case 5: // 3_cubs
        	String def_Bull_3Cubs = res.getString(AppResources.StringRes.def_Bull_3Cubs);
        	String imp_Bull_3Cubs = res.getString(AppResources.StringRes.imp_Bull_3Cubs);
        	String rem_Bull_3Cubs = res.getString(AppResources.StringRes.rem_Bull_3Cubs);
        	def_Bull_3Cubs = "<div>" + definitionStr + def_Bull_3Cubs + "</div><br><br>";
        	imp_Bull_3Cubs = "<div>" + implicationStr + imp_Bull_3Cubs + "</div><br><br>";
        	rem_Bull_3Cubs = "<div>" + reminderStr + rem_Bull_3Cubs + "</div><br><br>";
        	s=def_Bull_3Cubs+imp_Bull_3Cubs+rem_Bull_3Cubs;
        	
        	
        	break;
        // Ids 6 and 106 both carry an island comment but read separate resources, def_Bull_Island
        // and def_Bear_Island. The same holds for the brewing ids 9 and 109, so each text is
        // edited on its own.
        case 6: // island
        	String def_Bull_Island = res.getString(AppResources.StringRes.def_Bull_Island);
        	String imp_Bull_Island = res.getString(AppResources.StringRes.imp_Bull_Island);
        	String rem_Bull_Island = res.getString(AppResources.StringRes.rem_Bull_Island);
        	
        	def_Bull_Island = "<div>" + definitionStr + def_Bull_Island + "</div><br><br>";
        	imp_Bull_Island = "<div>" + implicationStr + imp_Bull_Island + "</div><br><br>";
        	rem_Bull_Island = "<div>" + reminderStr + rem_Bull_Island + "</div><br><br>";
        	
        	s=def_Bull_Island+imp_Bull_Island+rem_Bull_Island;
        	
        	break;
        case 7: // break through
        	String def_Break_Through = res.getString(AppResources.StringRes.def_Break_Through);
        	String imp_Break_Through = res.getString(AppResources.StringRes.imp_Break_Through);
        	String rem_Break_Through = res.getString(AppResources.StringRes.rem_Break_Through);
        	
        	def_Break_Through = "<div>" + definitionStr + def_Break_Through + "</div><br><br>";
        	imp_Break_Through = "<div>" + implicationStr + imp_Break_Through + "</div><br><br>";
        	rem_Break_Through = "<div>" + reminderStr + rem_Break_Through + "</div><br><br>";
        	
        	s=def_Break_Through+imp_Break_Through+rem_Break_Through;
        	break;
        case 8: //shadow_bottom
        	String def_Long_Shadow_Bottom = res.getString(AppResources.StringRes.def_Long_Shadow_Bottom);
        	String imp_Long_Shadow_Bottom = res.getString(AppResources.StringRes.imp_Long_Shadow_Bottom);
        	String rem_Long_Shadow_Bottom = res.getString(AppResources.StringRes.rem_Long_Shadow_Bottom);

        	def_Long_Shadow_Bottom = "<div>" + definitionStr + def_Long_Shadow_Bottom + "</div><br><br>";
        	imp_Long_Shadow_Bottom = "<div>" + implicationStr + imp_Long_Shadow_Bottom + "</div><br><br>";
        	rem_Long_Shadow_Bottom = "<div>" + reminderStr + rem_Long_Shadow_Bottom + "</div><br><br>";

        	s=def_Long_Shadow_Bottom+imp_Long_Shadow_Bottom+rem_Long_Shadow_Bottom;
        	break;
        case 9: //brewing
        	String def_Bull_Brewing = res.getString(AppResources.StringRes.def_Bull_Brewing);
        	String imp_Bull_Brewing = res.getString(AppResources.StringRes.imp_Bull_Brewing);
        	String rem_Bull_Brewing = res.getString(AppResources.StringRes.rem_Bull_Brewing);

        	def_Bull_Brewing = "<div>" + definitionStr + def_Bull_Brewing + "</div><br><br>";
        	imp_Bull_Brewing = "<div>" + implicationStr + imp_Bull_Brewing + "</div><br><br>";
        	rem_Bull_Brewing = "<div>" + reminderStr + rem_Bull_Brewing + "</div><br><br>";

        	s=def_Bull_Brewing+imp_Bull_Brewing+rem_Bull_Brewing;
        	break;
        case 10: // cub stand up
        	String def_Cub_Stand_Up = res.getString(AppResources.StringRes.def_Cub_Stand_Up);
        	String imp_Cub_Stand_Up = res.getString(AppResources.StringRes.imp_Cub_Stand_Up);
        	String rem_Cub_Stand_Up = res.getString(AppResources.StringRes.rem_Cub_Stand_Up);
        	def_Cub_Stand_Up = "<div>" + definitionStr + def_Cub_Stand_Up + "</div><br><br>";
        	imp_Cub_Stand_Up = "<div>" + implicationStr + imp_Cub_Stand_Up + "</div><br><br>";
        	rem_Cub_Stand_Up = "<div>" + reminderStr + rem_Cub_Stand_Up + "</div><br><br>";
        	s=def_Cub_Stand_Up+imp_Cub_Stand_Up+rem_Cub_Stand_Up;
        	break;
        case 11: // bull escape
        	String def_Bull_Escape = res.getString(AppResources.StringRes.def_Bull_Escape);
        	String imp_Bull_Escape = res.getString(AppResources.StringRes.imp_Bull_Escape);
        	String rem_Bull_Escape = res.getString(AppResources.StringRes.rem_Bull_Escape);
        	def_Bull_Escape = "<div>" + definitionStr + def_Bull_Escape + "</div><br><br>";
        	imp_Bull_Escape = "<div>" + implicationStr + imp_Bull_Escape + "</div><br><br>";
        	rem_Bull_Escape = "<div>" + reminderStr + rem_Bull_Escape + "</div><br><br>";
        	// Id 11 is the last bullish case. Ids 12 to 99 match nothing and yield only the empty
        	// wrapper.
        	s = def_Bull_Escape+imp_Bull_Escape+rem_Bull_Escape;
        	break;
        	
        //--- bearish
        case 100: //big_bear
        	// Resource names are capitalised differently across cases, for example def_Big_Bear
        	// against def_big_bull. Each name must match the one declared in
        	// AppResources.StringRes exactly.
        	String def_Big_Bear = res.getString(AppResources.StringRes.def_Big_Bear);
        	String imp_Big_Bear = res.getString(AppResources.StringRes.imp_Big_Bear);
        	String rem_Big_Bear = res.getString(AppResources.StringRes.rem_Big_Bear);
        	def_Big_Bear = "<div>" + definitionStr + def_Big_Bear+ "</div><br><br>";
        	imp_Big_Bear = "<div>" + implicationStr + imp_Big_Bear+ "</div><br><br>";
        	rem_Big_Bear = "<div>" + reminderStr + rem_Big_Bear+ "</div><br><br>";
        	s = def_Big_Bear + imp_Big_Bear + rem_Big_Bear;
        	break;
        case 101: //bear_teeth
        	String def_Bear_Teeth = res.getString(AppResources.StringRes.def_Bear_Teeth);
        	String imp_Bear_Teeth = res.getString(AppResources.StringRes.imp_Bear_Teeth);
        	String rem_Bear_Teeth = res.getString(AppResources.StringRes.rem_Bear_Teeth);
        	def_Bear_Teeth = "<div>" + definitionStr+ def_Bear_Teeth+ "</div><br><br>";
        	imp_Bear_Teeth = "<div>" + implicationStr+ imp_Bear_Teeth+ "</div><br><br>";
        	rem_Bear_Teeth = "<div>" + reminderStr+ rem_Bear_Teeth+ "</div><br><br>";
        	s = def_Bear_Teeth+imp_Bear_Teeth+rem_Bear_Teeth;
        	break;
        case 102: //evening_star
        	String def_Evening_Star = res.getString(AppResources.StringRes.def_Evening_Star);
        	String imp_Evening_Star = res.getString(AppResources.StringRes.imp_Evening_Star);
        	String rem_Evening_Star = res.getString(AppResources.StringRes.rem_Evening_Star);
        	def_Evening_Star = "<div>" + definitionStr+ def_Evening_Star+ "</div><br><br>";
        	imp_Evening_Star = "<div>" + implicationStr+ imp_Evening_Star+ "</div><br><br>";
        	rem_Evening_Star = "<div>" + reminderStr+ rem_Evening_Star+ "</div><br><br>";
        	s = def_Evening_Star+imp_Evening_Star+rem_Evening_Star;
        	break;
        case 103: //3_bears
        	String def_Three_Bears = res.getString(AppResources.StringRes.def_Three_Bears);
        	String imp_Three_Bears = res.getString(AppResources.StringRes.imp_Three_Bears);
        	String rem_Three_Bears = res.getString(AppResources.StringRes.rem_Three_Bears);
        	def_Three_Bears = "<div>" + definitionStr + def_Three_Bears + "</div><br><br>";
        	imp_Three_Bears = "<div>" + implicationStr+ imp_Three_Bears+ "</div><br><br>";
        	rem_Three_Bears = "<div>" + reminderStr + rem_Three_Bears+ "</div><br><br>";
        	s = def_Three_Bears+imp_Three_Bears+rem_Three_Bears;
        	break;
        case 104: //bear_hug
        	String def_Bear_Hug = res.getString(AppResources.StringRes.def_Bear_Hug);
        	String imp_Bear_Hug = res.getString(AppResources.StringRes.imp_Bear_Hug);
        	String rem_Bear_Hug = res.getString(AppResources.StringRes.rem_Bear_Hug);
        	def_Bear_Hug = "<div>" + definitionStr + def_Bear_Hug + "</div><br><br>";
        	imp_Bear_Hug = "<div>" + implicationStr + imp_Bear_Hug + "</div><br><br>";
        	rem_Bear_Hug = "<div>" + reminderStr + rem_Bear_Hug + "</div><br><br>";
        	s = def_Bear_Hug+imp_Bear_Hug+rem_Bear_Hug;
        	break;
        case 105: //3 calves
        	String def_Bear_3Calves = res.getString(AppResources.StringRes.def_Bear_3Calves);
        	String imp_Bear_3Calves = res.getString(AppResources.StringRes.imp_Bear_3Calves);
        	String rem_Bear_3Calves = res.getString(AppResources.StringRes.rem_Bear_3Calves);
        	def_Bear_3Calves = "<div>" + definitionStr + def_Bear_3Calves+ "</div><br><br>";
        	imp_Bear_3Calves = "<div>" + implicationStr + imp_Bear_3Calves+ "</div><br><br>";
        	rem_Bear_3Calves = "<div>" + reminderStr + rem_Bear_3Calves+ "</div><br><br>";
        	s = def_Bear_3Calves + imp_Bear_3Calves + rem_Bear_3Calves;
        	break;
        case 106: //island
        	String def_Bear_Island = res.getString(AppResources.StringRes.def_Bear_Island);
        	String imp_Bear_Island = res.getString(AppResources.StringRes.imp_Bear_Island);
        	String rem_Bear_Island = res.getString(AppResources.StringRes.rem_Bear_Island);
        	def_Bear_Island = "<div>" + definitionStr + def_Bear_Island+ "</div><br><br>";
        	imp_Bear_Island = "<div>" + implicationStr + imp_Bear_Island+ "</div><br><br>";
        	rem_Bear_Island = "<div>" + reminderStr + rem_Bear_Island+ "</div><br><br>";
        	s = def_Bear_Island+imp_Bear_Island+rem_Bear_Island;
        	break;
        case 107: //tumble
        	String def_Tumble_Down = res.getString(AppResources.StringRes.def_Tumble_Down);
        	String imp_Tumble_Down = res.getString(AppResources.StringRes.imp_Tumble_Down);
        	String rem_Tumble_Down = res.getString(AppResources.StringRes.rem_Tumble_Down);
        	def_Tumble_Down = "<div>" + definitionStr + def_Tumble_Down + "</div><br><br>";
        	imp_Tumble_Down = "<div>" + implicationStr + imp_Tumble_Down + "</div><br><br>";
        	rem_Tumble_Down = "<div>" + reminderStr + rem_Tumble_Down + "</div><br><br>";
        	s = def_Tumble_Down+imp_Tumble_Down + rem_Tumble_Down;
        	break;
        case 108: //spike_top
        	String def_Long_Spike_Top = res.getString(AppResources.StringRes.def_Long_Spike_Top);
        	String imp_Long_Spike_Top = res.getString(AppResources.StringRes.imp_Long_Spike_Top);
        	String rem_Long_Spike_Top = res.getString(AppResources.StringRes.rem_Long_Spike_Top);
        	def_Long_Spike_Top = "<div>" + definitionStr + def_Long_Spike_Top+ "</div><br><br>";
        	imp_Long_Spike_Top = "<div>" + implicationStr + imp_Long_Spike_Top+ "</div><br><br>";
        	rem_Long_Spike_Top = "<div>" + reminderStr + rem_Long_Spike_Top+ "</div><br><br>";
        	s = def_Long_Spike_Top+imp_Long_Spike_Top+rem_Long_Spike_Top;
        	break;
        case 109: //brewing
        	String def_Bear_Brewing = res.getString(AppResources.StringRes.def_Bear_Brewing);
        	String imp_Bear_Brewing = res.getString(AppResources.StringRes.imp_Bear_Brewing);
        	String rem_Bear_Brewing = res.getString(AppResources.StringRes.rem_Bear_Brewing);
        	def_Bear_Brewing = "<div>" + definitionStr + def_Bear_Brewing + "</div><br><br>";
        	imp_Bear_Brewing = "<div>" + implicationStr + imp_Bear_Brewing + "</div><br><br>";
        	rem_Bear_Brewing = "<div>" + reminderStr + rem_Bear_Brewing + "</div><br><br>";
        	s = def_Bear_Brewing + imp_Bear_Brewing + rem_Bear_Brewing;
        	break;
        case 110: //calf_stand
        	String def_Calf_Stand_Up = res.getString(AppResources.StringRes.def_Calf_Stand_Up);
        	String imp_Calf_Stand_Up = res.getString(AppResources.StringRes.imp_Calf_Stand_Up);
        	String rem_Calf_Stand_Up = res.getString(AppResources.StringRes.rem_Calf_Stand_Up);
        	def_Calf_Stand_Up = "<div>" + definitionStr + def_Calf_Stand_Up+ "</div><br><br>";
        	imp_Calf_Stand_Up = "<div>" + implicationStr + imp_Calf_Stand_Up+ "</div><br><br>";
        	rem_Calf_Stand_Up = "<div>" + reminderStr + rem_Calf_Stand_Up+ "</div><br><br>";
        	s = def_Calf_Stand_Up + imp_Calf_Stand_Up+rem_Calf_Stand_Up;
        	break;
        case 111: //bear_invade
        	String def_Bear_Invade = res.getString(AppResources.StringRes.def_Bear_Invade);
        	String imp_Bear_Invade = res.getString(AppResources.StringRes.imp_Bear_Invade);
        	String rem_Bear_Invade = res.getString(AppResources.StringRes.rem_Bear_Invade);
        	def_Bear_Invade = "<div>" + definitionStr + def_Bear_Invade+ "</div><br><br>";
        	imp_Bear_Invade = "<div>" + implicationStr + imp_Bear_Invade+ "</div><br><br>";
        	rem_Bear_Invade = "<div>" + reminderStr + rem_Bear_Invade+ "</div><br><br>";
        	s = def_Bear_Invade+imp_Bear_Invade+rem_Bear_Invade;
        	// Id 111 is the last case; any higher id also leaves s empty.
        	break;
    	}
    	
    	// highlight the price terms in color when the flag is set
    	StringBuilder sb = new StringBuilder();
        // replaceAll takes a regex, but no search word has metacharacters and no replacement has a
        // dollar sign or backslash, so both act literally. Longer words run before their prefixes.
        // For example, CLOSES becomes Closes in a cyan span, whereas running CLOSE first would
        // leave a stray S after the span. Inserted words are mixed or lower case, so later steps
        // cannot match them again. Matching is case-sensitive and works on substrings, so only
        // uppercase text is touched, including uppercase runs inside longer words.
        sb.append("<font size=\"3\">").append(Quadetec.isUsMarket()?s.replaceAll("CLOSES", "<FONT COLOR=\""+"#3ABECC"+'"'+">Closes</FONT>"
        		).replaceAll("OPENS", "<FONT COLOR=\""+"#3ABECC"+'"'+">Opens</FONT>"
        		).replaceAll("OPENING", "<FONT COLOR=\""+"#3ABECC"+'"'+">opening</FONT>"
        		).replaceAll("OPENED", "<FONT COLOR=\""+"#3ABECC"+'"'+">opened</FONT>"
        		).replaceAll("CLOSED", "<FONT COLOR=\""+"#3ABECC"+'"'+">Closed</FONT>"
        		).replaceAll("OPEN", "<FONT COLOR=\""+"#3ABECC"+'"'+">Open</FONT>"
        		).replaceAll("CLOSE", "<FONT COLOR=\""+"#3ABECC"+'"'+">Close</FONT>"
        		).replaceAll("LOW", "<FONT COLOR=\""+"#3ABECC"+'"'+">Low</FONT>"
        		).replaceAll("HIGH", "<FONT COLOR=\""+"#3ABECC"+'"'+">High</FONT>")
        		:s)
            .append("</font>");

        // With the flag off, s enters the wrapper unchanged and its uppercase words stay as
        // written. In both branches the result opens with the size-3 font tag and closes with its
        // end tag.
        return sb.toString();
    }

}
