/*
 * Pauses the calling thread for the given milliseconds; an interrupt ends the pause early and is
 * not rethrown.
 */
package com.belnodex.smartnet.receiver;

public class TimerUtils
	{
		public static void addSleep(int intInMilliSeconds)
			{
				try
					{
						Thread.sleep(intInMilliSeconds);
					}
				catch (InterruptedException e)
					{ 
						
					} 
			}



	}
