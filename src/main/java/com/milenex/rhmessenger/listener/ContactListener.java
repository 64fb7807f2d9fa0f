/*
 * Callback that passes a single string back from an adapter.
 */
package com.milenex.rhmessenger.listener;

public interface ContactListener {
	
	

    public void onAdapterCallback(String data);
    
}
