/*
 * Holds one shared constant: an interval of 60000 milliseconds, one minute.
 */
package com.belnodex.smartnet.receiver;

public class CommonUtilities
{
	public static final long HEART_BEAT_PULSE_DURATION =  1000 * 60 *1;

}
