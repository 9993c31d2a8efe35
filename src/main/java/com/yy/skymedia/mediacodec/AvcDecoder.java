/*
 * Decodes H.264 with MediaCodec into a Surface that feeds a SurfaceTexture bound to an external
 * OES texture, then latches each frame and hands texture, transform matrix and timestamp to
 * native_drawFrame. initDecoder builds the format, a HandlerThread on which the SurfaceTexture is
 * created, the texture and the codec; closeDecoder tears them down. Frames go through either
 * decodeFrame, which feeds, waits and draws in one call, or the split sendPacket/receiveFrame
 * pair, which hand off through mAsyncWaittingNewImage. onFrameAvailable runs on the HandlerThread
 * and signals awaitNewImage on the caller's thread through mFrameSyncObject and mFrameAvailable.
 * flushDecoder either flushes the codec or rebuilds it after end of stream.
 */
package com.yy.skymedia.mediacodec;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.yy.skymedia.SkyLog;
import com.yy.skymedia.glcore.OffscreenSurface;
import com.yy.skymedia.utils.HandlerUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * @brief A simple implementation of an avc/h.264 decoder
 */
@SuppressLint("NewApi")
public class AvcDecoder implements SurfaceTexture.OnFrameAvailableListener {
    public static final String TAG = "MediaCodecDecoder";
    public static final String VIDEO_MIME_TYPE = "video/avc";
    
    // error code for MediaCodec
    public static final int ERROR_OK                    = 0;       ///< ok
    public static final int ERROR_EOF                   = -1;      ///< end of file for decoding
    public static final int ERROR_FAIL                  = -2;      ///< general error
    public static final int ERROR_UNUSUAL               = -3;      ///< unknow output buffer / timeout
    public static final int ERROR_HARDWARE              = -2333;   ///< fatal cause of MediaCodec when decoding, need restart av-decoder
    public static final int ERROR_WAITTINGNEWIMAGE      = -2334;   ///< wait for new image coming
    
    public MediaFormat     mFormat  = null;
    public int             mSurfaceTexID   = 0;
    public SurfaceTexture  mSurfaceTexture = null;
    public Surface         mSurface        = null;
    /**
     * Refilled by every dequeueOutputBuffer call; receiveFrame and decodeFrame read its
     * presentationTimeUs after the decode that filled it.
     */
    public MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    
    public MediaCodec      mDecoder = null;
    public boolean mDecoderStarted = false;
    
    public final Object mFrameSyncObject = new Object();// guards mFrameAvailable
    public boolean mFrameAvailable = false;
    
    /**
     * Long.MIN_VALUE marks that no frame has been rendered yet; cleanupDecoder restores it.
     * getInfoByFlag returns these two values for flags 1 and 2.
     */
    public long mTimestampOfLastDecodedFrame = Long.MIN_VALUE;
    public long mTimestampOfCurTexFrame = Long.MIN_VALUE;
    
    public boolean mInputBufferQueued = false; // true if ever put data to input buffers
    /**
     * Incremented per queued input packet and decremented per rendered output. Above 2 it
     * lengthens the output wait, and above 25 a failed decode is reported as ERROR_HARDWARE.
     */
    public int mPendingInputFrameCount = 0; // Note: Because of the delay of the port of  MediaCodec, use it for check when need reset
    public boolean mSawInputEOS = false; // if feed eos data
    public boolean mSawOutputEOS = false; // if get eos data from internal decoder
  
    public HandlerThread mFrameAvailableThread = null;
    public Handler mFrameAvailableHandler = null;
    
    public float[]  mSTMatrix = new float[16];
    
    /**
     * With kMaxSleepMS at 0, decodeFrame's computed delay is never positive, so its sleep branch
     * does not run.
     */
    public final long kMaxSleepMS = 0;
    public final int  kMaxDelayCount = 10;
    public int        mICurCount = 0;

    /**
     * Set when a frame was rendered to the Surface but not yet latched. While set, sendPacket
     * refuses input and receiveFrame may consume it.
     */
    public boolean mAsyncWaittingNewImage = false;
    
