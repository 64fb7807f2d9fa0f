/*
 * Callback the updater calls to hand control back after a check or dialog.
 */
package com.milenex.app.updater.version;

public interface IVersionMessage {

	public void finish();
}
