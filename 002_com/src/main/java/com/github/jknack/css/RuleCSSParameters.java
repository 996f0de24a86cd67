/*
 * Turns a rule's or keyframe's declarations into typed fields for the renderer. declare() takes
 * one property with its expression terms, picks out the number terms and the first term's text,
 * and switches on the lower-cased property name. Shorthands set several fields at once through
 * box, color, url and backgroundPosition. Comma lists for font-family and animation are cut by
 * split, each animation item is read term by term in animation(), and each transform function is
 * mapped by transform(). A later declaration overwrites earlier fields, copy() gives an instance
 * whose two lists change apart from the original, and toString prints only what was set.
 */
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;
import com.github.jknack.css.types.CSSFontStyleEnumType;
import com.github.jknack.css.types.CSSFontWeightEnumType;
import com.github.jknack.css.types.CSSTransformEnumType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The declarations of a rule or keyframe that the renderer reads, typed. A null field was not
 * declared.
 */
public class RuleCSSParameters implements Cloneable {
  /**
   * Compared with the lower-cased text of each font-family item; the first item found here becomes
   * genericFontFamily.
   */
  private static final List<String> GENERIC_FAMILIES =
      Arrays.asList("serif", "sans-serif", "monospace", "cursive", "fantasy");

  /**
   * Words of an animation shorthand that are never taken as the animation name; nothing else is
   * stored for them.
   */
  private static final List<String> ANIMATION_KEYWORDS = Arrays.asList("normal", "reverse",
      "alternate", "alternate-reverse", "forwards", "backwards", "both", "running", "paused");

  /**
   * Each NumberExpression field holds the first number term of its declaration with its unit as
   * written, so "width: 50px" keeps 50 with Unit.PX.
   */
  public NumberExpression width;
  public NumberExpression height;
  public NumberExpression top;
  public NumberExpression bottom;
  public NumberExpression left;
  public NumberExpression right;
  public NumberExpression marginTop;
  public NumberExpression marginBottom;
  public NumberExpression marginLeft;
  public NumberExpression marginRight;
  public NumberExpression paddingTop;
  public NumberExpression paddingBottom;
  public NumberExpression paddingLeft;
  public NumberExpression paddingRight;
  public NumberExpression borderWidth;
  public NumberExpression borderRadius;
  /**
   * Color fields hold the first term that CSSColorParam.of accepts, or null when no term is a
   * color.
   */
  public CSSColorParam borderColor;
  public CSSColorParam backgroundColor;
  public CSSColorParam color;
  /**
   * Image fields hold the single argument text of a url(...) term, for example images/sprite.png
   * from url(images/sprite.png).
   */
  public CSSUrlParam backgroundImage;
  public CSSUrlParam webkitMaskImage;
  public NumberExpression backgroundPositionX;
  public NumberExpression backgroundPositionY;
  public NumberExpression opacity;
  /**
   * The first family of the list, its words joined by single spaces; genericFontFamily is set to
   * "sans-serif" by any font-family declaration that lists no generic family.
   */
  public String fontFamily;
  public String genericFontFamily;
  public NumberExpression fontSize;
  public CSSKeywordParam<CSSFontStyleEnumType> fontStyle;
  public CSSKeywordParam<CSSFontWeightEnumType> fontWeight;
  public String fontVariant;
  /**
   * Keeps the keyword text as written; its case is not changed.
   */
  public CSSKeywordParam<String> textAlign;
  public String cssFloat;
  /**
   * Start as empty lists rather than null; a new animation or transform declaration replaces the
   * whole list instead of appending to it.
   */
  public List<CSSAnimationParam> animations = new ArrayList<CSSAnimationParam>();
  public List<CSSTransformParam> transforms = new ArrayList<CSSTransformParam>();

