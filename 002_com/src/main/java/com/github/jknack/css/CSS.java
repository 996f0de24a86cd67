/*
 * Turns style sheet text into a StyleSheet of rules and keyframe blocks by running an ANTLR lexer
 * and parser and walking the tree with a listener. The walk is stateful: each block's declarations
 * go into one map that is reset on entering the block, then used by the rule set or keyframe block
 * that exits next. Selector groups become chains of simple selectors, and values become Expression
 * terms with nested function arguments. Any syntax error stops the parse with an exception.
 */
package com.github.jknack.css;

import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.internal.CssBaseListener;
import com.github.jknack.css.internal.CssLexer;
import com.github.jknack.css.internal.CssParser;
import com.github.jknack.css.selector.AbstractSelector;
import com.github.jknack.css.selector.ChildCombinator;
import com.github.jknack.css.selector.ClassSelector;
import com.github.jknack.css.selector.IdSelector;
import com.github.jknack.css.selector.NotSelector;
import com.github.jknack.css.selector.TypeSelector;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a style sheet into its rule sets and @keyframes blocks.
 */
public class CSS {
  /** Prints each rule and keyframe as it is built. */
  public static boolean debug = false;

  /**
   * @throws IllegalArgumentException when the text is not CSS.
   */
  public StyleSheet parse(final String text) {
    // Replacing the default listeners makes the first lexer or parser error throw, with its line
    // and column, instead of being printed and recovered from.
    BaseErrorListener errors = new BaseErrorListener() {
      @Override
      public void syntaxError(final Recognizer<?, ?> recognizer, final Object symbol,
          final int line, final int column, final String msg, final RecognitionException e) {
        throw new IllegalArgumentException("CSS " + line + ":" + column + " " + msg);
      }
    };
    CssLexer lexer = new CssLexer(CharStreams.fromString(text));
    lexer.removeErrorListeners();
    lexer.addErrorListener(errors);
    CssParser parser = new CssParser(new CommonTokenStream(lexer));
    parser.removeErrorListeners();
    parser.addErrorListener(errors);
    Builder builder = new Builder();
    ParseTreeWalker.DEFAULT.walk(builder, parser.styleSheet());
    return builder.styleSheet;
  }

  /** Builds the style sheet while the parse tree is walked. */
  private static class Builder extends CssBaseListener {
    private final StyleSheet styleSheet = new StyleSheet();

    /**
     * The current block's declarations in source order; a property declared twice keeps its first
     * position but takes its last value.
     */
    private Map<String, List<Expression>> declarations;

    private KeyframeBlock keyframeBlock;

    @Override
    public void enterBlock(final CssParser.BlockContext ctx) {
      declarations = new LinkedHashMap<String, List<Expression>>();
    }

    @Override
    public void exitDeclaration(final CssParser.DeclarationContext ctx) {
      declarations.put(ctx.IDENT().getText(), terms(ctx.expression()));
    }

    @Override
    public void exitRuleSet(final CssParser.RuleSetContext ctx) {
      // Selectors come from the group, parameters from the declarations gathered in this rule's
      // block.
      Rule rule = new Rule(selectors(ctx.selectorGroup()), parameters(declarations));
      if (debug) {
        System.out.println(rule.first().name() + "\n" + rule.cssParameters.toString("  "));
      }
      styleSheet.getRules().add(rule);
    }

    @Override
    public void enterKeyframesDecl(final CssParser.KeyframesDeclContext ctx) {
      keyframeBlock = new KeyframeBlock(ctx.IDENT().getText());
    }

    @Override
    public void exitKeyframeblock(final CssParser.KeyframeblockContext ctx) {
      // A block list such as 0%, 50% yields one keyframe per offset, each with a copy of the same
      // declarations and its own parameters.
      for (ParseTree offset : ctx.children) {
        if (offset instanceof CssParser.NumberContext || offset instanceof CssParser.IdExprContext) {
          String text = offset.getText().toLowerCase();
          Keyframe keyframe = new Keyframe();
          // from is 0 and to is 100; other offsets go through NumberExpression and are truncated
          // to an int.
          keyframe.percentage = text.equals("from") ? 0 : text.equals("to") ? 100
              : new NumberExpression(text).number().intValue();
          keyframe.properties.putAll(declarations);
          keyframe.cssParameters = parameters(declarations);
          if (debug) {
            System.out.println(keyframe.percentage + "%\n" + keyframe.cssParameters.toString("  "));
          }
          keyframeBlock.keyframes.add(keyframe);
        }
      }
    }

    @Override
    public void exitKeyframesDecl(final CssParser.KeyframesDeclContext ctx) {
      // Offsets are sorted ascending; the sort is stable, so equal offsets keep their source
      // order.
      Collections.sort(keyframeBlock.keyframes, new Comparator<Keyframe>() {
        @Override
        public int compare(final Keyframe a, final Keyframe b) {
          return Integer.compare(a.percentage, b.percentage);
        }
      });
      styleSheet.getKeyframeBlocks().add(keyframeBlock);
    }

