package com.example.logic;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of pictures: its path, its name and the paths of the pictures in it.
 */
public class FileTraversal {
	public String filepath;
	public String filename;
	/**
	 * Absolute paths in the order of the folder's sorted listing; Util lists a folder only when
	 * this is non-empty.
	 */
	public List<String> filecontent = new ArrayList<String>();
}
