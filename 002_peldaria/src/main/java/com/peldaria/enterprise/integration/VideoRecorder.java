/*
 * Captures the screen on a background thread and encodes the frames into output.mp4 in the working
 * directory with the Xuggler media writer. startRecording sets the frame rate and launches the
 * thread. record then loops while the recording flag stays true, capturing, scaling and encoding a
 * frame and sleeping one frame interval. endRecord clears the flag and waits for the loop to close
 * the writer.
 */
package com.peldaria.enterprise.integration;

import com.xuggle.mediatool.IMediaWriter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.xuggler.IRational;
import com.xuggle.xuggler.demos.CaptureScreenToFile;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

public class VideoRecorder {
		public boolean recording; 
		private static IRational FRAME_RATE;
		/**
		 * Body shared by every run. Each start wraps it in a fresh Thread, because a Thread object
		 * can be started only once, which lets the recorder start again after endRecord.
		 */
		private final Thread processRecording;
		private Thread running;
		private boolean started;
		protected double quality = .50; // value in the range [0, 1] where 1
										// implies unmodified
		protected int framesPerSecond = 2;

		public VideoRecorder() throws Exception {
			super();
			started = false;
			processRecording = new Thread() {
				public void run() {
					try {
						record();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
		}

		public synchronized void startRecording() {
			// Set before the started check, so each call picks up the current framesPerSecond;
			// record reads this static field, which all recorders share.
			FRAME_RATE = IRational.make(framesPerSecond, 1);
			if (started) {
					return;
			}
			started = true;
			recording = true;
			running = new Thread(processRecording);
			running.start();
			return;
		}

		public void endRecord() {
			// Clearing the flag ends the capture loop after its current frame and sleep, and join
			// then waits until the writer is closed.
			recording = false;
			try {
				running.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
			started = false;
		}

		private void record() throws Exception {
			// step 1: create a media writer
			try {
				final String outFile = "output.mp4";
				Robot robot = new Robot();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				Rectangle screenBounds = new Rectangle(toolkit.getScreenSize());

				IMediaWriter writer = ToolFactory.makeWriter(outFile);
				// Example: a 1366x768 screen at quality 0.5 gives 683x384, and the odd width is
				// then raised to 684 below.
				int width = (int) (Math.round(screenBounds.width * quality));
				int height = (int) (Math.round(screenBounds.height * quality));

				// round odd dimensions up to even sizes
				if ((height & 1) != 0) {
					height++;
					System.out.println("Adjusting captured video height to even size -> "+ height);
				}
				if ((width & 1) != 0) {
					width++;
					System.out.println("Adjusting captured video width to even size  -> "+ width);
				}
				// Stream 0 uses the rate set in startRecording and the even dimensions above;
				// every frame is scaled to this size before encoding.
				writer.addVideoStream(0, 0, FRAME_RATE, width, height);

				// Timestamps are measured from here in elapsed wall-clock time, so playback
				// follows real time even when a capture takes longer than the frame interval.
				long startTime = System.nanoTime();

				while (recording) {

					BufferedImage capture = robot.createScreenCapture(screenBounds);
					// scale the capture to the declared stream size
					BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
					Graphics2D g = screen.createGraphics();
					g.drawImage(capture, 0, 0, width, height, null);
					g.dispose();
					// convert to the right image type
					BufferedImage bgrScreen = CaptureScreenToFile.convertToType(screen,BufferedImage.TYPE_3BYTE_BGR);
					// encode frame to video
					writer.encodeVideo(0, bgrScreen, System.nanoTime() - startTime,TimeUnit.NANOSECONDS);
					// Pauses one frame interval, 1000 / 2 = 500 ms at the default rate, with
					// capture and encode time coming on top of it.
					Thread.sleep((long) (1000. / FRAME_RATE.getDouble()));
				}
				// tell the writer to close and write the trailer if needed
				writer.close();
			} catch (Throwable e) {
				System.err.println("an error occurred: "+ e.getMessage());
				// Rethrown after logging, so the thread body prints the stack trace and the thread
				// ends.
				throw e;
			}
		}
}
