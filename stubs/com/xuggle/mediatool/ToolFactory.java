/*
 * Stand-in for xuggle's ToolFactory (xuggle is not served): makes a writer that hands the frames on to
 * jcodec's H.264 encoder, writing an MP4 file.
 */
package com.xuggle.mediatool;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.awt.AWTSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Rational;

import com.xuggle.xuggler.IRational;

public class ToolFactory {

	public static IMediaWriter makeWriter(String url) {
		return new JCodecWriter(new File(url));
	}

	private static class JCodecWriter implements IMediaWriter {

		private final File file;
		private AWTSequenceEncoder encoder;
		private int width;
		private int height;

		JCodecWriter(File file) {
			this.file = file;
		}

		public int addVideoStream(int inputIndex, int streamId, IRational frameRate, int width, int height) {
			this.width = width;
			this.height = height;
			try {
				encoder = new AWTSequenceEncoder(NIOUtils.writableChannel(file),
						Rational.R((int) Math.round(frameRate.getDouble() * 1000), 1000));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return 0;
		}

		public void encodeVideo(int streamIndex, BufferedImage image, long timeStamp, TimeUnit timeUnit) {
			BufferedImage frame = image;
			if (image.getWidth() != width || image.getHeight() != height) {
				frame = new BufferedImage(width, height, image.getType());
				Graphics2D g = frame.createGraphics();
				g.drawImage(image, 0, 0, width, height, null);
				g.dispose();
			}
			try {
				encoder.encodeImage(frame);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void close() {
			try {
				encoder.finish();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

}
