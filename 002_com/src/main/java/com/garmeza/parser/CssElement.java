/*
 * Turns one parsed CSS rule for a named element into pixel geometry, spacing, border, background
 * and text styling that a renderer can read, and links elements into a parent and child tree. The
 * rule-based constructor resolves width and height first, then the position offsets, float,
 * padding, margins, border and background, because the later steps read the width and height
 * already stored. Percentages are resolved against the window size passed in, except for an
 * element named body, whose offsets and margins use other reference sizes. After construction,
 * callers add text runs, child elements and Android views (image, animation, text views, layout,
 * bitmap) and read everything back through the getters.
 */
package com.garmeza.parser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jknack.css.RuleCSSParameters;
import com.github.jknack.css.expression.NumberExpression;
import com.garmeza.GarmezaManager;
import com.garmeza.render.AnimationView;
import com.garmeza.utils.Logs;
import com.garmeza.utils.GarmezaGlobals;

import java.util.ArrayList;
import java.util.List;

public class CssElement {
	
	/**
	 * Log tag passed to Logs.v by both debug helpers at the end of the class.
	 */
	private static final String TAG = CssElement.class.getName();

	private String tagName;    /* name of the element */  
	private int height;        /* height of the element */
	private int width;         /* width of the element */ 
	private int top;   	       /* top co-ordinates of the element */			
	private int left;		   /* left co-ordinates of the element */
	private int bottom;		   /* bottom co-ordinates of the element */
	private int right;		   /* right co-ordinates of the element */
	private int paddingTop;    /* padding top of the element */
	private int paddingLeft;   /* padding left of the element */
	private int paddingBottom; /* padding bottom of the element */
	private int paddingRight;  /* padding right of the element */
	private int marginTop;     /* margin top of the element */
	private int marginLeft;    /* margin left of the element */
	private int marginBottom;  /* margin bottom of the element */
	private int marginRight;   /* margin right of the element */
	/**
	 * These four flags record only which offsets the rule declared; a declared bottom or right
	 * still rewrites top or left, but does not set topExist or leftExist.
	 */
	private boolean topExist = false; /* flag to check whether top exist ? */
	private boolean leftExist = false;	/* flag to check whether left exist ? */
	private boolean bottomExist = false;	/* flag to check whether bottom exist ? */
	private boolean rightExist = false;	/* flag to check whether right exist ? */
	private String cssFloat ;	/* css float of the element */
	private String position;	/* position of the element */
	private int borderWidth ;	/* width of the border of the element */
	private int borderRadius ;	/* border radius of the element */
	private CssColor borderColor ; /* border color of the element */
	
	private ViewGroup parentLayout = null;		/* the view group of the element  */
	private ImageView imageView = null;			/* the imageview of the element */
	private AnimationView animView = null; 		/* the animation view of the element */
	private Bitmap renderedBitmap = null;		/* rendered bitmap */
	private CssElement parentCSS = null;						/* parent css element */ 
	private List<TextView> textViewList;	/* list of text views */
	private List<CssElement> childDivElementList;	/* list of child divisions */
	private List<CssText> txtElementList; /* list of text present for each element */
	private CssBackground bg;				/* background element */
	/**
	 * False until addThisChild or setParentElement changes it.
	 */
	private boolean isParentElement; 			/* flag to check whether is parent element exist ? */
	
	// functions related to creating an css element
	CssElement()
	{	
        // Only the scalar geometry, float and border fields are set here; the lists and the
        // background are created only by the rule-based constructor.
        this.tagName = "";
        this.height = 0;
        this.width = 0;
        this.top = 0;
        this.left = 0;
        this.bottom = 0;
        this.right = 0;
        this.cssFloat = "";
        this.paddingBottom = 0;
        this.paddingTop = 0;
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.borderWidth = 0;
        this.borderColor = null;
        this.borderRadius = 0;
	}
	
	/**
	 * Copies each declared padding side as a plain integer without checking its unit, so 10% and
	 * 10px both store 10; undeclared sides keep their current value, which is zero on a new
	 * object.
	 */
	private void setPaddingParameters(RuleCSSParameters cssParameters)
	{
        if(cssParameters.paddingTop != null) { 
        	paddingTop =  cssParameters.paddingTop.number().intValue();
        }
        if(cssParameters.paddingBottom != null) {
        	paddingBottom = cssParameters.paddingBottom.number().intValue();
        }
        if(cssParameters.paddingLeft != null) {
        	paddingLeft = cssParameters.paddingLeft.number().intValue();
        }
        if(cssParameters.paddingRight != null) {
        	paddingRight = cssParameters.paddingRight.number().intValue();
        }
	}
	
