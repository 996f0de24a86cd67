package com.github.jknack.css;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One keyframe: its offset from 0 to 100, its declarations as written and as parameters.
 */
public class Keyframe {
  public int percentage;

  public RuleCSSParameters cssParameters = new RuleCSSParameters();

  public Map<String, List<Expression>> properties = new LinkedHashMap<String, List<Expression>>();
}
