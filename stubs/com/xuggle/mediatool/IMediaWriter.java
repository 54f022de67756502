/*
 * Stand-in for xuggle's IMediaWriter (xuggle is not served): writes video frames to a media file.
 */
package com.xuggle.mediatool;

import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import com.xuggle.xuggler.IRational;

public interface IMediaWriter {

	int addVideoStream(int inputIndex, int streamId, IRational frameRate, int width, int height);

	void encodeVideo(int streamIndex, BufferedImage image, long timeStamp, TimeUnit timeUnit);

	void close();

}
