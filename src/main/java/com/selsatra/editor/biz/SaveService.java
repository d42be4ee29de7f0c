/*
 * Declares an empty class with no members or behaviour.
 */
package com.selsatra.editor.biz;

public class SaveService
{
}
