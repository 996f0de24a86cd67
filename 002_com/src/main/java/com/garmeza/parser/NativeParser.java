/*
 * Turns an HTML page and its CSS into the native render's window settings, view elements and
 * keyframe animations. Jsoup parses the markup, the text of each style block goes through the
 * jknack CSS parser into the styleSheet field, and ParseHtmlCSSPost then matches the body tag and
 * each div's id against the first selector names of the sheet's rules. Matching body rules set the
 * render's window parameters, and matching divs become CssElement objects in the render's element
 * list, with nested divs and p tags attached to their parent element. Animation names on a rule
 * are resolved against the sheet's keyframe blocks. The doc, styleSheet and render fields are
 * filled by parse or parseReference, and getStuff reads doc and styleSheet to export background
 * URLs and paragraph text as JSON, so a parse must run first.
 */
package com.garmeza.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.github.jknack.css.CSS;
import com.github.jknack.css.CSSAnimationParam;
import com.github.jknack.css.Expression;
import com.github.jknack.css.Keyframe;
import com.github.jknack.css.KeyframeBlock;
import com.github.jknack.css.Rule;
import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.StyleSheet;
import com.github.jknack.css.expression.NumberExpression;
import com.github.jknack.css.types.CSSAnimationTimingFunctionEnumType;
import com.garmeza.GarmezaManager;
import com.garmeza.render.AnimationSetting;
import com.garmeza.render.AnimationView;
import com.garmeza.render.AnimationViewSet;
import com.garmeza.render.NativeRender;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class NativeParser {

    static final String TAG = "Native Parser";
    static final String BODY_ELEMENT = "body";

    private static final String DIV_ELEMENT = "div";

    /**
     * Markup from the last parse call; ParseHtmlCSSPost and getStuff select body and div tags from
     * it, so it must be set before either runs.
     */
    private Document doc     = null;
    /**
     * Document built from the separate CSS string in parse; only its style elements are read.
     */
    private Document cssDoc = null;

    /**
     * Result of the last style block parsed; each block overwrites it and it is not reset between
     * parses, so a page with no style block keeps the previous sheet.
     */
    private StyleSheet styleSheet = null;

    /**
     * Count of every div tag in doc, whether or not a rule matches it; creatCssElementFrom stops
     * once the render's element list reaches this size.
     */
    private int totalDivs;

    // The div tags already turned into css elements by the current updateCssDivSections pass.
    private final Set<Element> convertedDivs = new HashSet<Element>();

    /**
     * Stays null until getStuff creates it, and creatCssElementFrom fills it only when there is no
     * render.
     */
    private List<CssElement>  cssElementList = null;

    /**
     * Receives window parameters, the body animation and div elements; refreshed at the start of
     * parse and parseReference but not by getStuff.
     */
    private NativeRender render;

    private NativeRenderManager nativeRenderManager;

    /**
     * The manager is kept only for getNativeRenderManager; parsing looks the render up through
     * GarmezaManager's instance instead.
     */
    public NativeParser(NativeRenderManager nrm)  {
        nativeRenderManager = nrm;
        totalDivs = 0;
    }

    public NativeRenderManager getNativeRenderManager() {
        return nativeRenderManager;
    }

    /**
     * Entry for a page whose CSS sits in its own style tags; if GarmezaManager yields no render,
     * ParseHtmlCSSPost logs an error and builds nothing.
     */
    public void parseReference(String htmlStr) {
        DebugLog("NativeParser: parseReference: ");

        // Fetch the current render before parsing.
        render = GarmezaManager.getInstance().getNativeRenderManager().getNativeRender();

        parseHtmlContainingCSS(htmlStr);
    }



    /**
     * Logs the keyframes of every block named by one of the rule's animations, at debug level 2 or
     * above; it builds nothing and uses the same name matching as
     * parseAnimationsFromCSSParamToAnimView.
     */
    public void printAnimInfo(Rule rule, StyleSheet styleSheet) {
        for (int animIndex = 0; animIndex < rule.cssParameters.animations.size(); animIndex++) {
            CSSAnimationParam animation = rule.cssParameters.animations.get(animIndex);

            Deque<KeyframeBlock> keyframeblocks = styleSheet.getKeyframeBlocks();
            for (KeyframeBlock kfblock : keyframeblocks) {

                // Names are compared case-insensitively with the animation name's string form, and
                // every matching block is printed.
                if (kfblock.name.equalsIgnoreCase(animation.animationName.toString())) {

                    DebugLog1("\t keyframeblock: %s", kfblock.name);

                    ArrayList<Keyframe> keyframes = kfblock.keyframes;
                    for (Keyframe kf : keyframes) {
                        DebugLog1("\t\t %d%%", kf.percentage);

                        for (Map.Entry<String, List<Expression>> entry : kf.properties.entrySet()) {
                            String key = entry.getKey();
                            List<Expression> value = entry.getValue();
                            DebugLog1("\t\t %s : %s", key, value.toString());
                        }
                    }
                }
            }
        }

    }

    /**
     * Expands a steps(N) animation into N+1 keyframes spread evenly from the first to the last
     * entry of the list, ignoring entries in between and doing no sorting. Index 0 and index N
     * reuse those two keyframe objects, and each index i between them gets a new keyframe at
     * fraction i/N; with N = 4 the percentages are the begin's own, 25, 50, 75 and the end's own.
     * N = 0 yields only the begin keyframe, N = 1 yields begin and end. Only background X,
     * background Y and opacity are interpolated, each only when the begin keyframe sets it, and
     * the end keyframe must then set it too.
     */
    private ArrayList<Keyframe> addInterpolatedKeyframes(ArrayList<Keyframe> sortedAnimationKeyframes, CSSAnimationParam animation) {
        ArrayList<Keyframe> unsortedAnimationKeyframes = new ArrayList<Keyframe>();

        // Truncated to an int for the loop bound, while the spacing below uses the float value.
        int endIndex = animation.animationStepsNum.number().intValue();
        Keyframe keyframeBegin = sortedAnimationKeyframes.get(0);
        Keyframe keyframeEnd = sortedAnimationKeyframes.get(sortedAnimationKeyframes.size() - 1);

        DebugLog1("addInterpolatedKeyframes: adding keyframes between %d and %d", keyframeBegin.percentage, keyframeEnd.percentage);

        // The bound is inclusive, so the loop produces endIndex + 1 entries.
        for (int animIndex = 0; animIndex <= endIndex; animIndex++) {
            if (animIndex == 0) {
                // First keyframe does not need to be interpolated, it's just a copy.

                DebugLog1("addInterpolatedKeyframes: adding keyframe: %d (keyframeBegin)", keyframeBegin.percentage);
                // Adds the stylesheet's own keyframe object, so changes made through the returned
                // list reach the keyframe block too.
                unsortedAnimationKeyframes.add(keyframeBegin);

            } else if (animIndex == endIndex) {
                // Last keyframe does not need to be interpolated, it's just a copy.

                DebugLog1("addInterpolatedKeyframes: adding keyframe: %d (keyframeEnd)", keyframeEnd.percentage);

                // Opacity is only logged here; the end keyframe is added unchanged.
                if (keyframeEnd.cssParameters.opacity != null) {
                    DebugLog1("addInterpolatedKeyframes: keyframe: %d opacity: %.2f", keyframeEnd.percentage, keyframeEnd.cssParameters.opacity.number().floatValue());
                }

                unsortedAnimationKeyframes.add(keyframeEnd);

            } else {
                // Interpolated keyframes, need to add in a keyframe that is between the previous and the last.

                // One set of parameters holds every property interpolated below.
                Keyframe keyframe = new Keyframe();
                keyframe.cssParameters = new RuleCSSParameters();

                // Fraction covered by one step, e.g. 0.25 for steps(4).
                float percentagePerKeyframe = 1.0f / animation.animationStepsNum.number().floatValue();
                float currentKeyframePercentage = percentagePerKeyframe * animIndex;

                // Truncated to a whole percent: with steps(3), index 1 gives 0.333 times 100, so
                // 33, and index 2 gives 66.
                keyframe.percentage = (int)(currentKeyframePercentage * 100.0f);
                DebugLog1("addInterpolatedKeyframes: adding keyframe: %d", keyframe.percentage);

                if (keyframeBegin.cssParameters.backgroundPositionX != null) {
                    int positionIncrement = keyframeEnd.cssParameters.backgroundPositionX.number().intValue() -
                            keyframeBegin.cssParameters.backgroundPositionX.number().intValue();
                    // The position is the begin value plus the fraction times the total distance.
                    // For X going from 0 to -400 over 4 steps, index 1 gives (int)(0.25 * -400) =
                    // -100px.
                    int currentPosition = (int)(currentKeyframePercentage * positionIncrement);

                    // The begin offset is added after truncation: from 20 to -380 over 4 steps,
                    // index 1 gives (int)(0.25 * -400) + 20 = -80px.
                    currentPosition += keyframeBegin.cssParameters.backgroundPositionX.number().intValue();

                    // Set Position X.
                    NumberExpression numExpPosition = new NumberExpression(String.valueOf(currentPosition) + "px");
                    keyframe.cssParameters.backgroundPositionX = numExpPosition;

                    DebugLog1("addInterpolatedKeyframes: keyframe: %d backgroundPositionX: %d",
                            keyframe.percentage,
                            keyframe.cssParameters.backgroundPositionX.number().intValue());
                }

                // Same linear formula as X, applied to the vertical position and written back in
                // px.
                if (keyframeBegin.cssParameters.backgroundPositionY != null) {
                    int positionIncrement = keyframeEnd.cssParameters.backgroundPositionY.number().intValue() -
                            keyframeBegin.cssParameters.backgroundPositionY.number().intValue();
                    int currentPosition = (int)(currentKeyframePercentage * positionIncrement);

                    currentPosition += keyframeBegin.cssParameters.backgroundPositionY.number().intValue();

                    // Set Position Y.
                    NumberExpression numExpPosition = new NumberExpression(String.valueOf(currentPosition) + "px");
                    keyframe.cssParameters.backgroundPositionY = numExpPosition;

                    DebugLog1("addInterpolatedKeyframes: keyframe: %d backgroundPositionY: %d",
                            keyframe.percentage,
                            keyframe.cssParameters.backgroundPositionY.number().intValue());
                }

                // Opacity stays a float with no truncation: from 0 to 1 over 4 steps, index 1
                // gives 0 + 0.25 * 1 = 0.25 and index 3 gives 0.75.
                if (keyframeBegin.cssParameters.opacity != null) {
                    float opacityIncrement = keyframeEnd.cssParameters.opacity.number().floatValue() -
                            keyframeBegin.cssParameters.opacity.number().floatValue();
                    float currentOpacity =
                            keyframeBegin.cssParameters.opacity.number().floatValue() +
                                    (currentKeyframePercentage * opacityIncrement);

                    // Set opacity.
                    NumberExpression numExpOpacity = new NumberExpression(String.valueOf(currentOpacity));
                    keyframe.cssParameters.opacity = numExpOpacity;

                    DebugLog1("addInterpolatedKeyframes: keyframe: %d opacity: %.2f",
                            keyframe.percentage,
                            keyframe.cssParameters.opacity.number().floatValue());
                }


                // The new keyframe carries only the interpolated properties; any other property of
                // the begin keyframe is absent from it.
                unsortedAnimationKeyframes.add(keyframe);
            }
        }

        DebugLog1("addInterpolatedKeyframes: total keyframes: %d", unsortedAnimationKeyframes.size());

        return unsortedAnimationKeyframes;
    }

    /**
     * Builds one AnimationViewSet for each pair of a rule animation and a keyframe block whose
     * names match case-insensitively, copying duration, delay and iteration count when the
     * animation sets them and keeping AnimationViewSet's defaults otherwise. An animation whose
     * name matches no block adds nothing. Keyframes enter the set in list order as
     * AnimationSetting entries, after steps timing has expanded them through
     * addInterpolatedKeyframes.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private AnimationView parseAnimationsFromCSSParamToAnimView(Rule rule, StyleSheet styleSheet) {

        AnimationView animView = new AnimationView();

        for (int animIndex = 0; animIndex < rule.cssParameters.animations.size(); animIndex++) {
            CSSAnimationParam animation = rule.cssParameters.animations.get(animIndex);

            Deque<KeyframeBlock> keyframeblocks = styleSheet.getKeyframeBlocks();
            for (KeyframeBlock kfblock : keyframeblocks) {

                if (kfblock.name.equalsIgnoreCase(animation.animationName.toString())) {

                    DebugLog1("\t keyframeblock: %s", kfblock.name);

                    AnimationViewSet animViewSet = new AnimationViewSet();

                    animViewSet.animationName = kfblock.name;

                    if (animation.animationDurationNum != null) {
                        animViewSet.duration = animation.animationDurationNum.number().floatValue();
                    }

                    if (animation.animationDelay != null) {
                        animViewSet.delay = animation.animationDelay.number().floatValue();
                    }

                    if (animation.animationIterationCount != null) {
                        animViewSet.iterationCount = animation.animationIterationCount.number().intValue();
                    }

                    DebugLog("\t keyframeblock: %s duration: %f delay: %f iterationCount: %d",
                            kfblock.name,
                            animViewSet.duration,
                            animViewSet.delay,
                            animViewSet.iterationCount);

                    // Do the interpolation if it's steps.

                    ArrayList<Keyframe> unsortedAnimationKeyframes = kfblock.keyframes;

                    // An empty block is passed through as is, since addInterpolatedKeyframes reads
                    // its first and last entries.
                    if (unsortedAnimationKeyframes.size() > 0) {
                        ArrayList<Keyframe> sortedAnimationKeyframes = unsortedAnimationKeyframes;

                        // Only the STEPS timing function triggers expansion; any other timing
                        // keeps the block's own keyframes.
                        if (animation.animationTimingFunction == CSSAnimationTimingFunctionEnumType.STEPS) {
                            unsortedAnimationKeyframes = addInterpolatedKeyframes(sortedAnimationKeyframes, animation);
                        }
                    }

                    ArrayList<Keyframe> keyframes = unsortedAnimationKeyframes;
                    for (Keyframe kf : keyframes) {
                        DebugLog1("\t\t %d%%", kf.percentage);

                        // Dump out what the cssParameters object looks like.
                        DebugLog1("%s", kf.cssParameters.toString("\t\t"));

                        AnimationSetting animSetting = new AnimationSetting();
                        animSetting.percentage = kf.percentage;
                        // The parameter object is shared with the keyframe, not copied.
                        animSetting.cssParam = kf.cssParameters;

                        animViewSet.keyframes.add(animSetting);
                    }

                    // Added even when the block has no keyframes, giving a set with an empty
                    // keyframe list.
                    animView.animationViewSetList.add(animViewSet);
                }
            }
        }

        return animView;
    }

    /**
     * Takes markup and CSS as separate strings; a null for either logs an error and returns before
     * any field changes. Parse failures are logged, and ParseHtmlCSSPost still runs with whatever
     * doc and styleSheet hold.
     */
    public void parse(String htmlStr,String cssStr) {
        if (htmlStr == null) {Logs.e(TAG,"NativeParser: parse: Error htmlStr is invalid!"); return; }
        if (cssStr == null)  {Logs.e(TAG,"NativeParser: parse: Error cssStr is invalid!");  return; }

        DebugLog("NativeParser: parse: parsing html started ;htmlStrLength :%d cssStrLength:%d",htmlStr.length(),cssStr.length());

        // Fetch the current render before parsing.

        render = GarmezaManager.getInstance().getNativeRenderManager().getNativeRender();

        try {
            doc = Jsoup.parse(htmlStr);
            // Wrapping the CSS in a Jsoup document lets its style elements be selected; the second
            // argument is only the base URI Jsoup uses for relative links.
            cssDoc = Jsoup.parse(cssStr,"www.google.com");
            Elements styles = cssDoc.select("style");
            print("styles: (%d)", styles.size());
            for (Element s : styles) {
                // Each child node of each style element is parsed on its own and replaces
                // styleSheet, so only the last block's rules survive.
                for (Node child : s.childNodes()) {
                    print("\t child: nodes: %d", child.childNodes().size());
                    String cssContent = child.toString();
                    DebugLog("=======================================================================");
                    DebugLog("If CSS parser debugging output is on, it will appear here.");
                    // Static switch, cleared before every parse so the CSS library prints no debug
                    // output.
                    CSS.debug = false;
                    CSS css = new CSS();
                    styleSheet = css.parse(cssContent);
                    DebugLog("=======================================================================");
                }
            }

        } catch (Exception e) {
            Logs.e(TAG,"NativeParser: parse: Error " + e.getMessage());
            e.printStackTrace();
        }

        ParseHtmlCSSPost();

    }

    /**
     * Same flow as parse, except the style elements come from the page itself rather than a
     * separate CSS document.
     */
    private void  parseHtmlContainingCSS(String htmlStr) {
        if (htmlStr == null) {Logs.e(TAG,"NativeParser: parseHtmlContainingCSS html string is null!");return;}
        DebugLog("NativeParser: parseHtmlContainingCSS: parsing html started htmlStrLength:%d",htmlStr.length());

        try {
            doc = Jsoup.parse(htmlStr);
            Elements styles = doc.select("style");
            print("styles: (%d)", styles.size());
            for (Element s : styles) {
                for (Node child : s.childNodes()) {
                    print("\t child: nodes: %d", child.childNodes().size());
                    String cssContent = child.toString();
                    DebugLog("=======================================================================");
                    DebugLog("If CSS parser debugging output is on, it will appear here.");
                    CSS.debug = false;
                    CSS css = new CSS();
                    styleSheet = css.parse(cssContent);
                    DebugLog("=======================================================================");
                }
            }

        } catch (Exception e) {
            Logs.e(TAG,"NativeParser: parseHtmlContainingCSS: Error " + e.getMessage());
            e.printStackTrace();
        }

        ParseHtmlCSSPost();

    }

    /**
     * Applies the parsed sheet, body rules first to set the window and then the divs. Both
     * styleSheet and render must be set; if either is null it logs and returns. An exception is
     * logged and can leave the window updated with the divs only partly converted.
     */
    private void ParseHtmlCSSPost() {
        if (styleSheet == null) {Logs.e(TAG,"NativeParser: ParseHtmlCSSPost: Error stylesheet is uninitialized!");  return; }
        if (render == null) {Logs.e(TAG,"NativeParser: ParseHtmlCSSPost: Error render is uninitialized!"); return; }

        try {
            DebugLog("=========================Parsing==============================");
            Elements bodies = doc.select(BODY_ELEMENT);  // updating main window
            updateMainwindowWith(bodies);


            // select returns nested divs as well as top-level ones, and nested divs are also
            // reached through updateChildElements, so each is converted only once. totalDivs must
            // be set before updateCssDivSections, because creatCssElementFrom stops as soon as the
            // render's element list holds that many entries.
            Elements divtags = doc.select(DIV_ELEMENT);
            totalDivs = divtags.size();
            DebugLog("Total Div tags %d", totalDivs);
            updateCssDivSections(divtags);

        } catch (Exception e) {
            Logs.e(TAG,"NativeParser: ParseHtmlCSSPost: Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Exports each converted div's background image URL, mask URL and paragraph texts as a JSON
     * array of one-key objects, with keys made of the element name plus " imageurl", " maskurl" or
     * " textelementN". Elements land in cssElementList only when render is null; otherwise the
     * list stays empty and the result is "[]". The array follows HashMap iteration order, not
     * document order, and null is returned if JSON building fails.
     */
    public String getStuff()
    {
        cssElementList = new ArrayList<CssElement>();
        Elements bodies = doc.select(BODY_ELEMENT);
        // This loop only logs the body's background URLs; the element it builds is not stored or
        // returned.
        for (Element body : bodies) {
            if (styleSheet != null) {
                Deque<Rule> rules = styleSheet.getRules();
                for (Rule rule : rules) {
                    if (rule.first().name().equalsIgnoreCase(body.tagName())) {
                        CssElement bodyElement = new CssElement(rule.first().name(), rule.cssParameters,0,0);
                        if (bodyElement.getBackground() != null) {
                            DebugLog("NativeParser: getstuff: imageurl: %s", bodyElement.getBackground().getImageUrl());
                            DebugLog("NativeParser: getstuff: maskurl: %s", bodyElement.getBackground().getMaskUrl());
                        }
                    }
                }
            }
        }

        Elements divtags = doc.select(DIV_ELEMENT);
        // Recounted so the stop check in creatCssElementFrom compares against this document's
        // divs.
        totalDivs = divtags.size();
        DebugLog("Total Div tags %d", totalDivs);
        // Without a stylesheet no div has a rule, so no element is made.
        if (styleSheet != null) {
            updateCssDivSections(divtags);
        }

        Map<String,String> parsedParamMap = new HashMap<String, String>();
        List<CssElement> list = cssElementList;
        for (CssElement cssDiv : list) {
            if (cssDiv.getBackground() != null) {
                if(cssDiv.getBackground().getImageUrl() != null) {
                    DebugLog1("NativeParser: getstuff: %s imageurl: %s", cssDiv.getName(), cssDiv.getBackground().getImageUrl());
                    String key = cssDiv.getName() + " imageurl";
                    // For a repeated key the first element's value is kept and later ones are
                    // skipped.
                    if (!parsedParamMap.containsKey(key)) {
                        parsedParamMap.put(key, cssDiv.getBackground().getImageUrl());
                    }
                }
                if(cssDiv.getBackground().getMaskUrl() != null) {
                    DebugLog1("NativeParser: getstuff: %s maskurl: %s", cssDiv.getName(), cssDiv.getBackground().getMaskUrl());
                    String key = cssDiv.getName() + " maskurl";
                    if (!parsedParamMap.containsKey(key)) {
                        parsedParamMap.put(key, cssDiv.getBackground().getMaskUrl());
                    }
                }
            }

            List<CssText> txtElementList = cssDiv.getTextElementList();

            // Indices follow the element's text list, so its first paragraph becomes textelement0.
            for (int i = 0; i < txtElementList.size(); i++) {
                CssText txtElement = txtElementList.get(i);
                DebugLog1("NativeParser: getstuff: %s textelement%d: %s", cssDiv.getName(),i, txtElement.getText());
                String key = cssDiv.getName() + " textelement"+i;
                if (!parsedParamMap.containsKey(key)) {
                    parsedParamMap.put(key,txtElement.getText());
                }
            }

        }


        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String,String> entry : parsedParamMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                DebugLog("NativeParser: getstuff: %s : %s", key, value);

                JSONObject obj = new JSONObject();
                // Each entry becomes its own object, e.g. [{"box textelement0":"Hi"}].
                obj.put(key,value);
                array.put(obj);
            }
            String jsonStr = array.toString();
            DebugLog("NativeParser: getstuff: json: %s", jsonStr);
            return jsonStr;

        } catch (JSONException ex) {
            Log.e("Native Parser", "MainActivity: GetAchievementsClick: Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        // Reached only when a JSONException was thrown.
        return null;
    }

    /**
     * For each body tag and each rule whose first selector name equals the tag name ignoring case,
     * builds a CssElement sized to the device screen and lets the render derive its window
     * parameters from it. render is non-null here because ParseHtmlCSSPost, the only caller,
     * returns early otherwise. Several matching rules each call createWindowParamsFromCssElement
     * in turn, and a rule with animations sets the same animation view on the render and on the
     * element.
     */
    private void updateMainwindowWith(Elements bodies) {
        for (Element body : bodies) {
            if (styleSheet != null) {
                Deque<Rule> rules = styleSheet.getRules();
                for (Rule rule : rules) {
                    if (rule.first().name().equalsIgnoreCase(body.tagName())) {
                        int screenWidth = 0;
                        int screenHeight = 0;

                        if (render!=null) {
                            screenWidth = render.getWindowParams().getDeviceWidth();
                            screenHeight = render.getWindowParams().getDeviceHeight();
                        }

                        DebugLog("NativeParser: screen dimensions: %d x %d ", screenWidth, screenHeight);
                        CssElement bodyElement = new CssElement(BODY_ELEMENT, rule.cssParameters, screenWidth, screenHeight);

                        // Set the window params from the body parameters.

                        render.createWindowParamsFromCssElement(bodyElement, rule.cssParameters);

                        if (rule.cssParameters.paddingBottom != null) {
                            DebugLog("\t\t paddingBottom: %s", rule.cssParameters.paddingBottom.toString());
                        }

                        // Parse animations.

                        if ((rule.cssParameters.animations != null) && (rule.cssParameters.animations.size() > 0)) {
                            AnimationView animView = parseAnimationsFromCSSParamToAnimView(rule, styleSheet);
                            render.setBodyAnimationView(animView);
                            bodyElement.setAnimationView(animView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the set of converted divs so each pass starts fresh, then starts every div with no
     * parent CssElement. Divs come in document order, so an outer div that matched a rule converts
     * its nested divs first, and the loop skips them later; nested divs under an unmatched div are
     * converted here as top-level ones.
     */
    private void  updateCssDivSections(Elements divtags) {
        convertedDivs.clear();
        for (Element div : divtags) {
            creatCssElementFrom(div,null);
        }
    }

    /**
     * Matches the div's id, bare or with '#', against every rule's first selector name, and each
     * match creates a CssElement sized to the render's window width and height. The element goes
     * to the render's list, or to cssElementList when there is no render, is linked to parentCss
     * when one is given, and then its child p and div tags are processed. A div whose id matches
     * no rule produces nothing.
     */
    private void creatCssElementFrom(Element div, CssElement parentCss) {
        String DIV_ID = "id";
        String DIV_ON_CLICK = "onClick";

        // The render's list is not cleared here, so elements from earlier passes count toward this
        // limit too.
        if ((render != null) && (totalDivs == render.getCssElementList().size())) {
            DebugLogWarn("NativeParser: creatCssElementFrom: All div tags has been converted to css Elements already.");
            return;
        }

        // A nested div reached through its parent's rule is not converted again as a top-level one.
        if (!convertedDivs.add(div)) {
            return;
        }

        // Jsoup returns an empty string for a missing attribute, so a div with no id is compared
        // against the names "" and "#".
        String attrIdValue = div.attr(DIV_ID);
        String attrIdValueWithHash = "#"+attrIdValue;
        String attrOnClickValue  = div.attr(DIV_ON_CLICK);

        print("\t tagName: %s text: %s id: %s onClick: %s",
                div.tagName(),
                div.text(),
                attrIdValue,
                attrOnClickValue);

        // attr never returns null, so only the length check decides; each non-empty value goes to
        // the window params in the order divs are processed.
        if (attrOnClickValue != null) {
            // Set the on click function if there are window params.
            if ((attrOnClickValue.length() > 0) && (render != null) && (render.getWindowParams() != null)) {
                render.getWindowParams().setOnClickFunction(attrOnClickValue);
            }
        }

        Deque<Rule> rules = styleSheet.getRules();
        for (Rule rule : rules) {
            // Several rules with the same name each create an element for the same div.
            if (rule.first().name().equalsIgnoreCase(attrIdValue) ||
                    rule.first().name().equalsIgnoreCase(attrIdValueWithHash)) {

                int windowWidth = 0;
                int windowHeight = 0;

                if (render != null) {
                    windowWidth = render.getWindowParams().getWidth();
                    windowHeight = render.getWindowParams().getHeight();
                }

                CssElement cssDiv = new CssElement(rule.first().name(), rule.cssParameters,windowWidth,windowHeight);

                // update the master divs array list containing only css elements.
                if (render != null) {
                    render.getCssElementList().add(cssDiv);
                } else  if (cssElementList != null) {
                    cssElementList.add(cssDiv);
                }

                DebugLog("created CSS Element for "+rule.first().name());
                // parent() is the enclosing tag in the markup, not the parent CssElement.
                DebugLog("for parent %s",div.parent().tagName());

                // Parse animations.

                if ((rule.cssParameters.animations != null) && (rule.cssParameters.animations.size() > 0)) {
                    AnimationView animView = parseAnimationsFromCSSParamToAnimView(rule, styleSheet);
                    cssDiv.setAnimationView(animView);
                }

                if (parentCss != null) {
                    parentCss.addThisChild(cssDiv);
                }

                // Recursion into children happens only for divs that matched a rule.
                if (div.children().size()>0) {
                    updateChildElements(div,cssDiv);
                }

            }

        }

    }
     /**
      * Walks direct children only. A p tag's own text, without that of nested tags, is styled by
      * the rule named "p." plus its class, so <p class="title"> looks up p.title, and a p with no
      * class gives "p.". A div child is converted with parentCss as its parent.
      */
     private void updateChildElements(Element parentDiv, CssElement parentCss)  {
        Elements children = parentDiv.children();
        final String DIV_PARAGRAPH = "p";
        final String DIV_CLASS = "class";

        for (Element child : children) {
            if (child.tagName().equalsIgnoreCase(DIV_PARAGRAPH)) {
                DebugLog("Paragraph div found for "+parentCss.getName());
                String attrParagraph = child.tagName()+"."+child.attr(DIV_CLASS);
                updateParagraphElement(parentCss,attrParagraph,child.ownText());
            }
            if (child.tagName().equalsIgnoreCase(DIV_ELEMENT)) {
                creatCssElementFrom(child,parentCss);
            }

        }

    }

    /**
     * Every rule whose first selector name equals the key adds the text to the element once more,
     * so duplicate rules add duplicate texts.
     */
    private void updateParagraphElement(CssElement css, String attrParagraph, String text) {
        if (styleSheet != null) {
            Deque<Rule> rules = styleSheet.getRules();
            for (Rule rule : rules) {
                if (rule.first().name().equalsIgnoreCase(attrParagraph) ) {
                    css.addViewText(rule.cssParameters,text);
                }

            }
        }else {
            Logs.e(TAG,"StyleSheet cannot be null ");
        }
    }

    /**
     * This formats eagerly, before the level check in DebugLog, which only logs the result.
     */
    private void print(String msg, Object... args) {
        // The "%s" stops percent signs in the already formatted text from being read as format
        // specifiers a second time.
        DebugLog("%s", String.format(msg, args));
    }
    /**
     * Cuts a string longer than width to width-1 characters plus ".", so trim("abcdef", 4) gives
     * "abc."; width must be at least 1 when s is longer.
     */
    private static String trim(String s, int width) {
        if (s.length() > width)
            return s.substring(0, width-1) + ".";
        else
            return s;
    }



    /**
     * Verbose output at any debug level above 0; the message is formatted only when it will be
     * logged.
     */
    private void DebugLog(String msg, Object ... args) {
        if (GarmezaGlobals.debugParserLevel > 0) {Logs.v(TAG, String.format(msg,args));}
    }

    /**
     * Warning output at the same threshold as DebugLog.
     */
    private void DebugLogWarn(String msg, Object ... args) {
        if (GarmezaGlobals.debugParserLevel > 0) {Logs.w(TAG, String.format(msg,args));}
    }


    /**
     * Info output only at debug level 2 or above, used for the detailed keyframe dumps.
     */
    private void DebugLog1(String msg, Object ... args) {
        if (GarmezaGlobals.debugParserLevel > 1) {Logs.i(TAG, String.format(msg,args));}
    }
}
