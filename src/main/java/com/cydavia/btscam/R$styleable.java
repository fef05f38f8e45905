package com.cydavia.btscam;

/** Flat version of the R class with only resource identifiers. */
public final class R$styleable {
  /**
   * Attribute resource ids for EqualizerView; array order fixes each styleable index.
   */
  public static final int[] EqualizerView = {0x7f02002d, 0x7f020092};
}
