/*
 * Declares Context-based dialog hooks: running a Runnable, showing or dismissing a progress
 * dialog, and dismissing a given Dialog.
 */
package com.milenex.rhmessenger.data.management.listener;

import android.app.Dialog;
import android.content.Context;

public interface RHMDialogInterface
{
	public void runOnActivity(Context context, Runnable runnable);
	public void showProgressDialog(Context context);
	public void dismissProgressDialog(Context context);
	public void dismissDialog(Context context, Dialog dialog);
}
