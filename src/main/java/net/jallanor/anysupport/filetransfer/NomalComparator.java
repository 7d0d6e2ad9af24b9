/*
 * Sorts names by their leading character alone. Each name is first grouped by character class,
 * then compared case-insensitively within that class. Index 0 is the only index read, so names
 * sharing a first character compare equal.
 */
package net.jallanor.anysupport.filetransfer;

import java.util.Comparator;

/**
 * Orders strings by their first character: Hangul, then alphabet, then digits, then the rest.
 */
public class NomalComparator implements Comparator<String>{

    @Override
    public int compare(String str1, String str2) {
        int retVal = -1;
        if(isHangul(str1)){
            if(isHangul(str2)){
                retVal = generalCompare(str1, str2);
            } else {
                retVal = -1;
            }
        } else if(isAlphabat(str1)){
            // Example: "b" against "가" gives 1, so the Hangul name sorts first.
            if(isHangul(str2)){
                retVal = 1;
            } else if (isAlphabat(str2)){
                retVal = generalCompare(str1, str2);
            } else {
                retVal = -1;
            }
        } else if(isNumber(str1)){
            if(isHangul(str2) || isAlphabat(str2)){
                retVal = 1;
            } else if (isNumber(str2)){
                retVal = generalCompare(str1, str2);
            } else {
                retVal = -1;
            }
        } else if(isEtc(str2)){
            retVal = generalCompare(str1, str2);
        } else {
            retVal = 1;
        }
        return retVal;
    }
    
    public static int generalCompare(String str1, String str2){
        int retVal = 0;
        // Only index 0 is read, after upper-casing. "apple" against "Banana" gives 65 < 66, so -1,
        // and "ab" against "az" gives 0. Strings must be non-empty, or charAt(0) throws.
        int strData1 = (int) Character.toUpperCase(str1.charAt(0));
        int strData2 = (int) Character.toUpperCase(str2.charAt(0));
        if(strData1 > strData2){
            retVal = 1;
        } else if (strData1 < strData2) {
            retVal = -1;
        } else {
            retVal = 0;
        }
        return retVal;
    }
    
    public static boolean isHangul(String str){
        boolean retval = false;
        // Counts characters from '가' up to, but not including, '힣'.
        if('가' <= str.charAt(0) && str.charAt(0) < '힣'){
            retval = true;
        }
        return retval;
    }
    
    public static boolean isAlphabat(String str){
        return ('a' <= str.charAt(0) && str.charAt(0) <= 'z') || ('A' <= str.charAt(0) && str.charAt(0) <= 'Z');
    }
    
    public static boolean isEtc(String str){
        return !isHangul(str) && !isAlphabat(str) && !isNumber(str);
    }
    
    public static boolean isNumber(String str){
        return ('0' <= str.charAt(0) && str.charAt(0) <= '9');
    }
}
