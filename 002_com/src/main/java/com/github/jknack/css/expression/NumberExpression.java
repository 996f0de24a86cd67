/*
 * Parses a CSS number term into a Double and a Unit; an unrecognised suffix becomes Unit.OTHER.
 */
package com.github.jknack.css.expression;

import com.github.jknack.css.Expression;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A signed number with an optional unit: "-400px", "50%", "0.75", "1.5s".
 */
public class NumberExpression extends Expression {
  public enum Unit {
    NONE(""), PX("px"), PERCENTAGE("%"), EM("em"), PT("pt"), S("s"), MS("ms"), DEG("deg"), OTHER(null);

    private final String suffix;

    Unit(final String suffix) {
      this.suffix = suffix;
    }

    static Unit of(final String suffix) {
      for (Unit unit : values()) {
        if (suffix.equalsIgnoreCase(unit.suffix)) {
          return unit;
        }
      }
      return OTHER;
    }
  }

  /**
   * Group 1 is the signed number with optional decimals and exponent, group 2 the rest after
   * trimming: "-400px" gives -400.0 and PX, "1.5s" gives 1.5 and S; text not starting with a
   * number throws.
   */
  private static final Pattern NUMBER =
      Pattern.compile("([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][+-]?\\d+)?)(.*)");

  private final Number number;

  private final Unit unit;

  public NumberExpression(final String text) {
    super(text);
    Matcher matcher = NUMBER.matcher(text.trim());
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Not a number: " + text);
    }
    this.number = Double.valueOf(matcher.group(1));
    this.unit = Unit.of(matcher.group(2));
  }

  public Number number() {
    return number;
  }

  public Unit unit() {
    return unit;
  }
}
