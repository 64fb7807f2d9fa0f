/*
 * Gives each jid and company pair a random opaque color and caches it in a map, so the same pair
 * keeps its color for the life of the instance.
 */
package com.milenex.rhmessenger.data;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Random;

public class UserColor {
	
	private static UserColor instance = new UserColor();
	
	private HashMap<String, Integer> clr = new HashMap<String, Integer>();
	
	public static UserColor getInstance (){
		return instance;
	}
	
	public UserColor (){
		addColor();
	}
		
	public void addColor (){
	}
	
	
	public int getColor (String jid, String company){
		int color;
		// The pair is joined with "?" to form a single map key.
		String name = jid + "?" + company;
		
		if(clr.get(name)==null){
			Random rnd = new Random(); 
			// Each channel is drawn from 0 to 224, so no component ever reaches full intensity.
			color = Color.argb(255, rnd.nextInt(225), rnd.nextInt(225), rnd.nextInt(225));
			clr.put(name, color);
		}else{
			color = clr.get(name);
		}
		return color;
	}

}
