/*
 * Model holding a type id, a width and a height as private int fields.
 */
package com.selsatra.editor.model;

public class Element {

	private int typeId;
	private int width;
	private int height;

}
