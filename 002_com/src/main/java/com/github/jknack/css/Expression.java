package com.github.jknack.css;

import java.util.ArrayList;
import java.util.List;

/**
 * One term of a declaration's value: a keyword, string, URL, colour, number or function, or the
 * separator "," or "/". A string is kept without its quotes and a URL bare.
 */
public class Expression {
  private final String text;

  private final List<Expression> arguments;

  public Expression(final String text) {
    this(text, new ArrayList<Expression>());
  }

  public Expression(final String text, final List<Expression> arguments) {
    this.text = text;
    this.arguments = arguments;
  }

  /**
   * The term as written; a function's name.
   */
  public String text() {
    return text;
  }

  /**
   * A function's arguments, separators included; empty for other terms.
   */
  public List<Expression> arguments() {
    return arguments;
  }

  @Override
  public String toString() {
    return arguments.isEmpty() ? text : text + "(" + arguments + ")";
  }
}