	private void setMarginParameters(String inputName, RuleCSSParameters cssParameters, int winWidth, int winHeight)
	{
		// Any name other than body, compared case-insensitively, counts as a child.
		boolean childElement = !inputName.equalsIgnoreCase("body");
		int percentReference;
        if(cssParameters.marginTop != null) {
            // A percentage margin on a child is taken of the element's own width, already resolved
            // by the constructor, and on body of the window width. For example, width 400 with 10%
            // gives 40, and 33% gives 13200 / 100 = 132 after integer division.
            percentReference = childElement ? this.width : winWidth;
            if (cssParameters.marginTop.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
            	// Math.abs turns a negative percentage into a positive margin, while a negative
            	// non-percentage value keeps its sign.
            	marginTop = Math.abs((cssParameters.marginTop.number().intValue() * percentReference) / 100);
            } else {
            	marginTop = cssParameters.marginTop.number().intValue();
            }
        }
        if(cssParameters.marginBottom != null) {
        	percentReference = childElement ? this.width : winWidth;
            	if(cssParameters.marginBottom.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                	marginBottom= Math.abs((cssParameters.marginBottom.number().intValue() * percentReference) / 100);
            	} else {
            		marginBottom = cssParameters.marginBottom.number().intValue();
            	}
        }
        if(cssParameters.marginLeft != null) {
        	percentReference = childElement ? this.width : winWidth;
            	if(cssParameters.marginLeft.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                	marginLeft = Math.abs((cssParameters.marginLeft.number().intValue() * percentReference) / 100);
            	} else {
            		marginLeft = cssParameters.marginLeft.number().intValue();
            	}
        }
        if(cssParameters.marginRight != null) {
        	percentReference = childElement ? this.width : winWidth;
            	if(cssParameters.marginRight.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                	marginRight = Math.abs((cssParameters.marginRight.number().intValue() * percentReference) / 100);
            	} else {
            		marginRight =  cssParameters.marginRight.number().intValue();
            	}
        }
	}
	   
	 /**
	  * Uses the same reference-size rules as the margins: a percentage is taken of the element's
	  * own width for a child and of the window width for body.
	  */
	 private void setBorderParameters(String inputName, RuleCSSParameters cssParameters, int winWidth, int winHeight)
	{
		boolean childElement = !inputName.equalsIgnoreCase("body");
		int percentReference;
        if(cssParameters.borderWidth != null) {
        	percentReference = childElement ? this.width : winWidth;
             	if(cssParameters.borderWidth.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
             		this.borderWidth = Math.abs((cssParameters.borderWidth.number().intValue() * percentReference) / 100);
             	} else {
             		this.borderWidth = cssParameters.borderWidth.number().intValue();
             	}
        }
        // A declared colour gets a new CssColor, filled from its red, green and blue parts only
        // when all three are present; otherwise CssColor's own defaults remain.
        if (cssParameters.borderColor != null) {
        	this.borderColor = new CssColor();
            if(cssParameters.borderColor.colorR != null && cssParameters.borderColor.colorG != null && cssParameters.borderColor.colorB != null) {
                borderColor.setRed(cssParameters.borderColor.colorR.number().intValue());
                borderColor.setGreen(cssParameters.borderColor.colorG.number().intValue());
                borderColor.setBlue(cssParameters.borderColor.colorB.number().intValue());
            }
            DebugLog("CssElement: border color exists for " + this.tagName);
        } else {
			// Without a declared colour, transparent black with colorExist false is stored, so
			// borderColor is non-null after this method either way.
			this.borderColor = new CssColor();
        	borderColor.setBlue(0);
        	borderColor.setGreen(0);
        	borderColor.setRed(0);
        	borderColor.setOpacity(0);
        	borderColor.setColorExist(false);
        }
        if(cssParameters.borderRadius != null) {
        	percentReference = childElement ? this.width : winWidth;
            	if(cssParameters.borderRadius.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
            		this.borderRadius = Math.abs((cssParameters.borderRadius.number().intValue() * percentReference) / 100);
            	} else {
            		this.borderRadius = cssParameters.borderRadius.number().intValue();
            	}
        }
        
        // Logs only when at least one of the two values is non-zero.
        if( (borderWidth != 0) || (borderRadius != 0)) {
			DebugLog("CssElement: %s borderWidth:%d %d",inputName,borderWidth, borderRadius);
        }
	       
	}
	 
