/*
 * Holds shared integer constants; each code value is distinct, so any two of them can be told
 * apart when compared.
 */
package com.selsatra.editor.biz;

public class Constants {

	public static final int FILE_CHOOSER_SAVE = 986;
	public static final int FILE_CHOOSER_OPEN = 988;
	public static final int SCROLL_MARGIN = 100;
	public static final int PICK_IMAGE = 56722;

	public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 0x3E9;
	public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE_OPEN = 0x3EB;
	public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE_SAVE = 0x3EA;

}
