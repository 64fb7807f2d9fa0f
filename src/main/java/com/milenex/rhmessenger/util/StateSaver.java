/*
 * Restores the side bar state and the current fragment name from a saved Bundle. A null bundle
 * surfaces as an InphoChatException wrapping the NullPointerException.
 */
package com.milenex.rhmessenger.util;

import android.os.Bundle;

import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.data.SideBar;

public class StateSaver {

	private static StateSaver instance = new StateSaver();

	public static StateSaver getInstance() {
		return instance;
	}

	public void getState(Bundle savedInstanceState) throws InphoChatException {
		try {
			SideBar.getInstance().setCurrentState(
					savedInstanceState.getString("Current State"));
			SideBar.getInstance().setNext(
					savedInstanceState.getBoolean("Is Next"));
			// A missing "Current State" yields null and a missing "Is Next" yields false. A stored
			// fragment name wins; otherwise an empty or null current name falls back to "Chats",
			// and a non-empty one is kept.
			if (savedInstanceState.getString("Current Fragment") != null) {
				ContextUtils
						.setCurrentFragment(savedInstanceState
								.getString("Current Fragment"));
			} else if (ContextUtils.getCurrentFragment() == null
					|| ContextUtils.getCurrentFragment().length() == 0) {
				ContextUtils.setCurrentFragment("Chats");
			}

		} catch (NullPointerException e) {
			throw new InphoChatException("Null pointer in restoring state", e);
		}

	}
}
