/*
 * Loads financial term entries from an XML file on a background thread into a shared static list,
 * then notifies the registered listener. loadTerms starts a thread that runs loadFromFile, which
 * opens the file (the files-directory copy first, the bundled asset otherwise), hands the stream
 * to parseTerms and closes it. parseTerms picks a language tag from the market checks, builds a
 * TermInfo per matching term and replaces terms in one assignment, so getTerms sees either the
 * previous list or the complete new one. Listener callbacks run on the loading thread, not on the
 * caller's.
 */
package com.quadetec.android.quadetec.data.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quadetec.android.quadetec.Quadetec;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads financial term descriptions from "taterm.xml" on a background thread.
 * A copy in the app's files directory is preferred over the bundled asset.
 * {@link #setTermListener(TermListener)} to be notified when terms info
 * became available.
 */
public class TermLoader {
    /**
     * Holder for one parsed term with no setters; fullName and url are stored but only termId and
     * abbreviation have getters.
     */
    public static class TermInfo {
        private String termId = "";
        private String abbreviation = "";
        private String fullName = "";
        private String url = "";

        public TermInfo(String termId, String abbreviation, String fullName,
                        String url) {
            this.termId = termId;
            this.abbreviation = abbreviation;
            this.fullName = fullName;
            this.url = url;
        }

        public String getTermId() {
            return termId;
        }

        public String getAbbreviation() {
            return abbreviation;
        }
    }

    public interface TermListener {
        /** Called when terms are loaded. */
        void onTermsLoaded();
    }

    public interface LoadListener {
        void onLoaded();
    } 
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private static TermListener termListener;
    private static LoadListener loadListener;
    /**
     * Package-visible so it can be read directly; parseTerms swaps in a new list rather than
     * changing this one.
     */
    static List<TermInfo> terms = new ArrayList<TermInfo>();

    /**
     * Every call stores the preference handles and starts a fresh thread, so two calls parse twice
     * and whichever thread assigns last wins.
     */
    public static void loadTerms(final Context context) {
        prefs = context.getSharedPreferences("GetUpdateTime", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFromFile(context);
            }
        }).start();
    }

    /**
     * Listeners are notified after the stream is closed whether or not parsing succeeded, because
     * parseTerms logs its exceptions instead of throwing them.
     */
    private static void loadFromFile(Context context) {
        String fileNameXML = "taterm.xml";
        InputStream termStream = new BufferedInputStream(openTermFile(fileNameXML, context));
        try {
            parseTerms(termStream);
        } finally {
            try {
                termStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (loadListener != null) {
             loadListener.onLoaded();
        }
        if(termListener != null){
            termListener.onTermsLoaded();
        }
    }

    /**
     * On an IO, configuration or SAX error the exception is logged and terms is still replaced
     * with whatever was collected before the failure, possibly an empty list.
     */
    public static void parseTerms(InputStream aFile) {
        List<TermInfo> tempTerm = new ArrayList<TermInfo>();
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder docBuilder;
        try {
        	String targetLanguage = "";
        	if(Quadetec.isUsMarket()){
        		targetLanguage = "en";//美股
        	}
            // The checks run in order and later matches overwrite earlier ones, so a Taiwan market
            // yields TW even if a US check also matched; if none match, targetLanguage stays empty
            // and the contains test below accepts every language tag.
            if (Quadetec.isChinaMarket() || Quadetec.isPatternTraderUsCn() || Quadetec.isUsSimplifiedCnVariant()) {
            	targetLanguage = "CN";//美中
            }
            if (Quadetec.isTaiwanMarket()) {
            	targetLanguage = "TW";//台股
            }
        	
            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(aFile);
            doc.getDocumentElement().normalize();

            // Expected nesting is language element, then an intermediate element, then term
            // elements carrying an id attribute, then abbreviation, full_name and url children;
            // only element nodes are followed at each level, so whitespace text nodes are skipped.
            NodeList langList = doc.getElementsByTagName("language");
            // Declared outside the loops, so a term lacking one of the three children keeps that
            // value from the previous term.
            String fullName= "" ;
            String abbreviation= "" ;
            String url= "" ;
            for(int i=0; i< langList.getLength();i++){
                Node tempNode = langList.item(i);

                if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

                Element tempElement = (Element) tempNode;
                Log.e("peter","full_name"+ tempElement.getAttribute("tag") );
                // Substring match rather than equality, so any tag containing the target, such as
                // "zh-CN" for "CN", is selected.
                if(tempElement.getAttribute("tag").contains(targetLanguage)){
                NodeList termInfoList = tempElement.getChildNodes();

                for (int j = 0; j < termInfoList.getLength(); j++) {
                Node termIDNode = termInfoList.item(j);

                if (termIDNode.getNodeType() == Node.ELEMENT_NODE ) {

                NodeList termIDList = ((Element) termIDNode).getChildNodes();

                 for (int k = 0; k < termIDList.getLength(); k++) {
                     Node termInfoNode = termIDList.item(k);

                     if (termInfoNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element termsInfo = (Element) termInfoNode;
                          Log.e("peter","termid"+ termsInfo.getAttribute("id"));
                          String termId = termsInfo.getAttribute("id") ;
                          NodeList termElements = termsInfo.getChildNodes();

                           for(int l = 0; l < termElements.getLength(); l++){
                              Node Element = termElements.item(l);
                              if ( Element.getNodeType() == Element.ELEMENT_NODE){
                                   Element element = (Element) Element;
                                   if(("abbreviation").equals(element.getNodeName()) ){
                                		   abbreviation = element.getTextContent();
                                   }else if(("full_name").equals(element.getNodeName()) ){
                                		   fullName = element.getTextContent();
                                   }else if(("url").equals(element.getNodeName()) ){
                                		   url = element.getTextContent();
                                   }
                                   // A term is added only when the child at index 5 is an element;
                                   // with whitespace between three children the indices run text
                                   // 0, abbreviation 1, text 2, full_name 3, text 4, url 5, so the
                                   // add comes after the third field is read. Other layouts add
                                   // nothing.
                                   if(l==5){ //最後一個tag
                                      tempTerm.add(new TermInfo(termId, abbreviation, fullName, url));
                                      }
                                   }
                               }
                              }
                             }
                            }
                           }
                       }
         } 
            }
        } catch (IOException e1) {
                       String.valueOf(e1.getMessage());
                       e1.printStackTrace();
        } catch (ParserConfigurationException e) {
                           e.printStackTrace();
        } catch (SAXException e) {
                            e.printStackTrace();
        }
        terms = tempTerm;
   }

   
    /**
     * Set a listener to be notified when terms are loaded. Pass null to
     * deregister.
     */
    public static void setTermListener(TermListener listener) {
    	termListener = listener;
    }

    /**
     * Returns list of all available Financial term. Return empty list if terms
     * are not yet loaded.
     */
    public static List<TermInfo> getTerms() {
        // Returns the live shared list itself; it is empty until the first load completes.
        Log.e("peter","document" + terms.size());
        return terms;
    }

    /**
     * Open file for reading. A file in the app's files directory is preferred
     * over the bundled asset. Returns null if it cannot be opened.
     */
    private static InputStream openTermFile(String fileName, Context context) {
        // The files-directory copy takes precedence; if it exists but fails to open, the asset is
        // not tried and null is returned.
        if (context.getFileStreamPath(fileName).exists()) {
            try {
                return context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return context.getAssets().open(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
