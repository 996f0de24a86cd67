/*
 * Parses HTML and a style sheet into a NativeRender through the SDK's native render manager, after
 * starting the local vendor server, resetting the web app's account state and initializing the
 * SDK. Each test parses the shared HTML and CSS, or a variant of them, and checks one part of the
 * result: window size, elements, colours, image URLs, keyframes, or a sheet that fails. setUp
 * waits for init to report success before any test parses, and tearDown destroys the SDK and then
 * sleeps.
 */
package com.garmeza.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmeza.Garmeza;
import com.garmeza.GarmezaManager;
import com.garmeza.GarmezaTest;
import com.garmeza.render.AnimationSetting;
import com.garmeza.render.AnimationViewSet;
import com.garmeza.render.NativeRender;
import com.github.jknack.css.types.CSSTransformEnumType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vendor.webapp.VendorServer;
import vendor.webapp.WebAppPage;

/** The web app's HTML and CSS as the SDK parses them for its native window. */
@RunWith(RobolectricTestRunner.class)
public class NativeParserTest {
	/**
	 * The unstyled div has no CSS rule, so the tests expect it to produce no element.
	 */
	private static final String HTML = "<html><body><div id=\"banner\"><p class=\"title\">Level up</p></div>"
			+ "<div id=\"sprite\"></div><div id=\"unstyled\"></div></body></html>";

	/**
	 * The enter keyframes are written as to, from, then 50%, 60%, out of order, so the test can
	 * check that the parser sorts them. rgba(10, 20, 30, 0.5) and #0a141e are the same red, green
	 * and blue in two notations.
	 */
	private static final String CSS = "<style>\n"
			+ "body { width: 320px; height: 50%; top: 10px; left: 5px; background-color: rgba(10, 20, 30, 0.5);"
			+ " animation: enter 1000ms 0.5s 2; }\n"
			+ "#banner { width: 100%; height: 100%; background-color: #0a141e; }\n"
			+ "#sprite { width: 64px; height: 64px; background-image: url('images/sprite.png');"
			+ " background-position: 0px 0px; animation: coin 1s steps(4, end) infinite; }\n"
			+ "p.title { font-family: \"Times New Roman\", serif; font-size: 14px; font-style: italic;"
			+ " font-weight: bold; color: #f80; text-align: right; }\n"
			+ "@keyframes enter { to { transform: translate(10px, -20%) scale(2) rotate(45deg); opacity: 1; }"
			+ " from { transform: translateX(-100%); opacity: 0; } 50%, 60% { opacity: 0.5; } }\n"
			+ "@keyframes coin { from { background-position: 0px 0px; } to { background-position: -400px -80px; } }\n"
			+ "</style>";

	private NativeRender render;

	@Before
	public void setUp() throws Exception {
		VendorServer.start();
		WebAppPage.reset();
		GarmezaTest.InitCallback callback = new GarmezaTest.InitCallback();
		Garmeza.init(RuntimeEnvironment.getApplication(), "key-1", callback);
		// Parsing fetches the native render manager from GarmezaManager, so it has to wait here
		// until init has called back with success.
		GarmezaTest.waitFor(() -> callback.success);
	}

	@After
	public void tearDown() throws InterruptedException {
		Garmeza.onDestroy();
		Thread.sleep(1500);
	}

	/** Parses as the SDK's window does. */
	private NativeRender parse(String html, String css) {
		// setHtml and setCSS must both run before startParsing, which reads them to fill the
		// render returned afterwards.
		NativeRenderManager manager = GarmezaManager.getInstance().getNativeRenderManager();
		manager.setHtml(html);
		manager.setCSS(css);
		manager.startParsing(null);
		return manager.getNativeRender();
	}

