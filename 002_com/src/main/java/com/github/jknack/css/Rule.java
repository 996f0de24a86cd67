/*
 * Pairs a rule's selector list with its parsed declarations; first() returns the leading selector
 * and throws when the list is empty.
 */
package com.github.jknack.css;

import java.util.List;

/**
 * A rule set: its selectors and its declarations.
 */
public class Rule {
  private final List<Selector> selectors;

  public final RuleCSSParameters cssParameters;

  public Rule(final List<Selector> selectors, final RuleCSSParameters cssParameters) {
    this.selectors = selectors;
    this.cssParameters = cssParameters;
  }

  public Selector first() {
    return selectors.get(0);
  }
}