    private static RuleCSSParameters parameters(final Map<String, List<Expression>> declarations) {
      RuleCSSParameters parameters = new RuleCSSParameters();
      for (Map.Entry<String, List<Expression>> declaration : declarations.entrySet()) {
        parameters.declare(declaration.getKey(), declaration.getValue());
      }
      return parameters;
    }

    /** The terms of a value, with "," and "/" kept as terms. */
    private static List<Expression> terms(final CssParser.ExpressionContext ctx) {
      List<Expression> terms = new ArrayList<Expression>();
      // A declaration without a value gets an empty term list.
      if (ctx == null) {
        return terms;
      }
      // Terminal children are the separators; every other child is taken as a function expression
      // term.
      for (ParseTree child : ctx.children) {
        if (child instanceof TerminalNode) {
          terms.add(new Expression(child.getText()));
          continue;
        }
        CssParser.FunctionExprContext term = (CssParser.FunctionExprContext) child;
        String text = term.getText();
        if (term.numberExpr() != null) {
          terms.add(new NumberExpression(text));
        } else if (term.stringExpr() != null) {
          // Drops the first and last characters, the quotes, so "bold" becomes bold.
          terms.add(new Expression(text.substring(1, text.length() - 1)));
        } else if (term.urlExpr() != null) {
          // Strips url( and the closing parenthesis, trims, then strips one leading and one
          // trailing quote: url( 'a.png' ) becomes a.png, kept as the only argument of a url term.
          String url = text.substring(4, text.length() - 1).trim().replaceAll("^[\"']|[\"']$", "");
          List<Expression> address = new ArrayList<Expression>();
          address.add(new Expression(url));
          terms.add(new Expression("url", address));
        } else if (term.function() != null) {
          // The FUNCTION token includes the opening parenthesis, so rgba( becomes rgba; its
          // arguments are parsed recursively.
          String name = term.function().FUNCTION().getText();
          terms.add(new Expression(name.substring(0, name.length() - 1),
              terms(term.function().expression())));
        } else {
          terms.add(new Expression(text));
        }
      }
      return terms;
    }

    /** One selector for each of the group's comma separated selectors. */
    private static List<Selector> selectors(final CssParser.SelectorGroupContext ctx) {
      List<Selector> selectors = new ArrayList<Selector>();
      AbstractSelector selector = null;
      ParserRuleContext previous = null;
      String combinator = null;
      // Children are compounds, combinators, or the commas that end one selector and start the
      // next.
      for (ParseTree child : ctx.children) {
        if (child instanceof CssParser.TypeSelectorContext) {
          CssParser.TypeSelectorContext compound = (CssParser.TypeSelectorContext) child;
          if (selector == null) {
            selector = compound(compound);
          } else if (">".equals(combinator)) {
            // a > b wraps the whole chain built so far as the parent of b.
            selector = new ChildCombinator(selector, compound(compound));
          } else {
            // With no explicit combinator, a gap in the source between two compounds means a
            // descendant, so ul li becomes ul, a space TypeSelector, then li, while touching
            // compounds are simply chained.
            boolean spaced = previous.getStop().getStopIndex() + 1 < compound.getStart().getStartIndex();
            String separator = combinator != null ? combinator : spaced ? " " : "";
            if (!separator.isEmpty()) {
              selector.last().next(new TypeSelector(separator));
            }
            selector.last().next(compound(compound));
          }
          previous = compound;
          combinator = null;
        } else if (child instanceof CssParser.CombinatorContext) {
          combinator = child.getText();
        } else {
          selectors.add(selector);
          selector = null;
        }
      }
      // The last selector has no trailing comma, so it is added here.
      selectors.add(selector);
      return selectors;
    }

    /** A compound selector such as "p.title" as a chain of simple selectors. */
    private static AbstractSelector compound(final CssParser.TypeSelectorContext ctx) {
      AbstractSelector head = null;
      for (ParseTree child : ctx.children) {
        AbstractSelector simple;
        if (child instanceof CssParser.IdSelectorContext) {
          simple = new IdSelector(child.getText());
        } else if (child instanceof CssParser.ClassSelectorContext) {
          simple = new ClassSelector(child.getText());
        } else if (child instanceof CssParser.NegationContext) {
          // :not() recurses into its inner compound and wraps the resulting chain.
          simple = new NotSelector(compound(((CssParser.NegationContext) child).notSelector().typeSelector()));
        } else {
          // Any other child, such as an element name, becomes a TypeSelector with its text.
          simple = new TypeSelector(child.getText());
        }
        if (head == null) {
          head = simple;
        } else {
          head.last().next(simple);
        }
      }
      return head;
    }
  }
}
