/*
 * Reads a colour term into red, green and blue numbers: a #hex literal is unpacked through Hex,
 * and an rgb or rgba function takes its first three numeric arguments. of returns null for any
 * other term or a malformed value.
 */
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;

import java.util.List;

/**
 * A colour from rgb(), rgba() or #hex: R, G and B are always set, colorHex only for #hex.
 */
public class CSSColorParam {
  public NumberExpression colorR;

  public NumberExpression colorG;

  public NumberExpression colorB;

  public Hex colorHex;

  public static class Hex {
    /**
     * Packed as 0xRRGGBB; each channel is shifted down and masked to 0 to 255.
     */
    private final int rgb;

    Hex(final int rgb) {
      this.rgb = rgb;
    }

    public int red() {
      return (rgb >> 16) & 0xff;
    }

    public int green() {
      return (rgb >> 8) & 0xff;
    }

    public int blue() {
      return rgb & 0xff;
    }
  }

  /**
   * The colour of a term, or null when the term is not an rgb(), rgba() or #hex colour.
   */
  static CSSColorParam of(final Expression term) {
    String text = term.text();
    CSSColorParam color = new CSSColorParam();
    if (text.startsWith("#")) {
      String hex = text.substring(1);
      // Three digits double each one, so #f80 becomes ff8800: red 255, green 136, blue 0.
      if (hex.length() == 3) {
        hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2)
            + hex.charAt(2);
      }
      // Any length other than six digits after expansion, such as eight digits with alpha, gives
      // null.
      if (!hex.matches("[0-9a-fA-F]{6}")) {
        return null;
      }
      color.colorHex = new Hex(Integer.parseInt(hex, 16));
      color.colorR = new NumberExpression(String.valueOf(color.colorHex.red()));
      color.colorG = new NumberExpression(String.valueOf(color.colorHex.green()));
      color.colorB = new NumberExpression(String.valueOf(color.colorHex.blue()));
      return color;
    }
    if (text.equalsIgnoreCase("rgb") || text.equalsIgnoreCase("rgba")) {
      List<NumberExpression> channels = RuleCSSParameters.numbers(term.arguments());
      // Alpha is not kept; fewer than three numbers gives null.
      if (channels.size() < 3) {
        return null;
      }
      color.colorR = channels.get(0);
      color.colorG = channels.get(1);
      color.colorB = channels.get(2);
      return color;
    }
    return null;
  }

  @Override
  public String toString() {
    return "rgb(" + colorR + "," + colorG + "," + colorB + ")";
  }
}
