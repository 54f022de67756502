package com.peldaria.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

import com.peldaria.mobile.RecordingListener;

public class RobotClientTest {
	/**
	 * The window is placed here, so a picture pixel (x, y) is at screen (LEFT + x, TOP + y).
	 */
	private static final int LEFT = 200, TOP = 150;
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 28);
	private static final BufferedImage picture = picture();
	private static JWindow window;
	private static final AtomicReference<Point> clicked = new AtomicReference<Point>();

	// shapes on the left for the bitmap and feature searches, lines of text on the right for the OCR search
	private static BufferedImage picture() {
		BufferedImage image = new BufferedImage(640, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 300);
		// Fixed seed, so the shapes are identical every run and the searches always have the same
		// picture to match.
		Random random = new Random(7);
		for (int i = 0; i < 60; i++) {
			g.setColor(new Color(random.nextInt(0xffffff)));
			// The rightmost edge is at most 259 + 49 = 308, so the shapes stay left of the text
			// drawn from x 330.
			int x = random.nextInt(260), y = random.nextInt(260), w = 10 + random.nextInt(40), h = 10 + random.nextInt(40);
			if (i % 2 == 0) {
				g.fillRect(x, y, w, h);
			} else {
				g.fillOval(x, y, w, h);
			}
		}
		// marks near the corners of the part searched by its features, so that only its centre sees them all
		g.setColor(Color.BLACK);
		// The searched part spans x 40 to 220 and y 50 to 250; each 8x8 mark starts 6 pixels in
		// from a corner.
		for (int[] corner : new int[][] { { 46, 56 }, { 202, 56 }, { 46, 236 }, { 202, 236 } }) {
			g.fillRect(corner[0], corner[1], 8, 8);
		}
		text(g, 330, new String[] { "Order summary", "Submit order", "Cancel and go back" });
		g.dispose();
		return image;
	}

	private static void text(Graphics2D g, int left, String[] lines) {
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(FONT);
		for (int i = 0; i < lines.length; i++) {
			// Baselines fall at y 60, 130 and 200; tests take baseline minus 10 as the vertical
			// middle of a line.
			g.drawString(lines[i], left, 60 + i * 70);
		}
	}

	@BeforeClass
	public static void show() throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			window = new JWindow();
			JLabel label = new JLabel(new ImageIcon(picture));
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Event coordinates are relative to the label, which fills the window, so the
					// offsets turn them into screen coordinates.
					clicked.set(new Point(LEFT + e.getX(), TOP + e.getY()));
				}
			});
			window.getContentPane().add(label);
			window.setBounds(LEFT, TOP, picture.getWidth(), picture.getHeight());
			window.setVisible(true);
		});
		// Gives the window time to be painted before tests capture the screen.
		Thread.sleep(1000);
	}

	@AfterClass
	public static void hide() throws Exception {
		if (window != null) {
			SwingUtilities.invokeAndWait(() -> window.dispose());
		}
	}

	private static RobotClient client() throws Exception {
		RobotClient client = new RobotClient() {
		};
		// Desktop calls fail until startUX has run, as desktopCallsAskForStartUXFirst checks.
		client.startUX();
		return client;
	}

	private static void assertNear(int x, int y, NativeObject xy, int pixels) {
		assertNotNull("not found", xy);
		// The found position holds Integer x and y; other number types would fail this cast.
		int fx = (Integer) xy.get("x"), fy = (Integer) xy.get("y");
		assertTrue("found at " + fx + "," + fy + " not " + x + "," + y, Math.abs(fx - x) <= pixels && Math.abs(fy - y) <= pixels);
	}

	@Test
	public void clicksWhereItIsTold() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		client().clickXY(LEFT + 40, TOP + 30);
		Thread.sleep(300);
		assertEquals(new Point(LEFT + 40, TOP + 30), clicked.get());
	}

	@Test
	public void screenshotIsHandedToTheListenersAsJpeg() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		RobotClient client = client();
		RecordingListener listener = new RecordingListener();
		client.eventListeners.add(listener);
		BufferedImage screen = client.takeScreenshot();
		// Picture pixel (100, 100) is shown at screen (LEFT + 100, TOP + 100).
		assertEquals(picture.getRGB(100, 100), screen.getRGB(LEFT + 100, TOP + 100));
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(listener.snapshots.get(0)));
		assertEquals(screen.getWidth(), sent.getWidth());
		File saved = File.createTempFile("screen", ".png");
		// 640 caps the longer side and keeps the aspect ratio, e.g. a 1920x1080 screen is saved as
		// 640x360.
		client.saveScreenshot(saved.getPath(), 640);
		BufferedImage scaled = ImageIO.read(saved);
		saved.delete();
		assertEquals(640, Math.max(scaled.getWidth(), scaled.getHeight()));
		assertEquals(screen.getWidth() * 640 / Math.max(screen.getWidth(), screen.getHeight()), scaled.getWidth());
	}

	@Test
	public void findsAShownImageByBitmap() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		RobotClient client = client();
		client.setImgComparisonType("bitmap");
		// The 80x80 part at (60, 80) has its centre at (100, 120); the answer is that centre, in
		// screen coordinates.
		assertNear(LEFT + 100, TOP + 120, client.findImageXY(picture.getSubimage(60, 80, 80, 80)), 2);
	}

	@Test
	public void findsAShownImageByItsFeatures() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		RobotClient client = client();
		client.setImgComparisonType("openImage");
		// the answer is the matched keypoint with the most neighbours; RANSAC samples at random, so it is one of
		// the keypoints near the centre of the 180x200 part, not always the same
		assertNear(LEFT + 130, TOP + 150, client.findImageXY(picture.getSubimage(40, 50, 180, 200)), 45);
	}

	@Test
	public void findsAShownImageByItsText() throws Exception {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		BufferedImage target = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 80);
		text(g, 10, new String[] { "Submit order" });
		g.dispose();
		RobotClient client = client();
		client.setImgComparisonType("ocr");
		int width = picture.createGraphics().getFontMetrics(FONT).stringWidth("Submit order");
		// "Submit order" is the second line, drawn from x 330 with baseline 130; the answer is the
		// middle of the words.
		assertNear(LEFT + 330 + width / 2, TOP + 130 - 10, client.findImageXY(target), 8);
	}

	@Test
	public void bitmapSearchFindsANearMatchButNotADifferentImage() throws Exception {
		// No startUX: searching a given image, not the screen, needs no display, so this test also
		// runs headless.
		RobotClient client = new RobotClient() {
		};
		client.setImgComparisonType("bitmap");
		BufferedImage near = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 80; x++) {
				Color c = new Color(picture.getRGB(60 + x, 80 + y));
				// Shifts red up and green down by 8, clamped to 0 to 255, so no pixel matches
				// exactly.
				near.setRGB(x, y, new Color(Math.min(255, c.getRed() + 8), Math.max(0, c.getGreen() - 8), c.getBlue()).getRGB());
			}
		}
		// Against a given image the answer is in that image's coordinates, and the near copy is
		// still found at the exact centre.
		assertNear(100, 120, client.findImageXY(near, picture), 0);
		BufferedImage different = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = different.createGraphics();
		g.setColor(Color.MAGENTA);
		g.fillOval(0, 0, 80, 80);
		g.dispose();
		assertNull(client.findImageXY(different, picture));
	}

	@Test
	public void ocrSearchFindsTheWordsOfTheLastLineToo() throws Exception {
		BufferedImage page = new BufferedImage(640, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 200);
		text(g, 20, new String[] { "Invoice total due today", "Pay now" });
		g.dispose();
		RobotClient client = new RobotClient() {
		};
		int width = page.createGraphics().getFontMetrics(FONT).stringWidth("Pay now");
		assertNear(20 + width / 2, 130 - 10, client.findImageXY("Pay now", page), 8);
		// with several targets, the first one found is answered at its place
		client.setImgComparisonType("ocr");
		NativeArray found = client.findImageXY(new Object[] { "Refund", "Pay now" }, page);
		// A target that is not found leaves null at its index.
		assertNull(found.get(0));
		assertNear(20 + width / 2, 130 - 10, (NativeObject) found.get(1), 8);
	}

	@Test
	public void desktopCallsAskForStartUXFirst() {
		RobotClient client = new RobotClient() {
		};
		try {
			client.clickXY(10, 10);
			fail();
		} catch (Exception e) {
			assertEquals("Please start ux support with startUX();", e.getMessage());
		}
	}
}
