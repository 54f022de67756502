/*
 * Stand-in for xuggle's CaptureScreenToFile demo (xuggle is not served): only its image conversion.
 */
package com.xuggle.xuggler.demos;

import java.awt.image.BufferedImage;

public class CaptureScreenToFile {

	public static BufferedImage convertToType(BufferedImage sourceImage, int targetType) {
		if (sourceImage.getType() == targetType) {
			return sourceImage;
		}
		BufferedImage image = new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), targetType);
		image.getGraphics().drawImage(sourceImage, 0, 0, null);
		return image;
	}

}