    public OffscreenSurface                 mOffscreenSurface = null;
    
    /*
     * Create ByteBuffer wrap from byte[]
     */
    private ByteBuffer createByteBuffer(byte[] by) {
        // java.nio.ByteBuffer.wrap(byte[] array, int arrayOffset, int length)
        return by != null ? ByteBuffer.wrap(by, 0, by.length) : null;
    }
 
    public static native void native_drawFrame(long timeStamp, int texID, float[] matrix);
    
    /**
     * Needs a current GL context on the calling thread, since it issues GLES calls directly.
     */
    public static int createExternalTexture() {
    	int[] textures = new int[1];  
    	GLES20.glGenTextures(1, textures, 0);  
    	int texID = textures[0];
    	
        // glGenTextures leaves 0 when no name was produced; 0 is returned as the failure value
        // that initDecoder checks.
        if (texID > 0) {
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texID);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);  
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);  
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);  
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            texID = 0;
        }
        
        return texID;
    }
    
    /**
     * Resets the id to 0 so a second closeDecoder does not delete the same name again.
     */
    private void deleteExternalTexture() {
		if (mSurfaceTexID != 0) {
			int[] textures = new int[] { mSurfaceTexID };
			GLES20.glDeleteTextures(1, textures, 0);
			mSurfaceTexID = 0;
		}
    }
    
	/**
	 * API 21 and later fetch a single buffer by index; older releases index into the whole input
	 * buffer array.
	 */
	private ByteBuffer getInputBufferByIdx(int inputIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mDecoder.getInputBuffer(inputIndex);        
        } else {
            return mDecoder.getInputBuffers()[inputIndex];              
	    }
	}
	
    /**
     * Configures the codec with mFormat and mSurface, so both must be set first. Any exception
     * leaves isSuccess false and triggers cleanupDecoder.
     */
    private boolean setupDecoder(String mime) {
    	boolean isSuccess = false;  	
    	try {
    		// Create the decoder, using the given MIME type. Note that the createDecoderByType() method throws an IOException, so you'll need to handle such exceptions 
    		// at some point, as well as any runtime exceptions thrown if the media component fails.
    		mDecoder = MediaCodec.createDecoderByType(mime);
    		 
    		mDecoder.configure(mFormat, mSurface, null, 0);
    		mDecoder.start();
    		mDecoderStarted = true;
    		 
    		// Restarts the decodeFrame delay counter for each new codec instance.
    		mICurCount = 0;
    		isSuccess = true;
    		 
        } catch (Exception e) {  
            e.printStackTrace();
        }    		
    	
        if (!isSuccess) {
            cleanupDecoder(); 
        }
    	
    	return isSuccess;
    }
    
    
    /**
     * Releases only the codec and resets decode state. mSurface and the SurfaceTexture stay alive,
     * so flushDecoder can call setupDecoder again with the same output surface.
     */
    public void cleanupDecoder() {
        if (mDecoder != null) {
            if (mDecoderStarted) {
                try {
                    // Flush runs only if input was ever queued. An exception in flush or stop is
                    // caught so release below still runs.
                    if (mInputBufferQueued) {
                        mDecoder.flush(); // ...discard any pending work (if input was fed)
                        mInputBufferQueued = false;
                    }
                    mDecoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mDecoderStarted = false;
            }
            mDecoder.release();
            mDecoder = null;
        }
        
        // reset all status
        mTimestampOfLastDecodedFrame = Long.MIN_VALUE;
        // Clearing both EOS flags and the pending count lets a rebuilt codec accept input again
        // and restores the zero output timeout.
        mTimestampOfCurTexFrame = Long.MIN_VALUE;
        mPendingInputFrameCount = 0;
        mSawInputEOS = false;
        mSawOutputEOS = false;
    }

    /**
     * The codec goes first because it was configured to render into mSurface. The Surface and
     * SurfaceTexture are then released on the thread that created them, before that thread's
     * looper is quit.
     */
    private int stopDecoder() {
    	cleanupDecoder();
    	
    	if (mFrameAvailableHandler != null)
    	HandlerUtils.postRunnableAndWaitFinish(mFrameAvailableHandler, new Runnable() {            
            @Override
            public void run() {
                // Release mSurface and mSurfaceTexture on the frame-available thread
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                 
                if (mSurfaceTexture != null) {
                    // Detaching the listener before release keeps late callbacks from touching
                    // mFrameSyncObject.
                    mSurfaceTexture.setOnFrameAvailableListener(null);
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }
            }
        });    
    	
    	if (mFrameAvailableThread != null) {
    	    mFrameAvailableThread.quit();
    	    mFrameAvailableThread = null;
    	    mFrameAvailableHandler = null;
    	}
    	
    	return ERROR_OK;
    }
    
    /**
     * csd-0 and csd-1 are MediaFormat's codec-specific-data keys, which for AVC carry the SPS and
     * PPS. A null buffer just omits that key. Returns -1 if format creation throws.
     */
    private int reconfigureMediaFormat(int width,
									int height,
									ByteBuffer csd0,
								    ByteBuffer csd1)
    {
        int ret = ERROR_OK;
        
        try {
            mFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
            
            if (csd0 != null) {
               mFormat.setByteBuffer("csd-0", csd0);
            }
            
            if (csd1 != null) {
                mFormat.setByteBuffer("csd-1", csd1);
            }
            
        } catch(Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        
        return ret;
    }
    
    /**
     * Always returns 0. The texture is deleted after stopDecoder, so like initDecoder it needs the
     * GL context current.
     */
    public int closeDecoder() {
    	stopDecoder();
    	deleteExternalTexture();
        return 0;
    }
    
	/**
	 * Must run on a thread with a current GL context. The same thread should later call
	 * decodeFrame or receiveFrame, because updateTexImage binds to the texture created here.
	 */
	public int initDecoder(int width, int height, 
		                    byte[] csd0Bytes, byte[] csd1Bytes, 
		                    Object avCodecContex) 
	{
		ByteBuffer csd0 = createByteBuffer(csd0Bytes);
		ByteBuffer csd1 = createByteBuffer(csd1Bytes);
		
		// setup format
		reconfigureMediaFormat(width, height, csd0, csd1);

		// create surface and surfacetexture
		// 1. create thread and attache
		mFrameAvailableThread = new HandlerThread("FrameAvailableThread");
		// A SurfaceTexture delivers onFrameAvailable on the looper of the thread that created it.
		// This thread therefore takes the callbacks while the decode thread blocks in
		// awaitNewImage.
		mFrameAvailableThread.start();
        mFrameAvailableHandler = new Handler(mFrameAvailableThread.getLooper());
        
		// 2. alloc textureid
		mSurfaceTexID = createExternalTexture();
		// The HandlerThread started above is still running on this return path.
		if (mSurfaceTexID == 0) {
			return ERROR_HARDWARE;
		}
		
		// 3. create SurfaceTexture and Surface on the frame-available thread
		HandlerUtils.postRunnableAndWaitFinish(mFrameAvailableHandler, new Runnable() {
            
            @Override
            public void run() {
                mSurfaceTexture = new SurfaceTexture(mSurfaceTexID);
                mSurfaceTexture.setOnFrameAvailableListener(AvcDecoder.this);
                mSurface = new Surface(mSurfaceTexture);
            }
        });

		// If the runnable did not produce a SurfaceTexture, the matrix falls back to identity.
		if (mSurfaceTexture != null) {
			mSurfaceTexture.getTransformMatrix(mSTMatrix);
		} else {
			Matrix.setIdentityM(mSTMatrix, 0);
		}
		
		// initDecoder MediaCodec
		if (!setupDecoder(VIDEO_MIME_TYPE)) {
			// Releases the Surface, SurfaceTexture and thread created above; the texture stays
			// until closeDecoder.
			stopDecoder();
			return ERROR_HARDWARE;
		}
		
		return ERROR_OK;
	}
	
	/**
	 * Call only after updateTexImage, so the matrix matches the latched frame.
	 */
	private void updateTransformMatrix() {
		// You might want to invert the texture as well; 
		// SurfaceTexture uses an inverted coordinate system by default.        
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
		// Flips the y axis. For an identity matrix, m[5] becomes -1 and m[13] becomes 1, so y maps
		// to 1 - y.
		mSTMatrix[5] = -mSTMatrix[5];
		mSTMatrix[13] = 1.0f - mSTMatrix[13];
	}
	
    /**
     * Waits at most about 2000 ms per call and consumes the flag on success. Two frames that
     * arrive before the wait collapse into one signal. A wakeup without the flag set is treated as
     * failure rather than waited out again.
     */
    private int awaitNewImage() {
        final int TIMEOUT_MS = 2000;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        return ERROR_FAIL;
                    }
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    return ERROR_FAIL;
                }
            }
            mFrameAvailable = false;
        }
        
        return ERROR_OK; // successful
    }

    // called by other thread
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	    // Runs on FrameAvailableThread; the flag stays set until awaitNewImage clears it.
	    synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notify();
        }
	}
	
	// Note: if return ERROR_OK , mBufferInfo.presentationTimeUs is valid
    @SuppressLint("WrongConstant")
    private int decodeFrame2Surface(ByteBuffer frame, long timeStampOfMS, boolean waitForImage)  {
        // Feeds one packet, pulls at most one output buffer and, if rendering, either waits for
        // the frame or flags it for receiveFrame. A null or empty packet signals input end of
        // stream instead of data.
        int ret = ERROR_OK;
        boolean disconnect = false;
        
        if (!mSawInputEOS) {
            int index;
            try {
                // The worst case is 21 waits of 30000 (dequeueInputBuffer's timeout) plus 20
                // sleeps of 5 ms before giving up.
                index = mDecoder.dequeueInputBuffer(30000);  // timeout 30ms
                int retry = 0;
                while ((index < 0) && (retry < 20)) {
                    try {
                        Thread.sleep(5, 0); // wait more 5ms for decoder
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    index = mDecoder.dequeueInputBuffer(30000);
                    retry++;
                }

                // disconnect (set below) records that no input slot was found, which later turns a
                // TRY_AGAIN_LATER output into ERROR_UNUSUAL instead of ERROR_FAIL.
                if (retry >= 20) {
                    SkyLog.error(TAG, "try dequeueInputBuffer timeout -- " + retry);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();

                SkyLog.error(TAG, "IllegalStateException dequeueInputBuffer " + e.getMessage());
                return ERROR_HARDWARE;
            }

            if (index >= 0) {
                try {
                    ByteBuffer buffer = getInputBufferByIdx(index);

                    int dataRemaining = frame == null ? 0 : frame.remaining();
                    if (dataRemaining == 0) {
                        // Once mSawInputEOS is set, later calls skip the input stage entirely and
                        // only drain output.
                        mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mSawInputEOS = true;
                    } else {
                        buffer.clear();

                        // put consumes frame up to its limit and advances the codec buffer.
                        // Position 0 and limit dataRemaining then describe exactly the copied
                        // bytes, since the clear put them at offset 0.
                        buffer.put(frame);
                        buffer.position(0); // reset buffer pos
                        buffer.limit(dataRemaining);
                        mDecoder.queueInputBuffer(index, 0, dataRemaining, timeStampOfMS, 0);
                        // Marks that flush is needed in cleanupDecoder and flushDecoder.
                        mInputBufferQueued = true; // receive data need flush
                        mPendingInputFrameCount += 1;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();

                    SkyLog.error(TAG, "IllegalStateException decoder " + e.getMessage());
                    ret = ERROR_HARDWARE;
                }
            } else { // no input buffer available after retries
                disconnect = true;
            }
        }

        if (ret != ERROR_OK) {
            return ret;
        }

        // Assume no new output come, if input data not queued, reduce timeout for low latency
        int timeoutMS = mSawOutputEOS ? 3000 /* make sure we have time to get eos status */
                : ((mPendingInputFrameCount > 2) ? 1000 : 0);

        // Get one output buffer from decoder.
        // After input EOS, retry a few times if no output is ready yet.
        int outIndex;
        // timeoutMS is 3000 once output EOS was seen, 1000 when more than two packets are
        // outstanding (count 3), and 0 otherwise (count 2 gives a non-blocking poll).
        int retry = 3;
        // INFO_OUTPUT_BUFFERS_CHANGED is skipped in place and a format change repeats the loop.
        // Before input EOS the first other result ends the loop. After input EOS a TRY_AGAIN_LATER
        // is retried while retry counts down from 3, giving up to four tries.
        while (true) {
            try {
                do {
                    outIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutMS);
                } while (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return ERROR_HARDWARE;
            }

            // The new format is read only to acknowledge the change; it is not kept.
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mDecoder.getOutputFormat();
                continue;
            }

            if (!mSawInputEOS || outIndex != MediaCodec.INFO_TRY_AGAIN_LATER || retry <= 0) {
                break;
            }
            retry--;
        }

        // only info_trytagainlater
        if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

            if (disconnect) {
                return ERROR_UNUSUAL; // do stag status
            } else {
                return ERROR_FAIL;
            }
        }

        // Any other negative index is an info code with no buffer to release.
        if (outIndex < 0) {
            return ERROR_FAIL;
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mSawOutputEOS = true;
        }

        // An EOS buffer is released without rendering, and the pending count and last timestamp
        // are left untouched.
        boolean doRender = !mSawOutputEOS;

        if (doRender) {
            mTimestampOfLastDecodedFrame = mBufferInfo.presentationTimeUs; // save for later rendering
            mPendingInputFrameCount -= 1; // decrease frame count
        }

        // Rendering hands the buffer to mSurface. The SurfaceTexture's onFrameAvailable then fires
        // on the other thread.
        mDecoder.releaseOutputBuffer(outIndex, doRender);

        // wait for image for render
        if (doRender) {
            // In the split mode the frame is left for receiveFrame, and sendPacket is blocked
            // until then.
            if (waitForImage) {
                mAsyncWaittingNewImage = false;
                if (awaitNewImage() == ERROR_OK) {
                    mTimestampOfCurTexFrame = mBufferInfo.presentationTimeUs;
                } else {
                    ret = ERROR_FAIL;
                }
            } else {
                mAsyncWaittingNewImage = true;
            }
        } else { // neglect if no frame decoded
            ret = ERROR_EOF;
        }

        return ret;
    }
    
    /**
     * On ERROR_WAITTINGNEWIMAGE the packet is not consumed and must be sent again after
     * receiveFrame.
     */
    public int sendPacket(ByteBuffer avPacket, long timeStamp)
    {
        if (mAsyncWaittingNewImage) // first priority
            return ERROR_WAITTINGNEWIMAGE;
        
        if (mDecoder == null)
            return ERROR_FAIL;
        
    	return decodeFrame2Surface(avPacket, timeStamp, false);
    }
    
    /**
     * Returns ERROR_WAITTINGNEWIMAGE when sendPacket has not rendered a frame since the last call.
     */
    public int receiveFrame(long timeStamp)
    {
        // implement with wait for new image
        if (!mAsyncWaittingNewImage)
            return ERROR_WAITTINGNEWIMAGE;
        
        // Cleared before waiting, so a timed-out frame does not keep sendPacket blocked.
        mAsyncWaittingNewImage = false;
        
        int ret = ERROR_OK;
        if (awaitNewImage() == ERROR_OK) {
            mTimestampOfCurTexFrame = mBufferInfo.presentationTimeUs;

            // Must run on the GL thread from initDecoder, as it updates mSurfaceTexID.
            mSurfaceTexture.updateTexImage();

            updateTransformMatrix();

            native_drawFrame(timeStamp, mSurfaceTexID, mSTMatrix);
        } else {
            ret = ERROR_FAIL;
        }
        
        // stop decoder if underlying decoder error reach threshold
        if (ret != ERROR_OK && mPendingInputFrameCount > 25) {
            // Example: a failed wait with 26 packets outstanding becomes ERROR_HARDWARE, which
            // callers treat as needing a restart.
            ret = ERROR_HARDWARE;
        }
        
        return ret;
    }
    
    /**
     * timeStamp is only forwarded to native_drawFrame; timeStampOfMS becomes the codec's
     * presentation time.
     */
    public int decodeFrame(long timeStamp, ByteBuffer avPacket, long timeStampOfMS) {
    	if (mDecoder == null)
    		return ERROR_FAIL;
    	
        long nStart = System.currentTimeMillis();

    	// Blocking mode waits up to the 2000 ms image timeout for each rendered frame.
    	int ret = decodeFrame2Surface(avPacket, timeStampOfMS, true);
    	
    	// sleep for delay output
    	long nDelay = kMaxSleepMS - (System.currentTimeMillis() - nStart);
    	// A positive kMaxSleepMS would pad each of the first kMaxDelayCount calls up to that many
    	// milliseconds.
    	if ((mICurCount < kMaxDelayCount) && (nDelay > 0)) {
    		try {
    			Thread.sleep(nDelay, 0);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    		mICurCount ++;
    	}
    	
    	if (ret != ERROR_OK) {
    		if (mPendingInputFrameCount > 25) {
    			ret = ERROR_HARDWARE;
    		}
    		
    		return ret ;
    	}

    	// Reached only after awaitNewImage succeeded, so a new frame is pending in the
    	// SurfaceTexture.
    	mSurfaceTexture.updateTexImage();
    	
    	updateTransformMatrix();
		
		native_drawFrame(timeStamp, mSurfaceTexID, mSTMatrix);
		
    	return ERROR_OK;
    }
    
    /**
     * Flag 1 gives the last rendered output time and flag 2 the time of the latched texture frame.
     * Other flags give 0.
     */
    public long getInfoByFlag(int flag) {
        if (flag == 1) {
            return mTimestampOfLastDecodedFrame;
        } else if (flag == 2) {
            return mTimestampOfCurTexFrame;
        }

        return 0;
    }
    
    /**
     * Returns ERROR_UNUSUAL when there is no codec, when nothing was queued and no EOS was seen,
     * or when flush throws.
     */
    public int flushDecoder() {
    	int ret = ERROR_UNUSUAL; // default do stag
    	
        // A frame left by sendPacket is latched and dropped without drawing before the codec is
        // touched.
        if (mAsyncWaittingNewImage) {
            if (awaitNewImage() == ERROR_OK) {
                mSurfaceTexture.updateTexImage();
            }

            mAsyncWaittingNewImage = false;            
        }
        
    	if (mDecoder != null) {
    		
    		try {
    			// After end of stream on either side the codec is rebuilt from the same mFormat
    			// and mSurface, since flush alone does not clear the EOS flags.
    			if (mSawInputEOS || mSawOutputEOS) {
    				cleanupDecoder();
    	                
                    if (setupDecoder(VIDEO_MIME_TYPE)) {
    	                ret = ERROR_OK;
    	            } else {
    	                ret = ERROR_FAIL; // force call reinit if failed
    	            }
    			} else if (mInputBufferQueued) { 
    				 // Zeroing the pending count restores the zero output timeout and clears the
    				 // ERROR_HARDWARE threshold.
    				 mDecoder.flush(); // ...discard any pending work 
    		         
    			     mInputBufferQueued = false;
    			     mPendingInputFrameCount = 0; // clear all data aleady fed to decoder
    		         
    		         ret = ERROR_OK;
    			}
    			
    		} catch(Exception e) {
    			// A throwing flush or rebuild leaves ret at ERROR_UNUSUAL.
    			e.printStackTrace();
    		}
    	}
    	
    	return ret;
    }
}
