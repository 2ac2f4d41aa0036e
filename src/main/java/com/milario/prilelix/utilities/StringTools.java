/*
 * Static text helpers: a blank check, capitalisation, span and HTML styling of a substring, a
 * relative day label for dates, and a rough substring-based similarity score. The methods share no
 * state; each works only on its arguments, plus DateFunctions and a shared date format for the
 * date label.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.milario.prilelix.common.PrileLixProperties;
import com.milario.dryjanuary.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class StringTools {
    
    /**
     * Treats null, whitespace-only text, and the word null in any letter case (such as " NULL ")
     * as empty.
     */
    public static boolean isEmpty(String str) {
        if (str == null)
            return true;
        String strTrimed = str.trim();
        if (strTrimed.equals("") || strTrimed.equalsIgnoreCase("null") || strTrimed.length() == 0)
            return true;
        
        return false;
    }
    
    /**
     * Requires at least one character; "hELLO" becomes "Hello", with the default locale used for
     * both case changes.
     */
    public static String getCapitalizedString(String string) {
        string = string.substring(0, 1).toUpperCase(Locale.getDefault()) + string.substring(1).toLowerCase(Locale.getDefault());
        return string;
    }
    
    public static Spannable changeBackgroundOfPartText(Object whole, Object part, int color) {
        Spannable spannable = new SpannableString(whole.toString());
        
        int startPosition = whole.toString().indexOf(part.toString());
        int endPosition = whole.toString().indexOf(part.toString()) + part.toString().length();
        
        // The span grows by one character on each side where there is room. For whole "a bc d" and
        // part "bc", the range 2..4 widens to 1..5, covering " bc ".
        startPosition = (startPosition > 0) ? startPosition - 1 : startPosition;
        endPosition = (endPosition < (whole.toString().length()) ? endPosition + 1 : endPosition);
        
        spannable.setSpan(new BackgroundColorSpan(color), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    
    public static Spanned changeFontFullText(Object whole, boolean isBold, String fontColor, boolean large) {
        return changeFontPartOfText(whole, whole, isBold, fontColor, large);
    }
    
    public static Spanned changeFontPartOfText(Object whole, Object part, boolean isBold, String fontColor, boolean large) {
        // The plain HTML parse of whole is kept as the result if building the styled string
        // throws, for example when part is absent and indexOf gives -1.
        Spanned spanned = Html.fromHtml(whole.toString());
        try {
            int startPosition = whole.toString().indexOf(part.toString());
            int endPosition = whole.toString().indexOf(part.toString()) + part.toString().length();
            
            String boldStartTag = "<b>", boldEndTag = "</b>";
            if (!isBold) {
                boldStartTag = "";
                boldEndTag = "";
            }
            
            String largeStartTag = "", largeEndTag = "</big>";
            if (!large) {
                largeEndTag = "";
            } else {
                largeStartTag = "<big>";
            }
            
            // Wraps the first occurrence of part in the chosen tags. Whole "Hi Bob", part "Bob",
            // bold, colour "#f00" and not large give "Hi <b><font color=#f00>Bob</font></b>".
            spanned = Html.fromHtml(fontColor == null ? whole.toString().substring(0, startPosition) + boldStartTag + largeStartTag + part + largeEndTag + boldEndTag + whole.toString().substring(endPosition) : whole.toString().substring(0, startPosition) + boldStartTag + largeStartTag + "<font color=" + fontColor + ">" + part + "</font>" + largeEndTag + boldEndTag + whole.toString().substring(endPosition));
        } catch (Exception ex) {
        }
        return spanned;
    }
    
    public static String getRelativeDateString(Context context, Calendar calendar) {
        return getRelativeDateString(context, calendar.getTime());
    }
    
    public static String getRelativeDateString(Context context, Date date) {
        DateFunctions dateFunc = new DateFunctions();
        
        // Both dates pass through getBeginningOfDate before the interval is taken. A result of 0
        // gives the lowercased TODAY text and 1 the lowercased ADD_DRINK_YESTERDAY text; anything
        // else falls through to FeedsDateFormat.
        if (dateFunc.intervelBetwen2DateInDays(dateFunc.getBeginningOfDate(date), dateFunc.getBeginningOfDate(new Date())) == 0)
            return context.getResources().getString(R.string.TODAY).toLowerCase(Locale.getDefault());
        if (dateFunc.intervelBetwen2DateInDays(dateFunc.getBeginningOfDate(date), dateFunc.getBeginningOfDate(new Date())) == 1)
            return context.getResources().getString(R.string.ADD_DRINK_YESTERDAY).toLowerCase(Locale.getDefault());
        
        String dateStr = PrileLixProperties.FeedsDateFormat.format(date);
        
        return dateStr;
    }
    
    public static float getSimilarity(String source, String target) {
        source = source.toLowerCase(Locale.getDefault());
        target = target.toLowerCase(Locale.getDefault());
        
        if (source.equals(target))
            return 100;
        
        Set<String> set1 = new HashSet<String>();
        Set<String> set2 = new HashSet<String>();
        // For each i below length minus 2, a string adds its suffix from i and its prefix with i+1
        // end characters dropped, so "abcd" gives {abcd, abc, bcd, ab}.
        for (int i = 0; i < source.length() - 2; i++) {
            String sourceSubstring = source.substring(i);
            String sourceSubstringReverse = source.substring(0, source.length() - 1 - i);
            set1.add(sourceSubstring);
            set1.add(sourceSubstringReverse);
        }
        for (int i = 0; i < target.length() - 2; i++) {
            String targetSubstring = target.substring(i);
            String targetSubstringReverse = target.substring(0, target.length() - 1 - i);
            set2.add(targetSubstring);
            set2.add(targetSubstringReverse);
        }
        
        Set<String> containedIn = new HashSet<String>();
        for (String s1 : set1) {
            for (String s2 : set2) {
                if (s2.contains(s1))
                    containedIn.add(s1);
            }
        }
        for (String s2 : set2) {
            for (String s1 : set1) {
                if (s1.contains(s2))
                    containedIn.add(s2);
            }
        }
        
        // Counts the pieces of either set found inside any piece of the other, then divides by the
        // mean set size. For "abcd" and "abce", abc and ab match, so 2 / ((4+4)/2) = 0.5, and
        // times 100 that is 50.
        float result = containedIn.size() / ((set1.size() + set2.size()) / 2.0F);
        result *= 100.0F;
        return result;
    }
    
}
