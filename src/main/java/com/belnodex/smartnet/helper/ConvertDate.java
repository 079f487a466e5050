/*
 * Turns a Date into display text: getDate gives day/month/two-digit year and getTime gives
 * hours:minutes:seconds, both in the default time zone, and a null Date gives an empty string
 * instead of an exception.
 */
package com.belnodex.smartnet.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertDate {

    public static String getDate(Date indate){

        String currentDate="";
        if(indate==null)
        {
            currentDate="";
        }else
        {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
            currentDate = dateFormatter.format(indate);
        }

        return currentDate;
    }

    public static String getTime(Date indate){

        String currentTime="";
        if(indate==null)
        {
            currentTime="";
        }else
        {
            // HH counts hours from 0 to 23, so the result carries no AM/PM marker.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
            currentTime = dateFormatter.format(indate);
        }

        return currentTime;
    }

}
