/*
 * Stand-in for the H.264 encoder of the camera maker's SDK (ChirdSdk), which no registry serves:
 * it hands the frames on to jcodec (org.jcodec:jcodec), which writes H.264 into an MP4 file.
 */
package ChirdSdk.ChirdCoder;

import android.util.Log;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AvcEncoder {

	private final int mWidth;
	private final int mHeight;
	private final int mFrameRate;
	private final String mFileName;

	/** At most this many frames wait; a frame that finds the queue full is dropped. */
	private static final int QUEUE_FRAMES = 8;
	private final LinkedBlockingQueue<Frame> mQueue = new LinkedBlockingQueue<Frame>(QUEUE_FRAMES);
	private volatile boolean isRunning = false;
	private Thread mEncoderThread = null;

	/**
	 * @param fps the stream's frame rate; framerate is taken when the stream gives none
	 * @param fileName the output file, without its ".mp4"
	 */
	public AvcEncoder(int width, int height, int fps, int framerate, String fileName) {
		mWidth = width;
		mHeight = height;
		mFrameRate = fps > 0 ? fps : framerate;
		mFileName = fileName;
	}

	public static boolean isH264CodecSupport() {
		try {
			Class.forName("org.jcodec.codecs.h264.H264Encoder");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Queues one NV12 frame of width*height*3/2 bytes with its capture time; the array is kept,
	 * not copied.
	 */
	public void putYUVData(byte[] buffer, int length) {
		if (isRunning && length >= mWidth * mHeight * 3 / 2) {
			mQueue.offer(new Frame(buffer, System.currentTimeMillis()));
		}
	}

	private static final class Frame {
		final byte[] data;
		final long time;

		Frame(byte[] data, long time) {
			this.data = data;
			this.time = time;
		}
	}

	public void StartEncoderThread() {
		isRunning = true;
		mEncoderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				encode();
			}
		}, "AvcEncoder");
		mEncoderThread.start();
	}

	/**
	 * Encodes what is still queued, closes the file and returns when it is written.
	 */
	public void StopThread() {
		isRunning = false;
		if (mEncoderThread != null) {
			try {
				mEncoderThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void encode() {
		SeekableByteChannel out = null;
		try {
			out = NIOUtils.writableChannel(new File(mFileName + ".mp4"));
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
			MuxerTrack track = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(mWidth, mHeight), ColorSpace.YUV420J));
			H264Encoder encoder = H264Encoder.createH264Encoder();
			Picture picture = Picture.create(mWidth, mHeight, ColorSpace.YUV420J);
			// Times are in ms from the first frame; each frame lasts until the next one comes.
			long start = -1;
			int frameNo = 0;
			Packet last = null;
			while (isRunning || !mQueue.isEmpty()) {
				Frame frame = mQueue.poll(100, TimeUnit.MILLISECONDS);
				if (frame != null) {
					NV12ToPicture(frame.data, picture);
					VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture,
							ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
					if (start < 0) {
						start = frame.time;
					}
					Packet packet = Packet.createPacket(encoded.getData(), frame.time - start, 1000, 0, frameNo++,
							encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
					if (last != null) {
						last.setDuration(packet.getPts() - last.getPts());
						track.addFrame(last);
					}
					last = packet;
				}
			}
			if (last != null) {
				last.setDuration(1000 / mFrameRate);
				track.addFrame(last);
			}
			muxer.finish();
		} catch (IOException e) {
			Log.e("AvcEncoder", "encoding failed", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			NIOUtils.closeQuietly(out);
		}
	}

	// jcodec keeps planar samples less 128.
	private void NV12ToPicture(byte[] nv12, Picture picture) {
		int frameSize = mWidth * mHeight;
		byte[] y = picture.getPlaneData(0);
		byte[] u = picture.getPlaneData(1);
		byte[] v = picture.getPlaneData(2);
		for (int i = 0; i < frameSize; i++) {
			y[i] = (byte) ((nv12[i] & 0xff) - 128);
		}
		for (int i = 0; i < frameSize / 4; i++) {
			u[i] = (byte) ((nv12[frameSize + 2 * i] & 0xff) - 128);
			v[i] = (byte) ((nv12[frameSize + 2 * i + 1] & 0xff) - 128);
		}
	}
}