	 /**
	  * winWidth and winHeight are the window size in pixels used as the base for percentage
	  * values. The steps run in a fixed order, because the later offsets, margins, borders and
	  * background read the width and height set first.
	  */
	 public CssElement(String inputName, RuleCSSParameters cssParameters, int winWidth, int winHeight)
	 {
		 topExist = false;
        leftExist = false;
        rightExist = false;
        bottomExist = false;

        parentLayout = null;
        imageView = null;
        animView = null;
        renderedBitmap = null;
        
        parentCSS = null;
        
        textViewList = new ArrayList<TextView>();
        childDivElementList = new ArrayList<CssElement>();
        txtElementList = new ArrayList<CssText>();
		
        tagName = inputName;
        cssFloat = "";

        // Decides the reference size for percentage offsets below: window size for children, the
        // element's own size for body.
        boolean childElement = !this.tagName.equalsIgnoreCase("body");

        if(childElement) {	
        	childDivElementList = new ArrayList<CssElement> ();
        }
        
        // width
        if(cssParameters.width != null) {
            // A percentage width is always taken of the window width, for body and children alike;
            // 50% of a 1080-pixel window gives 540.
            if(cssParameters.width.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                this.width = Math.abs((cssParameters.width.number().intValue() * winWidth) / 100);
                if(childElement) {
                	DebugLog1("Childelement " + this.tagName + " Width adjusted to " + this.width);
                } else {
                	DebugLog1("Parentelement " + this.tagName + " Width adjusted to " + this.width);
                }
            } else {
            	// Any non-percentage unit is taken as a plain number without conversion.
            	this.width = cssParameters.width.number().intValue();
            	DebugLog1("CSSElement " + this.tagName + " Width adjusted to " + this.width);
            }
        } else {
        	DebugLog1("CSSElement " + this.tagName + " width is null!");
        }
        
        // height
        if(cssParameters.height != null) {
            // A percentage height is always taken of the window height, so 25% of 1920 gives 480.
            if(cssParameters.height.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                this.height = Math.abs((cssParameters.height.number().intValue() * winHeight) / 100);
                if(childElement) {
                	DebugLog1("Childelement " + this.tagName + " Height adjusted to " + this.height);
                } else {
                	DebugLog1("Parentelement " + this.tagName + " Height adjusted to " + this.height);
                }
            } else {
            	this.height = cssParameters.height.number().intValue();
            	DebugLog1("CSSElement " + this.tagName + " Height adjusted to "  + this.height);
            }
        } else {
        	DebugLog1("CSSElement " + this.tagName + " height is null!");
        }
        
        // top
        if(cssParameters.top != null) {
            if(cssParameters.top.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                // A child's percentage top is measured against the window height, while body's is
                // measured against its own height resolved just above.
                if(childElement) {
                	int absoluteValue = cssParameters.top.number().intValue();
                    this.top = Math.abs((absoluteValue * winHeight) / 100);
                    DebugLog1("Childelement " + this.tagName + " top adjusted to " + this.top);
                } else {
                    // The float path keeps fractions until the cast, so 12.5% of a 1920-pixel body
                    // height gives 240.
                    float relativeTop = cssParameters.top.number().floatValue();
					this.top = (int) (relativeTop * this.height / 100.0F);
                    DebugLog1("Parentelement " + this.tagName  + " top " + relativeTop
							 + " adjusted to " + this.top);
                }
            } else {
            	this.top = cssParameters.top.number().intValue();
            	DebugLog1("CSSElement " + this.tagName + " top adjusted to "  + this.top);
            }
            // Set for any declared top, whatever its unit.
            topExist = true;
        } else {
        	DebugLog1("CSSElement " + this.tagName + " top is null!");
        }
        
        // bottom
        if(cssParameters.bottom != null) {
        	// Bottom follows the same reference rules as top: window height for a child, the
        	// element's own height for body.
        	if(cssParameters.bottom.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
            	if (childElement) {
                this.bottom = Math.abs((cssParameters.bottom.number().intValue() * winHeight) / 100);
                DebugLog1("Childelement " + this.tagName +  " Bottomelement length adjusted to " + this.bottom);
				} else {
					float relativeTop = cssParameters.bottom.number().floatValue();
					this.bottom = (int) (relativeTop * this.height / 100.0F);
					DebugLog1("Parentelement " + this.tagName  + " Bottomelement length adjusted to " + this.bottom);
				}
            } else {
            	this.bottom = cssParameters.bottom.number().intValue();
                DebugLog1("CSSElement " + this.tagName + " Bottomelement length adjusted to " + this.bottom);
            }
        	// A declared bottom is turned into a top edge measured from the window, replacing any
        	// top set above; window height 1920 and bottom 100 give top 1820.
        	this.top = winHeight - this.bottom;
        	DebugLog1("CSSElement " + this.tagName + " bottomMargin adjusted as topMargin " + this.top);
            bottomExist = true;
        } else {
        	DebugLog1("CSSElement " + this.tagName + " bottom is null!");
        }
        
        // left
        if(cssParameters.left != null)  {
            // Left follows the width rules: window width for a child, the element's own width for
            // body.
            if(cssParameters.left.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                if(childElement) {
                    this.left = Math.abs((cssParameters.left.number().intValue() * winWidth) / 100);
                    DebugLog1("Childelement " + this.tagName + " left adjusted to " + this.left);
                } else {
					float relativeLeft = cssParameters.left.number().floatValue();
                    // Body's percentage left is a share of its own width; 10% of 1080 gives 108.
                    this.left =	(int) (relativeLeft * this.width / 100.0F);
					DebugLog1("Parentelement " + this.tagName + " left "  + relativeLeft
							 + " adjusted to " + this.left);
                }
            } else {
            	this.left = cssParameters.left.number().intValue();
            	DebugLog1("CSSElement " + this.tagName + " left adjusted to " + this.left);
            }
            leftExist = true;
        } else {
        	DebugLog1("CSSElement " + this.tagName + " left is null!");
        }
         
        // right
        if(cssParameters.right != null) {
            if(cssParameters.right.unit().toString().equalsIgnoreCase(String.valueOf(NumberExpression.Unit.PERCENTAGE))) {
                if (childElement) {
                    this.right = Math.abs((cssParameters.right.number().intValue() * winWidth) / 100);
					DebugLog1("Childelement " + this.tagName + " right adjusted to " + this.right);
                } else {
					float relativeRight = cssParameters.right.number().floatValue();
					this.right = (int) (relativeRight * this.width / 100.0F);
					DebugLog1("Parentelement " + this.tagName + " right " + relativeRight
							  + " adjusted to " + this.right);
				}
            } else {
            	this.right = cssParameters.right.number().intValue();
                DebugLog1("Parentelement " + this.tagName + " right adjusted to " + this.right);
            }
        	// A declared right likewise overwrites left with winWidth minus right, replacing any
        	// declared left; 1080 and 80 give left 1000, while leftExist keeps its earlier value.
        	this.left = winWidth - this.right;
			DebugLog1("Childelement " + this.tagName + " rightMargin adjusted as leftMargin " + this.left);
            rightExist = true;
        } else {
        	DebugLog1("CSSElement " + this.tagName + " right is null!");
        }
       
		// cssFloat
        if(cssParameters.cssFloat != null) {
        	// Both none and inherit become left; an undeclared float stays the empty string set
        	// above.
        	this.cssFloat = cssParameters.cssFloat.toString();
            if(this.cssFloat.equalsIgnoreCase("none") || this.cssFloat.equalsIgnoreCase("inherit")) {
            	this.cssFloat = "left";
            }
        }
		
		// These run last because margins, border and background all read this.width and
		// this.height; setBackground also replaces bg with a new object.
		setPaddingParameters(cssParameters);
		setMarginParameters(inputName, cssParameters, winWidth, winHeight);
		setBorderParameters(inputName, cssParameters, winWidth, winHeight);
		setBackground(cssParameters);
		
		DebugLog("\t CSSElement[" + this.tagName + "]: top:" + top + " bottom:" + bottom + " left:" + left + " right:" + right);
	 }
    
