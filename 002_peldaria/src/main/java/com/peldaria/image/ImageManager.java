package com.peldaria.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Wrapper;

/**
 * Bitmap image search: finds a target image inside a source image pixel by pixel.
 * The similarity of a place is 1 - (mean difference of the red, green and blue values) / 255;
 * the best place whose similarity reaches the threshold wins and its centre is returned as {x,y}.
 */
public class ImageManager {

	public static BufferedImage scaleDown(BufferedImage image, int scaledPixels) {
		int largest = Math.max(image.getWidth(), image.getHeight());
		if (scaledPixels <= 0 || largest <= scaledPixels) {
			return image;
		}
		int width = Math.max(1, image.getWidth() * scaledPixels / largest);
		int height = Math.max(1, image.getHeight() * scaledPixels / largest);
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	public static NativeObject getXY(Object target, BufferedImage source, double threshold) throws Exception {
		BufferedImage image = toImage(target);
		int tw = image.getWidth();
		int th = image.getHeight();
		int sw = source.getWidth();
		int sh = source.getHeight();
		if (tw > sw || th > sh) {
			return null;
		}
		int[] t = image.getRGB(0, 0, tw, th, null, 0, tw);
		int[] s = source.getRGB(0, 0, sw, sh, null, 0, sw);
		// the largest sum of differences still within the threshold; lowered to the best place found so far
		long budget = (long) Math.floor((1 - threshold) * 255 * 3 * tw * th);
		int bestX = -1, bestY = -1;
		for (int y = 0; y + th <= sh; y++) {
			for (int x = 0; x + tw <= sw; x++) {
				long diff = difference(t, tw, th, s, sw, x, y, budget);
				if (diff <= budget) {
					budget = diff - 1;
					bestX = x;
					bestY = y;
					if (diff == 0) {
						return centre(bestX, bestY, tw, th);
					}
				}
			}
		}
		return bestX < 0 ? null : centre(bestX, bestY, tw, th);
	}

	public static NativeArray getXY(Object[] targets, BufferedImage source, double threshold) throws Exception {
		NativeArray result = new NativeArray(targets.length);
		int counter = 0;
		for (; counter < targets.length; counter++) {
			NativeObject xy = getXY(targets[counter], source, threshold);
			result.put(counter, result, xy);
			if (xy != null) {
				break;
			}
		}
		for (counter++; counter < targets.length; counter++) {
			result.put(counter, result, null);
		}
		return result;
	}

	// sum of the colour differences of the target laid at x,y; stops once it exceeds the budget
	private static long difference(int[] t, int tw, int th, int[] s, int sw, int x, int y, long budget) {
		long diff = 0;
		for (int ty = 0; ty < th; ty++) {
			int row = (y + ty) * sw + x;
			int trow = ty * tw;
			for (int tx = 0; tx < tw; tx++) {
				int a = t[trow + tx];
				int b = s[row + tx];
				diff += Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff))
						+ Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
						+ Math.abs((a & 0xff) - (b & 0xff));
			}
			if (diff > budget) {
				return diff;
			}
		}
		return diff;
	}

	private static NativeObject centre(int x, int y, int width, int height) {
		NativeObject xy = new NativeObject();
		xy.put("x", xy, Integer.valueOf(x + width / 2));
		xy.put("y", xy, Integer.valueOf(y + height / 2));
		return xy;
	}

	private static BufferedImage toImage(Object target) throws Exception {
		if (target instanceof Wrapper) {
			target = ((Wrapper) target).unwrap();
		}
		if (target instanceof BufferedImage) {
			return (BufferedImage) target;
		}
		throw new Exception("Image to search is not an image: " + target);
	}
}
