package com.belnodex.smartnet.receiver;

import android.app.IntentService;
import android.content.Intent;

/**
 * Every intent sent here is accepted and handled off the main thread, one at a time, and nothing
 * is done with it.
 */
public class AlarmIntentService extends IntentService
	{
		// must implement a constructor for the service.
		public AlarmIntentService()
			{
				super("AlarmIntentService");
			}
		@Override
		protected void onHandleIntent(Intent intent)
			{
				
			}
	}