	// returns the name of the element
    public String getName()  {
        return this.tagName;
    }   
    
    public void setName (String name) {
    	this.tagName = name;
    }
    
    // returns the background of the element
    public CssBackground getBackground() {
        return bg;
    }
    
  
    // functions related to rendering with css
    Handler handler = new Handler();
	final Runnable loadImage = new Runnable() {
	    public void run() {
	    }
	};
	
   /**
    * Needs bg to exist already, as setBackground arranges. A declared background colour is copied
    * from its blue, green and red parts; an undeclared one becomes transparent black with
    * colorExist false.
    */
   public void setBackgroundColor(RuleCSSParameters cssParameters)
    {
        if(cssParameters.backgroundColor != null) {
            CssColor bc = new CssColor();
            bc.setBlue(cssParameters.backgroundColor.colorB.number().intValue());
            bc.setGreen(cssParameters.backgroundColor.colorG.number().intValue());
            bc.setRed(cssParameters.backgroundColor.colorR.number().intValue());
            bg.setColor(bc);
        } else {
            CssColor bc = new CssColor();
        	bc.setBlue(0);
        	bc.setGreen(0);
        	bc.setRed(0);
        	bc.setOpacity(0);
        	bc.setColorExist(false);
            bg.setColor(bc);
        }
    }
    
