/*
 * Holds one application-wide list of picture strings, stored and returned by reference.
 */
package com.example.choisemorepictures;

import android.app.Application;

import java.util.ArrayList;

public class CollageContext extends Application {
	private ArrayList<String> pics;

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> s) {
		this.pics = s;
	}
}
