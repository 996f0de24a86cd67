package com.github.jknack.css;

import java.util.ArrayList;

/**
 * An @keyframes block: its name and its keyframes in ascending percentage order.
 */
public class KeyframeBlock {
  public String name;

  public ArrayList<Keyframe> keyframes = new ArrayList<Keyframe>();

  public KeyframeBlock(final String name) {
    this.name = name;
  }
}