    /**
     * Builds a new CssBackground sized to the element's resolved width and height. The colour is
     * set before the image, mask and opacity, because opacity() reads the colour's exist flag.
     */
    public void setBackground(RuleCSSParameters cssParameters)
    {
    	bg = new CssBackground();
        bg.setParentWidth(width);
        bg.setParentHeight(height);
        setBackgroundColor(cssParameters);
        
        if(cssParameters.backgroundImage != null) {
            String cssBgImageURL = cssParameters.backgroundImage.parseURL().toString();
            String bgImageURL = "";
            // A URL whose text starts with http, which also covers https, is used unchanged;
            // anything else is treated as relative.
            if(cssBgImageURL.indexOf("http") == 0) {
            	bgImageURL = cssBgImageURL;
            } else {
				// relative image paths are resolved against the web app's base directory
				String parentURL = GarmezaManager.getInstance().getGarmeza().getWebAppURL();
				// Everything before index.html in the web app URL is kept as the base, so
				// base/index.html with img/a.png gives base/img/a.png. The web app URL must
				// contain index.html, since an indexOf result of -1 makes substring throw.
				int end = parentURL.indexOf("index.html");
            	bgImageURL = parentURL.substring(0, end) + cssBgImageURL;
            }
            DebugLog("CSSElement[" + this.tagName + "]: backgroundImage: " + bgImageURL);
        	bg.setImageUrl(bgImageURL);
        }
		
		if (cssParameters.webkitMaskImage != null) {
			String parentURL = GarmezaManager.getInstance().getGarmeza().getWebAppURL();
			int end = parentURL.indexOf("index.html");
			// The mask URL is always prefixed with the same base, with no http check.
			String maskImageURL = parentURL.substring(0, end) + cssParameters.webkitMaskImage.parseURL().toString();
			DebugLog("CSSElement[" + this.tagName + "]: backgroundImage: (mask)" + maskImageURL);
			bg.setMaskUrl(maskImageURL);
		}
        
        // Runs after setBackgroundColor so the colour it may change is already in place.
        if(cssParameters.opacity != null) {
        	opacity(cssParameters.opacity.number().floatValue());
        }
        
        // Background positions are stored as plain integers without checking their unit.
        if(cssParameters.backgroundPositionX != null) {
        	bg.setBackgroundPositionX(cssParameters.backgroundPositionX.number().intValue());
        }
        if(cssParameters.backgroundPositionY != null) {
        	bg.setBackgroundPositionY(cssParameters.backgroundPositionY.number().intValue());
        }
    }
    
    /**
     * Applies one opacity value to the background image and to the text, and to the background
     * colour only when its colorExist flag is set, so an absent colour stays at opacity 0.
     */
    private void opacity(float opacity)
    {
    	bg.setImageOpacity(opacity);
    	bg.setTextOpacity(opacity);
    	
    	if(bg.getColor().isColorExist()) {
    		bg.getColor().setOpacity(opacity);
    		DebugLog("bg Colour exists ??? " + bg.getColor().isColorExist() + "");
    	}
    }
    
