/*
 * Runs message recovery work off the UI thread and reports the outcome to the activity that
 * started it. GetRecoveryTask passes itself to the MessageRecovery singleton. It forwards each
 * progress value to the activity when the activity implements IMessageRecovery, then reports
 * either an error carrying the exception message or a normal stop. RemoveRecoveryTask deletes
 * recovery data in the background and only logs a failure.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.recovery.IMessageRecovery;
import com.milenex.inphochat.recovery.MessageRecoverAsync;
import com.milenex.inphochat.recovery.MessageRecovery;
import com.milenex.inphochat.recovery.MessageRecoveryProgress;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;

import java.lang.ref.WeakReference;

public class MessageRecoveryTask {
	
	private static final Logger logger = LoggerFactory.getLogger(ChannelPostTask.class);
	
	public static class GetRecoveryTask extends MessageRecoverAsync  {
		
		/**
		 * Held weakly so a running task does not keep a finished activity in memory; every
		 * callback re-checks get() before use.
		 */
		private WeakReference<Activity> activityRef;
		/**
		 * Set only in doInBackground's catch block and read in onPostExecute to choose between the
		 * error and stop callbacks.
		 */
		private boolean isError;
		private String errorMessages;
		
		public GetRecoveryTask(Activity activity){
			activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
	    protected void onProgressUpdate(MessageRecoveryProgress... values) {
	    	super.onProgressUpdate(values);
	    	
	    	if(activityRef !=null && activityRef.get() !=null){
	    		Activity activity = activityRef.get();
	    		if(activity instanceof IMessageRecovery){
	    			// Several progress values can arrive in one batch, so each one is forwarded in
	    			// order, with its progress narrowed to int.
	    			for (MessageRecoveryProgress progress : values) {
	    		         ((IMessageRecovery) activity).onRecoverProcessing((int)progress.progress, progress.tag);
	    		     }
	    		}
	    	}	    	
	    
	    }
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// The task passes itself in, which gives the recovery code a handle to this task
				// while the recovery runs.
				MessageRecovery.getInstance().getMessageRecovery(this);
			} catch (Exception e) {
				logger.error("Exception ", e);
				isError = true;
				// The exception message may be null; it is passed to onRecoverError unchanged.
				errorMessages = e.getMessage();
				return false;
			}
			
			return true;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
	       super.onPostExecute(result);
	       if(activityRef !=null && activityRef.get() !=null){
	    		Activity activity = activityRef.get();
	    		if(activity instanceof IMessageRecovery){
	    		    // The activity gets onRecoverError or onRecoverStop, never both, and neither
	    		    // if the activity is gone or does not implement IMessageRecovery.
	    		    if(isError)
	    		    	 ((IMessageRecovery) activity).onRecoverError(ContextUtils.getString(R.string.alert_dialog_error_recovery_title), errorMessages);
	    		    else
	    		    	 ((IMessageRecovery) activity).onRecoverStop();
	    		}
	    	}
	    }
	}
	
	public static class RemoveRecoveryTask  extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				MessageRecovery.getInstance().removeMessageRecovery();
			} catch (Exception e) {
				logger.error("Exception ", e);
				return false;
			}
			
			return true;
		}
		
		
	}	

}
