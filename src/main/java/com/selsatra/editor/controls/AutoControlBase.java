/*
 * Text-control base that reports a null type id; ControlBase.getBounds measures its text glyph by
 * glyph.
 */
package com.selsatra.editor.controls;

import android.app.Activity;

public abstract class AutoControlBase extends TextControlBase {
  public AutoControlBase (Activity context){
    super(context);

  }


  @Override
  public Byte getTypeId() {
    return null;
  }
}