    /**
     * Returns the list itself rather than a copy, so changes made by callers show up in this
     * element.
     */
    public List<CssText> getTextElementList()
    {
    	return this.txtElementList;
    }
    
    /**
     * Also returns the live list; addThisChild appends to this same object.
     */
    public List<CssElement> getChildDivElements()
    {
    	return this.childDivElementList;
    }

    /**
     * Each call builds a new CssFont, so only properties from this rule apply. genericFontFamily
     * must be present whenever fontFamily is, because both are converted to text together.
     * fontVariant is only logged.
     */
    private void setTextFont(CssText txtElement, RuleCSSParameters cssParameters)
    {
        CssFont localFont = new CssFont();
        if(cssParameters.fontFamily != null) {
        	localFont.setFontFamily(cssParameters.fontFamily.toString(), cssParameters.genericFontFamily.toString());
        }
        if(cssParameters.fontSize != null) {
        	localFont.setFontsize(cssParameters.fontSize.number().floatValue());
        }
        if(cssParameters.fontStyle != null) {
        	localFont.setFontStyle(cssParameters.fontStyle.param().toString());
        }
        if(cssParameters.fontVariant != null) {
        	DebugLog1(cssParameters.fontVariant.toString());
        }
        if(cssParameters.fontWeight != null) {
        	localFont.setFontWeight(cssParameters.fontWeight.param().toString());
        }
        if(cssParameters.opacity != null) {
        	localFont.setOpacity(cssParameters.opacity.number().floatValue());
        }
        txtElement.setFont(localFont);
    }
    
    /**
     * Appends a new text run before filling it; because the list holds the object itself, the
     * later setters still reach the listed entry. Each call adds one entry, even for repeated
     * text.
     */
    public void addViewText(RuleCSSParameters cssParameters, String txt)
    {
    	CssText txtElement = new CssText();
    	txtElementList.add(txtElement);
    	txtElement.setText(txt);
    	
        if(cssParameters.textAlign != null) {
        	txtElement.setAlign(cssParameters.textAlign.param().toString());
        }
        // Red, green and blue parts take precedence over a hex colour; with neither, the CssColor
        // keeps its defaults. The rule's opacity is applied to the text colour here and again to
        // the font in setTextFont.
        if(cssParameters.color != null) {
            CssColor bc = new CssColor();
            if(cssParameters.color.colorR != null && cssParameters.color.colorG != null && cssParameters.color.colorB != null) {
                bc.setBlue(cssParameters.color.colorB.number().intValue());
                bc.setGreen(cssParameters.color.colorG.number().intValue());
                bc.setRed(cssParameters.color.colorR.number().intValue());
            }
			else if(cssParameters.color.colorHex != null) {
                bc.setBlue(cssParameters.color.colorHex.blue());
                bc.setGreen(cssParameters.color.colorHex.green());
                bc.setRed(cssParameters.color.colorHex.red());
			}
			
            if(cssParameters.opacity != null) {
            	bc.setOpacity(cssParameters.opacity.number().floatValue());
            }
            txtElement.setColor(bc);
        }
        setTextFont(txtElement,cssParameters);
    }
    
    // functions related to element info
    public void setHeight(int inputHeight) {
        this.height = inputHeight;
    }
    
    public void setWidth(int inputWidth) {
        this.width = inputWidth;
    }
    
    public int getHeight()
    {
        return height;
    }
    
    public int getWidth()
    {
        return width;
    }
    
    public String getCssFloat()
    {
        return cssFloat;
    }
    
    public int getTop()
    {
        return top;
    }
    
    public int getLeft()
    {
        return left;
    }
    
    public int getBottom()
    {
        return bottom;
    }
    
    public int getRight()
    {
        return right;
    }
    
    public String getPosition()
    {
        return position;
    }
    
    /**
     * Each margin getter returns the stored margin only when GARMEZA_ENABLE_RENDERER_MARGINS is
     * on, and 0 otherwise, although the margin itself is still kept.
     */
    public int getMarginBottom()
    {
        return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? 	marginBottom : 0;
    }
    
    public int getMarginTop()
    {
        return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? 	marginTop : 0;
    }
    
    public int getMarginLeft()
    {
        return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? 	marginLeft : 0;
    }
    