  /**
   * Sets the fields of one declaration; a property that the renderer doesn't read is left out.
   */
  void declare(final String property, final List<Expression> value) {
    // Only number terms are kept, in order, so any keyword before the first number is skipped when
    // longhands read it.
    List<NumberExpression> numbers = numbers(value);
    // Null when the value has no number, so a longhand such as "width: auto" sets its field back
    // to null.
    NumberExpression first = numbers.isEmpty() ? null : numbers.get(0);
    String keyword = value.isEmpty() ? "" : value.get(0).text();
    // Locale.ROOT keeps lower-casing independent of the default locale; a property that matches no
    // case reaches default and changes nothing.
    switch (property.toLowerCase(Locale.ROOT)) {
      case "width": width = first; break;
      case "height": height = first; break;
      case "top": top = first; break;
      case "bottom": bottom = first; break;
      case "left": left = first; break;
      case "right": right = first; break;
      case "margin-top": marginTop = first; break;
      case "margin-bottom": marginBottom = first; break;
      case "margin-left": marginLeft = first; break;
      case "margin-right": marginRight = first; break;
      // box expands one to four numbers: "margin: 1px 2px" gives top 1px, right 2px, bottom 1px,
      // left 2px.
      case "margin":
        NumberExpression[] margin = box(numbers);
        marginTop = margin[0];
        marginRight = margin[1];
        marginBottom = margin[2];
        marginLeft = margin[3];
        break;
      case "padding-top": paddingTop = first; break;
      case "padding-bottom": paddingBottom = first; break;
      case "padding-left": paddingLeft = first; break;
      case "padding-right": paddingRight = first; break;
      case "padding":
        NumberExpression[] padding = box(numbers);
        paddingTop = padding[0];
        paddingRight = padding[1];
        paddingBottom = padding[2];
        paddingLeft = padding[3];
        break;
      case "border-width": borderWidth = first; break;
      case "border-radius": borderRadius = first; break;
      // Only the first color term is used; any later color in the value is ignored.
      case "border-color": borderColor = color(value); break;
      // For "border: 2px solid #ffffff" the width is 2px and the color is the first term color()
      // accepts; the style word is not stored.
      case "border":
        borderWidth = first;
        borderColor = color(value);
        break;
      case "color": color = color(value); break;
      case "background-color": backgroundColor = color(value); break;
      case "background-image": backgroundImage = url(value); break;
      case "-webkit-mask-image": webkitMaskImage = url(value); break;
      // The shorthand sets image and color even when absent, clearing them to null, while the
      // position keeps its earlier values unless the value has numbers.
      case "background":
        backgroundImage = url(value);
        backgroundColor = color(value);
        backgroundPosition(numbers);
        break;
      // First number is x and second is y; a coordinate without a number keeps its earlier value.
      case "background-position": backgroundPosition(numbers); break;
      case "background-position-x": backgroundPositionX = first; break;
      case "background-position-y": backgroundPositionY = first; break;
      case "opacity": opacity = first; break;
      case "font-family": fontFamily(value); break;
      case "font-size": fontSize = first; break;
      // Matched case-insensitively; any other keyword, including none, gives NORMAL.
      case "font-style":
        fontStyle = new CSSKeywordParam<CSSFontStyleEnumType>(
            keyword.equalsIgnoreCase("italic") ? CSSFontStyleEnumType.ITALIC
                : keyword.equalsIgnoreCase("oblique") ? CSSFontStyleEnumType.OBLIQUE
                    : CSSFontStyleEnumType.NORMAL);
        break;
      // Enum names are compared case-insensitively with the keyword; a numeric weight such as 700
      // matches none and stays NORMAL.
      case "font-weight":
        CSSFontWeightEnumType weight = CSSFontWeightEnumType.NORMAL;
        for (CSSFontWeightEnumType candidate : CSSFontWeightEnumType.values()) {
          if (candidate.name().equalsIgnoreCase(keyword)) {
            weight = candidate;
          }
        }
        fontWeight = new CSSKeywordParam<CSSFontWeightEnumType>(weight);
        break;
      // font-variant and float keep the raw first-term text and are not checked against known
      // keywords.
      case "font-variant": fontVariant = keyword; break;
      case "text-align": textAlign = new CSSKeywordParam<String>(keyword); break;
      case "float": cssFloat = keyword; break;
      // One CSSAnimationParam per comma-separated item, so "fade 1s, grow 2s" gives a list of two.
      case "animation":
      case "-webkit-animation":
        animations = new ArrayList<CSSAnimationParam>();
        for (List<Expression> item : split(value)) {
          animations.add(animation(item));
        }
        break;
      // Each term is read as one transform function; terms that transform() can't map are dropped,
      // so "rotate(45deg) matrix(...)" keeps only the rotation.
      case "transform":
      case "-webkit-transform":
        transforms = new ArrayList<CSSTransformParam>();
        for (Expression function : value) {
          CSSTransformParam transform = transform(function);
          if (transform != null) {
            transforms.add(transform);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * clone() copies every field reference; the two lists are re-created so adding to or removing
   * from a copy's list leaves this object's list alone, though the param objects inside stay
   * shared.
   */
  public RuleCSSParameters copy() {
    try {
      RuleCSSParameters copy = (RuleCSSParameters) clone();
      copy.animations = new ArrayList<CSSAnimationParam>(animations);
      copy.transforms = new ArrayList<CSSTransformParam>(transforms);
      return copy;
    } catch (CloneNotSupportedException e) {
      // Can't be reached because the class implements Cloneable; wrapped so callers need no
      // checked exception.
      throw new IllegalStateException(e);
    }
  }

  /**
   * The declared fields, one a line, each after the indent.
   */
  public String toString(final String indent) {
    // Skips null fields and empty lists, so an instance with nothing declared prints an empty
    // string; lists print through their own toString.
    StringBuilder buffer = new StringBuilder();
    // getFields returns only public fields, so the private static lists are never printed; the
    // reflection API promises no particular order for them.
    for (Field field : RuleCSSParameters.class.getFields()) {
      try {
        Object value = field.get(this);
        if (value != null && !(value instanceof List && ((List<?>) value).isEmpty())) {
          buffer.append(indent).append(field.getName()).append(": ").append(value).append('\n');
        }
      } catch (IllegalAccessException e) {
        // Public fields of this public class are readable through reflection, so this is wrapped
        // rather than declared.
        throw new IllegalStateException(e);
      }
    }
    return buffer.toString();
  }

  /**
   * Shared by declare, animation and transform; the result is a new list, so callers may keep it.
   */
  static List<NumberExpression> numbers(final List<Expression> value) {
    List<NumberExpression> numbers = new ArrayList<NumberExpression>();
    for (Expression term : value) {
      if (term instanceof NumberExpression) {
        numbers.add((NumberExpression) term);
      }
    }
    return numbers;
  }

  /** The top, right, bottom and left of a 1 to 4 value shorthand. */
  private static NumberExpression[] box(final List<NumberExpression> n) {
    // No numbers gives four nulls, so the shorthand clears all four sides.
    if (n.isEmpty()) {
      return new NumberExpression[4];
    }
    NumberExpression top = n.get(0);
    // Missing sides follow CSS: right and bottom copy top, left copies right; "padding: 1px 2px
    // 3px" gives 1, 2, 3, 2, and a fifth number is ignored.
    NumberExpression right = n.size() > 1 ? n.get(1) : top;
    NumberExpression bottom = n.size() > 2 ? n.get(2) : top;
    NumberExpression left = n.size() > 3 ? n.get(3) : right;
    return new NumberExpression[] {top, right, bottom, left };
  }

  /**
   * Returns the first term CSSColorParam.of turns into a color, or null when no term does.
   */
  private static CSSColorParam color(final List<Expression> value) {
    for (Expression term : value) {
      CSSColorParam color = CSSColorParam.of(term);
      if (color != null) {
        return color;
      }
    }
    return null;
  }

  private static CSSUrlParam url(final List<Expression> value) {
    for (Expression term : value) {
      // Only a url function with exactly one argument counts; url(a, b) or a bare url word is
      // skipped and may leave the result null.
      if (term.text().equalsIgnoreCase("url") && term.arguments().size() == 1) {
        return new CSSUrlParam(term.arguments().get(0).text());
      }
    }
    return null;
  }

  /**
   * Sets only the coordinates present, so a single number changes x and leaves y as it was.
   */
  private void backgroundPosition(final List<NumberExpression> numbers) {
    if (numbers.size() > 0) {
      backgroundPositionX = numbers.get(0);
    }
    if (numbers.size() > 1) {
      backgroundPositionY = numbers.get(1);
    }
  }

  /**
   * For "Arial, Serif" fontFamily becomes "Arial" and genericFontFamily "serif"; for "Arial"
   * alone, generic stays "sans-serif".
   */
  private void fontFamily(final List<Expression> value) {
    // Reset first so values from an earlier font-family declaration never survive this one.
    genericFontFamily = "sans-serif";
    fontFamily = null;
    // Stops at the first generic family; items after it are not read.
    for (List<Expression> item : split(value)) {
      StringBuilder family = new StringBuilder();
      for (Expression word : item) {
        // Words of one item are joined with single spaces, so Times New Roman written as three
        // words becomes "Times New Roman".
        family.append(family.length() > 0 ? " " : "").append(word.text());
      }
      // Only the first item is kept, even when it is itself generic, in which case both fields
      // name it.
      if (fontFamily == null) {
        fontFamily = family.toString();
      }
      // The generic name is stored lower-cased, so "Serif" becomes "serif".
      if (GENERIC_FAMILIES.contains(family.toString().toLowerCase(Locale.ROOT))) {
        genericFontFamily = family.toString().toLowerCase(Locale.ROOT);
        break;
      }
    }
  }

  /**
   * For "fade 1s steps(2) infinite" the name is fade, the duration 1.0s, the timing STEPS with 2
   * steps and the iteration count -1. Terms are tried in order against each branch below, and the
   * first branch that fits wins.
   */
  private static CSSAnimationParam animation(final List<Expression> item) {
    CSSAnimationParam animation = new CSSAnimationParam();
    for (Expression term : item) {
      String text = term.text().toLowerCase(Locale.ROOT);
      // Number terms among the term's arguments, as in the 2 of steps(2).
      List<NumberExpression> arguments = numbers(term.arguments());
      CSSAnimationTimingFunctionEnumType timing = timingFunction(text);
      if (term instanceof NumberExpression) {
        NumberExpression number = (NumberExpression) term;
        // Only s and ms count as times; a number in any other unit, or none, becomes the iteration
        // count, as the 1 in "fade 1s 1".
        if (number.unit() == NumberExpression.Unit.S || number.unit() == NumberExpression.Unit.MS) {
          // Milliseconds are divided by 1000, so 250ms gives 0.25 and the stored text "0.25s";
          // readers see seconds only.
          double seconds = number.number().doubleValue()
              / (number.unit() == NumberExpression.Unit.MS ? 1000 : 1);
          // A new NumberExpression is parsed from the seconds text, so 1s is stored as "1.0s" with
          // Unit.S.
          NumberExpression time = new NumberExpression(seconds + "s");
          // The first time is the duration and any later one the delay, each later time
          // overwriting the delay.
          if (animation.animationDurationNum == null) {
            animation.animationDurationNum = time;
          } else {
            animation.animationDelay = time;
          }
        } else {
          animation.animationIterationCount = number;
        }
      } else if (text.equals("infinite")) {
        // -1 stands for an infinite iteration count.
        animation.animationIterationCount = new NumberExpression("-1");
      } else if (text.equals("steps") && !arguments.isEmpty()) {
        animation.animationTimingFunction = CSSAnimationTimingFunctionEnumType.STEPS;
        animation.animationStepsNum = arguments.get(0);
      } else if (timing != null) {
        animation.animationTimingFunction = timing;
      } else if (animation.animationName == null && !ANIMATION_KEYWORDS.contains(text)) {
        animation.animationName = term.text();
      }
    }
    return animation;
  }

  /**
   * Returns null when the text names no timing function.
   */
  private static CSSAnimationTimingFunctionEnumType timingFunction(final String text) {
    for (CSSAnimationTimingFunctionEnumType function : CSSAnimationTimingFunctionEnumType.values()) {
      // Underscores become hyphens before a case-insensitive compare, so EASE_IN matches "ease-in"
      // and "EASE-IN".
      if (function.name().replace('_', '-').equalsIgnoreCase(text)) {
        return function;
      }
    }
    return null;
  }

  private static CSSTransformParam transform(final Expression function) {
    // Only number arguments count, so a function without any numeric argument yields null and is
    // dropped by declare.
    List<NumberExpression> args = numbers(function.arguments());
    if (args.isEmpty()) {
      return null;
    }
    CSSTransformParam transform = new CSSTransformParam();
    NumberExpression second = args.size() > 1 ? args.get(1) : null;
    // The name is lower-cased, so translateX, scaleY and the like match their lower-case cases.
    switch (function.text().toLowerCase(Locale.ROOT)) {
      case "translate":
        transform.transformType = CSSTransformEnumType.TRANSLATE;
        transform.translateX = args.get(0);
        // With one argument the second value stays null.
        transform.translateY = second;
        break;
      case "translatex":
        transform.transformType = CSSTransformEnumType.TRANSLATE_X;
        transform.translateX = args.get(0);
        break;
      case "translatey":
        transform.transformType = CSSTransformEnumType.TRANSLATE_Y;
        transform.translateY = args.get(0);
        break;
      case "translate3d":
        transform.transformType = CSSTransformEnumType.TRANSLATE_3D;
        transform.translate3dX = args.get(0);
        // Only the first two arguments are stored; a third one is ignored.
        transform.translate3dY = second;
        break;
      case "scale":
        transform.transformType = CSSTransformEnumType.SCALE;
        transform.scaleX = args.get(0);
        // One argument scales both axes: scale(2) gives x 2 and y 2.
        transform.scaleY = second != null ? second : args.get(0);
        break;
      case "scalex":
        transform.transformType = CSSTransformEnumType.SCALE_X;
        transform.scaleX = args.get(0);
        break;
      case "scaley":
        transform.transformType = CSSTransformEnumType.SCALE_Y;
        transform.scaleY = args.get(0);
        break;
      case "rotate":
        transform.transformType = CSSTransformEnumType.ROTATE;
        transform.rotate = args.get(0);
        break;
      // Only the type is recorded; skew angles are not stored.
      case "skew":
        transform.transformType = CSSTransformEnumType.SKEW;
        break;
      // Any other function name yields null and is dropped.
      default:
        return null;
    }
    return transform;
  }

  /** The items of a comma separated list. */
  private static List<List<Expression>> split(final List<Expression> value) {
    // "a, b" gives [[a], [b]]; comma terms separate items and are not kept.
    List<List<Expression>> items = new ArrayList<List<Expression>>();
    List<Expression> item = new ArrayList<Expression>();
    for (Expression term : value) {
      // A comma is recognised by its term text being exactly ",".
      if (term.text().equals(",")) {
        items.add(item);
        item = new ArrayList<Expression>();
      } else {
        item.add(term);
      }
    }
    // The last item is added after the loop, so the result always holds at least one item; an
    // empty value or a trailing comma gives an empty item.
    items.add(item);
    return items;
  }
}
