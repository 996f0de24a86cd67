package com.github.jknack.css;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The rule sets and @keyframes blocks of a style sheet, in document order.
 */
public class StyleSheet {
  private final Deque<Rule> rules = new ArrayDeque<Rule>();

  private final Deque<KeyframeBlock> keyframeBlocks = new ArrayDeque<KeyframeBlock>();

  public Deque<Rule> getRules() {
    return rules;
  }

  public Deque<KeyframeBlock> getKeyframeBlocks() {
    return keyframeBlocks;
  }
}