	/**
	 * Returns the first element whose name matches the selector text, such as "#banner", or null
	 * if there is none.
	 */
	private static CssElement element(NativeRender render, String name) {
		for (CssElement element : render.getCssElementList()) {
			if (element.getName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	@Test
	public void bodyIdAndClassRulesBecomeTheWindowAndItsElements() {
		render = parse(HTML, CSS);
		GarmezaWindowParams window = render.getWindowParams();
		assertEquals(320, window.getWidth());
		// A height of 50% resolves against the device height.
		assertEquals(window.getDeviceHeight() / 2, window.getHeight());
		// Only #banner and #sprite count, because body becomes the window and #unstyled has no
		// rule.
		assertEquals(2, render.getCssElementList().size());

		CssElement banner = element(render, "#banner");
		// The banner's 100% width resolves to the body's 320px.
		assertEquals(320, banner.getWidth());
		CssText title = banner.getTextElementList().get(0);
		assertEquals("Level up", title.getText());
		assertEquals(14f, title.getFont().getFontsize(), 0f);
		assertTrue(element(render, "#unstyled") == null);

		// A nested div is one element, also when some other div has no rule.
		render = parse("<html><body><div id=\"banner\"><div id=\"sprite\"></div></div><div id=\"unstyled\"></div></body></html>", CSS);
		// Here #sprite sits inside #banner, but the count is still two.
		assertEquals(2, render.getCssElementList().size());
	}

	@Test
	public void coloursInEachNotationGiveRedGreenAndBlue() {
		render = parse(HTML, CSS);
		CssColor body = render.getWindowParams().getBodyElement().getBackground().getColor();
		CssColor banner = element(render, "#banner").getBackground().getColor();
		CssColor text = element(render, "#banner").getTextElementList().get(0).getColor();
		// The mask drops the alpha byte, so rgba(10, 20, 30, 0.5) must give 0x0a, 0x14 and 0x1e.
		assertEquals(0x0a141e, body.getRgb() & 0xffffff);
		assertEquals(0x0a141e, banner.getRgb() & 0xffffff);
		// The short form #f80 doubles each digit, giving ff8800.
		assertEquals(0xff8800, text.getRgb() & 0xffffff);
	}

	@Test
	public void urlsAreResolvedAgainstTheWebApp() {
		render = parse(HTML, CSS);
		// The relative url('images/sprite.png') is resolved against the web app's address.
		assertEquals("http://webapp.vendor.example/app/images/sprite.png",
				element(render, "#sprite").getBackground().getImageUrl());
	}

	@Test
	public void keyframesAreSortedWithFromAndToAndTheirTransforms() {
		render = parse(HTML, CSS);
		AnimationViewSet enter = render.getBodyAnimView().animationViewSetList.get(0);
		// 1000ms becomes 1.0 seconds. The 0.5s delay and the count of 2 come from the animation
		// shorthand.
		assertEquals(1.0f, enter.duration, 0f);
		assertEquals(0.5f, enter.delay, 0f);
		assertEquals(2, enter.iterationCount);
		float[] percentages = new float[enter.keyframes.size()];
		for (int i = 0; i < percentages.length; i++) {
			percentages[i] = enter.keyframes.get(i).percentage;
		}
		// from maps to 0 and to maps to 100. The selector "50%, 60%" gives two keyframes, and all
		// four come out in ascending order.
		assertEquals("[0.0, 50.0, 60.0, 100.0]", java.util.Arrays.toString(percentages));
		AnimationSetting to = enter.keyframes.get(3);
		assertEquals(CSSTransformEnumType.TRANSLATE, to.cssParam.transforms.get(0).transformType);
		// Index 3 is "to". Its translate(10px, -20%) keeps -20 as the number on the Y part.
		assertEquals(-20, to.cssParam.transforms.get(0).translateY.number().intValue());
		assertEquals(2f, to.cssParam.transforms.get(1).scaleY.number().floatValue(), 0f);
		assertEquals(CSSTransformEnumType.ROTATE, to.cssParam.transforms.get(2).transformType);
		assertEquals(CSSTransformEnumType.TRANSLATE_X, enter.keyframes.get(0).cssParam.transforms.get(0).transformType);
	}

	@Test
	public void stepsAreInterpolatedOnBothXAndYAndInfiniteIsMinusOne() {
		render = parse(HTML, CSS);
		AnimationViewSet coin = element(render, "#sprite").getAnimationView().animationViewSetList.get(0);
		assertEquals(-1, coin.iterationCount);
		List<AnimationSetting> frames = coin.keyframes;
		// steps(4, end) yields five keyframes, at 0, 25, 50, 75 and 100 percent.
		assertEquals(5, frames.size());
		AnimationSetting second = frames.get(1);
		assertEquals(25f, second.percentage, 0f);
		// At 25%, x is 0 + 0.25 × (-400 - 0) = -100 and y is 0 + 0.25 × (-80) = -20.
		assertEquals(-100, second.cssParam.backgroundPositionX.number().intValue());
		assertEquals(-20, second.cssParam.backgroundPositionY.number().intValue());

		// Steps start from the first keyframe's position.
		render = parse(HTML, CSS.replace("from { background-position: 0px 0px; } to { background-position: -400px -80px; }",
				"from { background-position: -100px -20px; } to { background-position: -500px -100px; }"));
		second = element(render, "#sprite").getAnimationView().animationViewSetList.get(0).keyframes.get(1);
		// Starting from the first keyframe: x = -100 + 0.25 × (-500 + 100) = -200, and y = -20 +
		// 0.25 × (-100 + 20) = -40.
		assertEquals(-200, second.cssParam.backgroundPositionX.number().intValue());
		assertEquals(-40, second.cssParam.backgroundPositionY.number().intValue());
	}

	@Test
	public void aSheetThatDoesNotParseGivesNoWindow() {
		// The body rule's brace is never closed, so no body element and no elements result.
		render = parse(HTML, "<style>body { width: 320px; </style>");
		assertNull(render.getWindowParams().getBodyElement());
		assertTrue(render.getCssElementList().isEmpty());

		// Calls a NativeParser directly on the same broken sheet. The test expects getStuff to
		// give "[]".
		NativeParser parser = new NativeParser(GarmezaManager.getInstance().getNativeRenderManager());
		parser.parse(HTML, "<style>body { width: 320px; </style>");
		assertEquals("[]", parser.getStuff());
	}
}