    public int getMarginRight()
    {
        return GarmezaGlobals.GARMEZA_ENABLE_RENDERER_MARGINS ? 	marginRight : 0;
    }
    
    public int getPaddingBottom()
    {
        return paddingBottom;
    }
    
    public int getPaddingTop()
    {
        return paddingTop;
    }
    
    public int getPaddingLeft()
    {
        return paddingLeft;
    }
    
    public int getPaddingRight()
    {
        return paddingRight;
    }
    
    public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
    
    public int getBorderWidth()
    {
        return borderWidth;
    }
    
    public int getBorderRadius()
    {
        return borderRadius;
    }
    
    /**
     * Null only for an element built by the no-argument constructor; the rule-based constructor
     * always stores a colour.
     */
    public CssColor getBorderColor()
    {
        return borderColor;
    }
    
    /**
     * These report whether the rule declared the side, not whether the stored value is non-zero.
     */
    public boolean topElementExist()
    { return topExist; }
    
    public boolean leftElementExist()
    { return leftExist; }
    
    public boolean bottomElementExist()
    { return bottomExist; }
    
    public boolean rightElementExist()
    { return rightExist; }
        
    //add the childDiv as child css element of the current parent element
    public void addThisChild(CssElement childDiv)
    { 
    	// Marks this element as a parent, appends the child and points the child back here. Adding
    	// the same child twice lists it twice, and adding it to a second parent replaces only its
    	// back-link.
    	isParentElement = true;
    	childDivElementList.add(childDiv);
    	childDiv.addParentCSS(this);
        DebugLog1(childDiv.getName() + " is added as the child element to " + this.tagName);
    }
    
    //set the parent css of the current child css element
    private void addParentCSS(CssElement parent)
    { 
    	parentCSS = parent; 
    }
    
	// returns the parent CSS if exist
    public CssElement getParentCSS()
    {
	    return parentCSS;
    }
    
    // returns true if the current CSS is a parent element and false otherwise
    public boolean isParentElement()
    {
    	return isParentElement; 
    }
    
    /**
     * Overrides the flag that addThisChild sets, without changing the child list.
     */
    public void setParentElement(boolean isParentElement) {
		this.isParentElement = isParentElement;
	}
   
    // returns the rendered bitmap of the element
    public Bitmap getRenderedBitmap() {
        return this.renderedBitmap;
    }    
    
    /**
     * Stores the bitmap reference as given; the element does not create or recycle it.
     */
    public void setRenderedBitmap(Bitmap renderedBitmap) {
		this.renderedBitmap = renderedBitmap;
	}

	public void setAnimationView(AnimationView inputAnimView)  {
        animView = inputAnimView;
    }
    
   
    // returns the animation view of the element
    public AnimationView getAnimationView()
    {
        return animView;
    }
    
    public void setParentLayout(ViewGroup layout) {
        this.parentLayout = layout;
    }
    
    // returns the view group of the current element
    public ViewGroup getParentLayout()
    {
        return this.parentLayout;
    }
    
    public void setImageView(ImageView view) {
        imageView = view;
    }
    
    // returns the image view of the element
    public ImageView getImageView()
    {
        return imageView;
    }
    
    // adds the inputed TextView to the list of TextViews of current CSS
    public void addTextView(TextView view)
    {
        textViewList.add(view);
    }
    
    // returns the list of text views of current CSS
    public List<TextView> getTextViewList()
    {
        return textViewList;
    }
    
    /**
     * Hands this element to a new OpacityRendering on each call and applies the given opacity
     * through it.
     */
    public void renderWithOpacity(float opacity) {
        OpacityRendering opacityRendering = new OpacityRendering(this);
        opacityRendering.applyWith(opacity);
	}
    
	/**
	 * Logs only when debugParserLevel is above 0; msg is used as a String.format pattern filled
	 * from args.
	 */
	private void DebugLog(String msg, Object... args)
	{
		if (GarmezaGlobals.debugParserLevel > 0) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
	
	/**
	 * Detail logging for each property, emitted only when debugParserLevel is above 1.
	 */
	private void DebugLog1(String msg, Object... args)
	{
		if (GarmezaGlobals.debugParserLevel > 1) {
			Logs.v(TAG, String.format(msg, args));
		}
	}
    
}
