/*
 * Describes a window built from a parsed stylesheet: its pixel size, edge offsets, the body
 * element, the other CSS elements and an optional click handler name. The constructor reads the
 * device screen size. setWindowDimensions then takes the body element and its rule, turns a
 * percentage width or height into pixels of that screen, and copies the element's final size and
 * edges into this object. Until that call the size is 0 and the edges are -1.
 */
package com.garmeza.parser;

import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression;
import com.garmeza.GarmezaManager;
import com.garmeza.device.Device;

import java.util.ArrayList;
import java.util.List;

public class GarmezaWindowParams {

    static final String TAG = "GarmezaWindowParams";
    private int windowWidth;
    private int windowHeight;
    private int deviceHeight;
    private int deviceWidth;
    private float deviceDensity;
    private int top, left, right, bottom;
    /**
     * getCssElementList returns this list object itself, so callers can add elements to it
     * directly.
     */
    private List<CssElement> cssElements;
    private CssElement body;
    static final String BODY_ELEMENT = "body";
    private String onClickFunction;

    public GarmezaWindowParams() {
        this.windowWidth = 0;
        this.windowHeight = 0;
        cssElements = new ArrayList<CssElement>();
        body = null;
        top = -1;
        left = -1;
        bottom = -1;
        right = -1;
        onClickFunction = null;
        // Reads the screen size once, so GarmezaManager must already hold a Garmeza with a device.
        // The values are not refreshed afterwards.
        setDeviceDimensions();
    }

    public int getWidth() {
        return windowWidth;
    }

    public void setWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public int getHeight() {

        return windowHeight;
    }

    public void setHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public List<CssElement> getCssElementList() {
        return cssElements;
    }

    public void setCssElements(List<CssElement> cssElements) {
        this.cssElements = cssElements;
    }

    public CssElement getBodyElement() {
        return body;
    }

    public void setOnClickFunction(String onClickStr) {

        onClickFunction = onClickStr;
    }

    public String getOnClickFunction() {

        return onClickFunction;
    }


    /**
     * element and cssParameters must be non-null. Only percentage units are converted here; other
     * units leave the element's own size unchanged. The unit is matched by comparing its name as
     * text, ignoring case.
     */
    public void setWindowDimensions(CssElement element, RuleCSSParameters cssParameters) {
        body = element;
        if (cssParameters.height != null &&
                cssParameters.height.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
            // The integer math truncates twice: 33.5% of a 1920-pixel screen uses 33, so 33 * 1920
            // / 100 = 633. Math.abs turns a negative result positive.
            windowHeight = Math.abs((cssParameters.height.number().intValue() * deviceHeight) / 100);
            element.setHeight(windowHeight);
        }

        if (cssParameters.width != null &&
                cssParameters.width.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
            windowWidth = Math.abs((cssParameters.width.number().intValue() * deviceWidth) / 100);
            element.setWidth(windowWidth);
        }

        // Reading the size back from element makes the element's stored value the final one, which
        // also covers rules given in units other than percent.
        windowHeight = element.getHeight();
        windowWidth = element.getWidth();

        // A zero height or width is replaced by a 400-pixel height or a 600-pixel width.
        if (windowHeight == 0)
            windowHeight = 400;

        if (windowWidth == 0)
            windowWidth = 600;

        // The edges are copied as the element reports them, replacing the -1 defaults.
        top = element.getTop();
        left = element.getLeft();
        right = element.getRight();
        bottom = element.getBottom();
    }

    private void setDeviceDimensions() {
        Device device = GarmezaManager.getInstance().getGarmeza().getDevice();
        deviceHeight = device.getScreenHeight();
        deviceWidth = device.getScreenWidth();
        // Density is only stored for getDeviceDensity; setWindowDimensions works in raw screen
        // pixels.
        deviceDensity = device.getDeviceDensity();
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public float getDeviceDensity() {
        return deviceDensity;
    }
}
