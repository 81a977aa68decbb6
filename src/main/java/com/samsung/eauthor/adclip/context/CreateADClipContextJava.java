/*
 * Holds the layer cap that sizes each slot's layer array and is never instantiated.
 */
package com.samsung.eauthor.adclip.context;

public class CreateADClipContextJava {

	private CreateADClipContextJava(){
		
	}
	public static final int MAX_LAYER = 12;
}
