/*
 * Declares the Java side of a native vision and audio library: the static initializer loads the
 * venusjni native library, and most members are native declarations grouped into feature families
 * such as body, face, segment, gesture, palm and audio. Each family declares a create method
 * returning int, and apply and destroy methods that take an int as their first, handle parameter.
 * Plain holder classes carry pixels and results across the native boundary. The only Java logic is
 * processBodyContourCpuResult, which mirrors and rotates contour coordinates in place, and a
 * static log listener that logCallbackFunc forwards messages to.
 */
package com.bralevex;

import android.content.res.AssetManager;

public class Venus {

    static{
        try{
            // If the library is missing, the error is printed and swallowed so the class still
            // initializes; any later call to a native method then throws UnsatisfiedLinkError at
            // that call instead.
            System.loadLibrary("venusjni");
        } catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        }
    }

    /**
     * Gesture ids fall in three groups, 0 to 6, 21 to 22 and 31 to 33; Gesture_TYPE_MAX is 6, one
     * past Gesture_TwoHandHeart, so it bounds only the first group and not Palm, ZuoYi or the palm
     * open, close and together codes.
     */
    public static final int Gesture_Unknow = 0;
    public static final int Gesture_V = 1;
    public static final int Gesture_ThumbUp = 2;
    public static final int Gesture_OneHandHeart = 3;
    public static final int Gesture_Lift = 4;
    public static final int Gesture_TwoHandHeart = 5;
    public static final int Gesture_TYPE_MAX = 6;

    public static final int Gesture_Palm = 21;
    public static final int Gesture_ZuoYi = 22;

    public static final int Gesture_PalmClose = 31;
    public static final int Gesture_PalmOpen = 32;
    public static final int Gesture_PalmTogether = 33;

    /**
     * Verbose is -1 while the other levels are the distinct single bits 1, 2, 4 and 8; setLogLevel
     * and getLogLevel take and return plain ints, so nothing on the Java side checks that a level
     * is one of these.
     */
    public static final int VN_LogLevel_Verbose = -1;
    public static final int VN_LogLevel_Info = 1;
    public static final int VN_LogLevel_Warn = 2;
    public static final int VN_LogLevel_Error = 4;
    public static final int VN_LogLevel_Debug = 8;

    /**
     * Result codes run from 0 to 3; processBodyContourCpuResult returns 0, which equals
     * VN_Result_Success.
     */
    public static final int VN_Result_Success = 0;
    public static final int VN_Result_Failed = 1;
    public static final int VN_Result_NotInit = 2;
    public static final int VN_Result_InvalidInput = 3;

    /**
     * Handles are plain ints, so a zero passed to an apply or destroy method is not rejected on
     * the Java side.
     */
    public static final int VN_INVALID_HANDLE = 0;

    /**
     * This second gesture numbering runs from 36 to 51 and reuses names such as V, ThumbUp and
     * ZuoYi with other values than the Gesture_ constants, so checking a value against the wrong
     * set gives a false mismatch: V is 1 in one set and 37 in the other.
     */
    public static final int VN_GestureType_Unknow = 36;
    public static final int VN_GestureType_V = 37;
    public static final int VN_GestureType_ThumbUp = 38;
    public static final int VN_GestureType_OneHandHeart = 39;
    public static final int VN_GestureType_Spiderman = 40;
    public static final int VN_GestureType_Lift = 41;
    public static final int VN_GestureType_666 = 42;
    public static final int VN_GestureType_TwoHandHeart = 43;
    public static final int VN_GestureType_ZuoYi = 44;
    public static final int VN_GestureType_PalmOpen = 45;
    public static final int VN_GestureType_PalmTogether = 46;
    public static final int VN_GestureType_OK = 47;
    public static final int VN_GestureType_Pistol = 48;
    public static final int VN_GestureType_FingerIndex = 49;
    public static final int VN_GestureType_Fist = 50;
    public static final int VN_GestureType_ILoveYou = 51;

    public static native int test();

    public static native int setLogLevel(int level);

    public static native int getLogLevel();

    /**
     * VN_BODY
     */
    public static final int VN_BodyResultDesc_Normal = 0;
    public static final int VN_BodyResultDesc_NoPerson = 1;
    public static final int VN_BodyResultDesc_MorethanOnePerson = 2;
    public static final int VN_BodyResultDesc_NoKneeSeen = 3;
    public static final int VN_BodyResultDesc_NoFootSeen = 4;
    public static final int VN_BodyResultDesc_NoHipSeen = 5;

    /**
     * Holder for one body result with no constructor, so its arrays stay null and its ints 0 until
     * assigned; bodyPointsCount is stored apart from bodyPoints.length, so the two can disagree.
     */
    public static class VN_BodyFrameData{
        public int type;
        public float[] bodyPoints;
        public int bodyPointsCount;
        public float[] bodyPointsScore;
        public int bodyResultDesc;
        public float[] bodyRect;
        public int isWriggleWaist;
        public int isCrouch;
        public int isRun;
    }

    public static class VN_BodyFrameDataArr{
        public VN_BodyFrameData[] bodyArr;
        public int bodyCount;
    }

    public static native int applyBodylandmarksEstimate(int handle, int width, int height, int rgbaImageFormat, int orientation, long rgbaData, VN_BodyFrameDataArr dataArr);
    /**
     * Two calling styles recur for CPU features: address methods taking a long image address with
     * a byte[] format buffer, placed between width and height as here, and '2' methods taking a
     * pixel byte[] with its length, a pixel format, width, height, mirror and rotation. The
     * argument order differs between the styles and many arguments are ints, so a swapped argument
     * still compiles.
     */
    public static native int applyBodylandmarksEstimateCpu(int handle, int width, long imageBuffer, int height, int orientation, byte[] format, VN_BodyFrameDataArr dataArr, int cameraOrientation);
    public static native int applyBodylandmarksEstimateCpu2(int handle, int dataLen, int rgbaImageFormat, int width, int height, byte[] srcData, VN_BodyFrameDataArr dataArr, boolean mirror, int rotation);
    public static native int applyBodyLandmark2Cpu(int handle, int width, long buffer, int height, int orientation, byte[] format, VN_BodyFrameDataArr dataArr, int cameraOrientation);
    public static native int applyBodyLandmark2Cpu2(int handle, int dataLength, int pixelFmt, int width, int height, byte[] srcData, VN_BodyFrameDataArr dataArr, boolean mirror, int rotation);
    /**
     * This create takes two separate path strings while the Cpu and Landmark2 creates take an
     * array of paths; since every handle is an int, the pairing of a create with its apply and
     * destroy is by name only and the types do not stop a handle being passed to the wrong family.
     */
    public static native int createBodylandmarksEstimate(String detectModelPath ,String regModelPath);
    public static native int createBodylandmarksEstimateCpu(String[] modelPaths);
    public static native int createBodyLandmark2Cpu(String[] modelPaths);
    /**
     * Each handle family has its own release method, spelled destory for the first two and destroy
     * for Landmark2.
     */
    public static native int destoryBodylandmarksEstimate( int handle );
    public static native int destoryBodylandmarksEstimateCpu( int handle );
    public static native int destroyBodyLandmark2Cpu( int handle );



    /**
     * VN_BODY_CONTOUR Data
     */
    public static class VN_BodyContourFrameData{
        /**
         * processBodyContourCpuResult reads bodyRect as four values, left, top, right and bottom,
         * and landmarkPoints as interleaved x and y pairs, so that method needs at least 4 rect
         * entries and 2 * numLandmarks point entries.
         */
        public float[] bodyRect;
        public float bodyScores;
        public float[] landmarkPoints;
        public float[] landmarkScores;
        public int numLandmarks;
    }
    /**
     * bodyCount, not bodyContourArr.length, bounds the loops in processBodyContourCpuResult, so it
     * must not exceed the array length.
     */
    public static class VN_BodyContourFrameDataArr{
        public VN_BodyContourFrameData[] bodyContourArr;
        public int bodyCount;
    }

    /***
     * VN_BODY_CONTOUR Native
     */
    public static native int createBodyContourCpu(String[] modelPaths);
    /**
     * Unlike the '2' methods of other features, applyBodyContourCpu2 takes no mirror or rotation;
     * processBodyContourCpuResult is the method here that accepts those two for this result type.
     */
    public static native int destroyBodyContourCpu(int handle);
    public static native int applyBodyContourCpu(int handle, int width, long imageBuffer, int height, int orientation, byte[] format, VN_BodyContourFrameDataArr dataArr);
    public static native int applyBodyContourCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_BodyContourFrameDataArr dataArr);
    // Mirrors and rotates the normalized body contour rects and landmarks in place.
    public static int processBodyContourCpuResult(VN_BodyContourFrameDataArr dataArr, boolean mirror, int rotation) {
        // Mirroring runs before rotation, so a rotated result is the rotation of the mirrored one;
        // swapping the order moves points elsewhere. Example: rect [0.2, 0.1, 0.5, 0.9] becomes
        // [0.5, 0.1, 0.8, 0.9], as new left is 1 - 0.5 and new right 1 - 0.2, which keeps left
        // below right.
        if (mirror) {
            for (int i = 0; i < dataArr.bodyCount; i ++) {
                // All four edges are read into locals before any write, because new left comes
                // from old right and the reverse; writing one field at a time would read an
                // already changed value.
                float left = 1f - (float)dataArr.bodyContourArr[i].bodyRect[2];
                float top = (float)dataArr.bodyContourArr[i].bodyRect[1];
                float right = 1f - (float)dataArr.bodyContourArr[i].bodyRect[0];
                float bottom = (float)dataArr.bodyContourArr[i].bodyRect[3];

                dataArr.bodyContourArr[i].bodyRect[0] = (float)left;
                dataArr.bodyContourArr[i].bodyRect[1] = (float)top;
                dataArr.bodyContourArr[i].bodyRect[2] = (float)right;
                dataArr.bodyContourArr[i].bodyRect[3] = (float)bottom;

                // Only the even, x entries are flipped; y values at odd indices keep their value.
                for (int j = 0; j < dataArr.bodyContourArr[i].numLandmarks; j++) {
                    dataArr.bodyContourArr[i].landmarkPoints[j * 2] = 1f - (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2];
                }
            }
        }

        // Rotation values 0, 2 and 3 remap coordinates; 1 and any other value match no case and
        // leave them as they stand after the optional mirror.
        switch (rotation) {
            case 0: {
                for (int i = 0; i < dataArr.bodyCount; i ++) {
                    // Maps points (x, y) to (1 - y, x) and remaps the edges to match: rect [0.2,
                    // 0.1, 0.5, 0.9] becomes [0.1, 0.2, 0.9, 0.5], with left 1 - 0.9 and right 1 -
                    // 0.1, and point (0.3, 0.7) becomes (0.3, 0.3).
                    float left = 1f - (float)dataArr.bodyContourArr[i].bodyRect[3];
                    float top = (float)dataArr.bodyContourArr[i].bodyRect[0];
                    float right = 1f - (float)dataArr.bodyContourArr[i].bodyRect[1];
                    float bottom = (float)dataArr.bodyContourArr[i].bodyRect[2];

                    dataArr.bodyContourArr[i].bodyRect[0] = (float)left;
                    dataArr.bodyContourArr[i].bodyRect[1] = (float)top;
                    dataArr.bodyContourArr[i].bodyRect[2] = (float)right;
                    dataArr.bodyContourArr[i].bodyRect[3] = (float)bottom;

                    for (int j = 0; j < dataArr.bodyContourArr[i].numLandmarks; j++) {
                        // Both coordinates are read before either is written, since each new value
                        // comes from the other old one.
                        float x = 1f - (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1];
                        float y = (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2];

                        dataArr.bodyContourArr[i].landmarkPoints[j * 2] = (float)x;
                        dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1] = (float)y;
                    }
                }
                break;
            }
            // Maps points (x, y) to (y, 1 - x): rect [0.2, 0.1, 0.5, 0.9] becomes [0.1, 0.5, 0.9,
            // 0.8], with top 1 - 0.5 and bottom 1 - 0.2, and point (0.3, 0.7) becomes (0.7, 0.7).
            case 2:
                for (int i = 0; i < dataArr.bodyCount; i ++) {
                    float left = (float)dataArr.bodyContourArr[i].bodyRect[1];
                    float top = 1f - (float)dataArr.bodyContourArr[i].bodyRect[2];
                    float right = (float)dataArr.bodyContourArr[i].bodyRect[3];
                    float bottom = 1f - (float)dataArr.bodyContourArr[i].bodyRect[0];

                    dataArr.bodyContourArr[i].bodyRect[0] = (float)left;
                    dataArr.bodyContourArr[i].bodyRect[1] = (float)top;
                    dataArr.bodyContourArr[i].bodyRect[2] = (float)right;
                    dataArr.bodyContourArr[i].bodyRect[3] = (float)bottom;

                    for (int j = 0; j < dataArr.bodyContourArr[i].numLandmarks; j++) {
                        float x = (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1];
                        float y = 1f - (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2];

                        dataArr.bodyContourArr[i].landmarkPoints[j * 2] = (float)x;
                        dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1] = (float)y;
                    }
                }
                break;
            // Case 3 applies the same mapping as case 2, so rotation values 2 and 3 give identical
            // output.
            case 3:
                for (int i = 0; i < dataArr.bodyCount; i ++) {
                    float left = (float)dataArr.bodyContourArr[i].bodyRect[1];
                    float top = 1f - (float)dataArr.bodyContourArr[i].bodyRect[2];
                    float right = (float)dataArr.bodyContourArr[i].bodyRect[3];
                    float bottom = 1f - (float)dataArr.bodyContourArr[i].bodyRect[0];

                    dataArr.bodyContourArr[i].bodyRect[0] = (float)left;
                    dataArr.bodyContourArr[i].bodyRect[1] = (float)top;
                    dataArr.bodyContourArr[i].bodyRect[2] = (float)right;
                    dataArr.bodyContourArr[i].bodyRect[3] = (float)bottom;

                    for (int j = 0; j < dataArr.bodyContourArr[i].numLandmarks; j++) {
                        float x = (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1];
                        float y = 1f - (float)dataArr.bodyContourArr[i].landmarkPoints[j * 2];

                        dataArr.bodyContourArr[i].landmarkPoints[j * 2] = (float)x;
                        dataArr.bodyContourArr[i].landmarkPoints[j * 2 + 1] = (float)y;
                    }
                }
              break;
        }
        // Failures surface as exceptions, not codes: with mirror true or rotation 0, 2 or 3, a
        // null dataArr throws NullPointerException and a bodyCount above the array length throws
        // ArrayIndexOutOfBoundsException.
        return 0;
    }

    /**
     * VN_Face
     */
    public class VN_Detect_Mode {
        /**
         * These sit in a non-static inner class, but as compile-time constants they are read as
         * Venus.VN_Detect_Mode.VN_Detect_Video with no Venus instance; createFaceCpu and
         * createFace278Cpu take faceDetectMode as a plain int.
         */
        public static final int VN_Detect_Video = 0;
        public static final int VN_Detect_Picture = 1;
    }

    /**
     * Holder for one face result; faceLandmarksNum is a count kept apart from facePoints.length,
     * and the eye and mouth booleans are separate fields with no link between them in Java.
     */
    public static class VN_FaceFrameData{
        public int faceLandmarksNum;
        public float faceYaw;

        public float smileScore;
        public boolean blinkLeftEye, blinkRightEye;
        public boolean shakeHead, nodHead;
        public boolean openMouth;

        public float scores;
        public float[] facePoints;
        public float[] faceScores;
        public float[] faceRect;
        public boolean closeLeftEye;
        public boolean closeRightEye;
        public boolean openCloseMouth;
    }

    /**
     * faceCount is held apart from faceItemArr.length, as the counts are in the other result
     * arrays.
     */
    public static class VN_FaceFrameDataArr{
        public int faceCount;
        public VN_FaceFrameData[] faceItemArr;
    }

    public static class VN_PointF{
        public float x;
        public float y;
    }

    public static class VN_PointI{
        public int x;
        public int y;
    }

    public static native int createFaceCpu(String[] modelPath, int faceDetectMode);
    public static native int destroyFaceCpu(int handle);
    public static native int allowFaceAction(int handle, boolean isAllow);
    public static native int allowSmileDetect(int handle, boolean isAllow);
    public static native int allowFaceAttribute(int handle, boolean isAllow);
    /**
     * In this address variant the long rgbaData sits between width and height and rgbaImageFormat
     * comes after height, whereas applyFaceCpu2 takes length, format, width and height in that
     * order.
     */
    public static native int applyFaceCpu(int handle, int width, long rgbaData, int height, int rgbaImageFormat, byte[] format, VN_FaceFrameDataArr dataArr);
    public static native int applyFaceCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_FaceFrameDataArr dataArr);
    /**
     * Native and void, with the same mirror and rotation parameters that
     * processBodyContourCpuResult handles in Java for contour results.
     */
    public static native void processFaceResult(VN_FaceFrameDataArr dataArr, boolean mirror, int rotation);

    public static native int createFaceDetection(String[] modelPath);
    public static native int destoryFaceDetection(int handle);
    /**
     * Takes the image as an int rgbaData, unlike the long addresses of the Cpu variants, so the
     * two kinds of image argument are not interchangeable.
     */
    public static native int applyFaceDetection(int handle, int width, int height, int rgbaImageFormat, int rgbaData, VN_FaceFrameDataArr dataArr);


    /**
     * VN_Face-278
     */
    public static native int createFace278Cpu(String[] modelPath, int faceDetectMode);
    public static native int destroyFace278Cpu(int handle);
    public static native int allowFace278Action(int handle, boolean isAllow);
    public static native int setOpenMouthValue(int handle, float openMouthSetVal);
    /**
     * The address variant takes rotation after the result array but no mirror flag, while
     * applyFace278Cpu2 takes both.
     */
    public static native int applyFace278Cpu(int handle, int width, long rgbaData, int height, int rgbaImageFormat, byte[] format, VN_FaceFrameDataArr dataArr,int rotation);
    public static native int applyFace278Cpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_FaceFrameDataArr dataArr, boolean mirror, int rotation);


    /**
     * VN_Segment
     */
    public static class VN_Rect{
        /**
         * Defaults place the rectangle at 0, 0 with width and height 128, so a new VN_Rect is not
         * zero sized.
         */
        public float left = 0.0f;
        public float top = 0.0f;
        public float width = 128.0f;
        public float height = 128.0f;
    }

    public static class VNTransform{
        /**
         * Defaults form an identity transform: no translation, no rotation and a scale of 1.
         */
        public float translateX = 0.0f;
        public float translateY = 0.0f;
        public float rotation = 0.0f;
        public float scale = 1.0f;
    }

    /**
     * Passed as the mask or image argument to many segment apply methods and to the palm, comic
     * and cartoon ones; with no constructor, data is null until assigned.
     */
    public static class VN_ImageData{
        public int width;
        public int height;
        public int channel;
        public byte[] data;
    }

    //segment cache data
    public static class VN_SegmentCacheData{
        /**
         * applySegmentCache and applySegmentCacheCpu each take one of these as input and another
         * as output; bytes is a count stored apart from data.length.
         */
        public byte[] data;
        public int bytes;
        public long timestamp;
    }

    /**
     * setLogCallback hands a listener to the native side; setLogListener stores one in the Java
     * field only and does not call this method.
     */
    public static native int setLogCallback(VN_LogListener callBack);

    /**
     * These older segment calls pass the image as an int rgbaData with a mask id and count, while
     * applySegmentCpu takes a pixel byte[] and a byte[] mask.
     */
    public static native int createSegment(String detectModelPath);
    public static native int destorySegment(int handle);
    public static native int applySegment(int handle, int width, int height, int rgbaImageFormat, int rgbaData, int maskID, int maskMaxNum);

    public static native int createSegmentCpu(String detectModelPath);
    public static native int destorySegmentCpu(int handle);
    public static native int applySegmentCpu(int handle, byte[] srcData, int width, int height, int maskID, byte[] mask);

    public static native int createSegmentCache(String detectModelPath, String cacheModelPath);
    public static native int applySegmentCache(int segmentHandle, int cacheHandle, int rgbaImageFormat, VN_SegmentCacheData cacheInData, int width, int height, int rgbaData, int outputMask, VN_SegmentCacheData cacheOutData);
    public static native int createSegmentCacheCpu(String detectModelPath, String cacheModelPath);
    public static native int applySegmentCacheCpu(int segmentHandle, int cacheHandle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_SegmentCacheData cacheInData, VN_ImageData outputMask, VN_SegmentCacheData cacheOutData);

    /**
     * segmentType is a plain int with no constants declared for it in this class.
     */
    public static native int createNewSegmentCpu(String[] modelPath, int segmentType);
    public static native int destroyNewSegmentCpu(int handle);
    public static native int applyNewSegmentCpu(int handle, int width, long buffer, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applyNewSegmentCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);

    public static native int createStaticSegment(String detectModelPath);
    public static native int destoryStaticSegment(int handle);
    public static native int applyStaticSegment(int handle, int width, int height, int rgbaImageFormat, int rgbaData, int maskID, int maskMaxNum);

    //new segment
    public static native int createSegmentV2Cpu(String[] modelPaths);
    public static native int destroySegmentV2Cpu(int handle);
    public static native int applySegmentV2Cpu(int handle, int width, long imageBuffer, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applySegmentV2Cpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData dataArr, boolean mirror, int rotation);
    //end new segment

   //animal segment
    public static native int createAnimalSegmentCpu(String[] modelPaths);
    public static native int destroyAnimalSegmentCpu(int handle);
    /**
     * The animal segment apply mixes both styles, a long address with a format buffer plus mirror
     * and rotation, and has no separate '2' form.
     */
    public static native int applyAnimalSegmentCpu(int handle, int width, long imageBuffer, int height, int orientation, byte[] format, VN_ImageData dataArr, boolean mirror, int rotation);
    //end animal segment

    //hair segment
    public static native int createHairSegmentCpu(String[] modelPaths);
    public static native int destroyHairSegmentCpu(int handle);
    public static native int applyHairSegmentCpu(int handle, int width, long dataAddr, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applyHairSegmentCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);
    //end hair segment

    public static native int createClothesSegmentCpu(String[] modelPaths);
    public static native int destroyClothesSegmentCpu(int handle);
    public static native int applyClothesSegmentCpu(int handle, int width, long buffer, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applyClothesSegmentCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);

    public static native int createHeadSegmentCpu(String[] modelPaths);
    public static native int destroyHeadSegmentCpu(int handle);
    public static native int applyHeadSegmentCpu(int handle, int width, long dataAddr, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applyHeadSegmentCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);

    public static native int createSkySegmentCpu(String[] modelPaths);
    public static native int destroySkySegmentCpu(int handle);
    public static native int applySkySegmentCpu(int handle, int width, long buffer, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applySkySegmentCpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);

    public static native int createSkySegmentV2Cpu(String[] modelPaths);
    public static native int destroySkySegmentV2Cpu(int handle);
    public static native int applySkySegmentV2Cpu(int handle, int width, long buffer, int height, int orientation, byte[] format, VN_ImageData dataArr, int cameraOrientation);
    public static native int applySkySegmentV2Cpu2(int handle, int dataLength, int rgbaImageFormat, int width, int height, byte[] srcData, VN_ImageData maskData, boolean mirror, int rotation);

    public static interface VN_LogListener{
        void logCallBackFunc(String msg);
    }

    /**
     * Single process-wide listener; each setLogListener call replaces the previous one, and null
     * stops forwarding.
     */
    public static VN_LogListener mLogListener = null;
    /**
     * 当前log回调
     */
    public static void setLogListener(VN_LogListener logListener){
        mLogListener = logListener;
    }

    /**
     * Drops the message when no listener is set; note this method is logCallbackFunc while the
     * interface method is logCallBackFunc, differing only in case.
     */
    public static void logCallbackFunc(String msg){
        if (mLogListener != null){
            mLogListener.logCallBackFunc(msg);
        }
    }

    /**
     * VN_GestureCpu
     */
    public class VN_OrientationFormat {
        /**
         * Besides default 0 and error -1, each value is a distinct single bit, from 1 up to 64.
         */
        public static final int VN_ORIENT_FMT_DEFAULT = 0;
        public static final int VN_ORIENT_FMT_ROTATE_90L = 1;
        public static final int VN_ORIENT_FMT_ROTATE_90R = 2;
        public static final int VN_ORIENT_FMT_ROTATE_180 = 4;
        public static final int VN_ORIENT_FMT_FLIP_V = 8;
        public static final int VN_ORIENT_FMT_FLIP_H = 16;
        public static final int VN_ORIENT_FMT_ROTATE_360 = 32;
        public static final int VN_ORIENT_FMT_ROTATE_180L = 64;
        public static final int VN_ORIENT_FMT_ERROR = -1;
    }

    public class VN_PixelFormat {
        /**
         * Formats run from 0 to 16 with VN_PIX_FMT_ERROR last; the rgbaImageFormat and pixelFormat
         * parameters are plain ints, so nothing ties them to this list.
         */
        public static final int VN_PIX_FMT_UNKNOW = 0;
        public static final int VN_PIX_FMT_YUV420F = 1;
        public static final int VN_PIX_FMT_YUV420V = 2;
        public static final int VN_PIX_FMT_YUV420P_888_SKIP1 = 3;
        public static final int VN_PIX_FMT_BGRA8888 = 4;
        public static final int VN_PIX_FMT_RGBA8888 = 5;
        public static final int VN_PIX_FMT_GRAY8 = 6;
        public static final int VN_PIX_FMT_NV12 = 7;
        public static final int VN_PIX_FMT_NV21 = 8;
        public static final int VN_PIX_FMT_BGR888 = 9;
        public static final int VN_PIX_FMT_RGB888 = 10;
        public static final int VN_PIX_FMT_GRAY32 = 11;
        public static final int VN_PIX_FMT_CHW_U8 = 12;
        public static final int VN_PIX_FMT_CHW_F32 = 13;
        public static final int VN_PIX_FMT_CHW_F16 = 14;
        public static final int VN_PIX_FMT_CHW_S16 = 15;
        public static final int VN_PIX_FMT_ERROR = 16;
    }

    public static class VN_GestureFrameData {
        /**
         * type is a plain int, and this class exists beside both the Gesture_ and VN_GestureType_
         * numberings, so the field alone does not say which set a value comes from.
         */
        public int type;
        public float score;
        public float x;
        public float y;
        public float width;
        public float height;
    }

    public static class VN_GestureFrameDataArr {
        /**
         * count is kept apart from arr.length; saveNewGestureCpuData takes the same array type.
         */
        public int count;
        public VN_GestureFrameData[] arr;
    }

    /*===================================================
     *
     *  手势接口
     *
     * ---------------------------------------------------
     */

    public static native int createGesture(String[] modelPath);
    public static native int destoryGesture(int handle);
    public static native int applyGesture(int handle, int width, int height, int rgbaImageFormat, int orientation, long rgbaData, VN_GestureFrameDataArr dataArr);


    /* ===================================================
     *
     *  手势接口(CPU)
     *
     * ---------------------------------------------------
     */
    public static native int createGestureCpu(String[] modelPath);
    public static native int destoryGestureCpu(int handle);
    /**
     * This apply places rotation before the format buffer, while applyNewGestureCpu places it
     * after the result array.
     */
    public static native int applyGestureCpu(int handle, int width, long imageBuffer, int height, int gestureType, int rotation, byte[] formatBuffer, VN_GestureFrameDataArr dataArr);

	/**
     * VN_ModileNet
     */

    public class VN_MobilenetData{
        /**
         * A non-static inner class, so creating one needs an enclosing instance, as in venus.new
         * VN_MobilenetData(name); the one-argument constructor leaves probability at 0, and no
         * member here assigns costTime.
         */
        public String name;
        public int probability;
        public long costTime;

        public VN_MobilenetData(String name, int probability) {
            this.name = name;
            this.probability = probability;
        }

        /**
         * Reuses the object by overwriting name and probability, leaving costTime as it was.
         */
        public void updateData(String name, int probability){
            this.name = name;
            this.probability = probability;
        }

        public VN_MobilenetData(String name) {
            this.name = name;
        }
    }

    public static native int createMobilenet(String modelPath);
    public static native int destoryMobilenet(int handle);
    public static native int applyMobilenet(int handle, int width, int height, int rgbaImageFormat, int rgbaData, int rotation);

    public static native int uploadHaiduData(String[] haiduData);

    /**
     *IQA
     */
    public static class VN_IQAData{
        public float[] iqascores;
    }
    public static native int createIQAFace(String[] modelPath);
    public static native int destroyIQAFace(int handle);
    /**
     * Returns the scores as a float[] directly, while applyIQAFace2 takes a VN_IQAData holder as
     * its last argument instead.
     */
    public static native float[] applyIQAFace(int handle, int width, long mRGBAImageAddr, int height, int gestureType, byte[] formatBuffer, int rotation);
    public static native int applyIQAFace2(int handle, int dataLength, long mYUVImageAddr, int width, int height, byte[] formatBuffer, int rotation, VN_IQAData iqaData);

    public static native long getAddrOfApplyVenusFace();

    //音频处理
    public static native int createAudio(String modelPath);
    /**
     * applyAudio takes both an input and an output float array, while applyAudioDenoise and
     * applyVAD return their results, a float[] and a float.
     */
    public static native int destoryAudio(int handle);
    public static native int applyAudio(int handle, float[] srcData,float[] outData);
    public static native int initAudioDenoise(String modelPath);
    /**
     * Each init has a path form and an AssetManager form that takes the model path relative to the
     * app assets.
     */
    public static native int initAudioDenoiseAsset(AssetManager assetManager, String modelPath);
    public static native float[] applyAudioDenoise(int handle, float[] srcData);
    public static native long getAddrOfApplyAudioDenoise();
    public static native int audioDenoiseResetLSTM(int handle);
    public static native int destoryAudioDenoise( int handle );


    //NV12/NV21 UV转换
    public static native byte[] nv12OrNv21ConvertUV(byte[] data, int width, int height);

    //人脸关键点坐标保存
    public static native void saveFacePoint(String path, int width, int height, float[] facePoints);
    /**
     * saveFacePoint takes a raw float[] with width and height and returns nothing, while
     * saveFace278Point takes a whole result array and returns int; both read methods take a
     * VN_FaceFrameDataArr.
     */
    public static native void readFacePoint(String path, VN_FaceFrameDataArr dataArr);
    public static native int saveFace278Point(String path, VN_FaceFrameDataArr dataArr);
    public static native void readFace278Point(String path, VN_FaceFrameDataArr dataArr);

    //人声检测
    public static native int initVAD(String modelPath);
    public static native int destroyVAD(int handle);
    public static native float applyVAD(int handle, float[] srcData);
    public static native long getAddrOfVADFunc();
    public static native int initVADAsset(AssetManager assetManager, String modelPath);
    public static native int vadResetLSTM(int handle);


    public static native int createPalmCpu(String[] modelPath);
    public static native int destroyPalmCpu(int handle);
    /**
     * Takes both an image holder and a VN_PalmFrameDataArr; the latter is declared further down,
     * which Java allows for nested classes of the same outer class.
     */
    public static native int applyPalmCpu(int handle, int width, long imageBuffer, int height, int gestureType, byte[] formatBuffer, VN_ImageData imageData, VN_PalmFrameDataArr dataArr, boolean mirror, int rotation);

    //手势数据保存
    public static native int saveNewGestureCpuData(String path, VN_GestureFrameDataArr dataArr);

    /**
     * palmPoints and palmPointsScore carry no count field, unlike the body and face results;
     * palmCount sits beside palmArr in the array class.
     */
    public static class VN_PalmFrameData {
        public float[] palmPoints;
        public float[] palmPointsScore;
    }

    public static class VN_PalmFrameDataArr {
        public VN_PalmFrameData[] palmArr;
        public int palmCount;
    }

    public static native int createPalmArmSegmentCpu(String[] modelPath);
    public static native int destroyPalmArmSegmentCpu(int handle);
    public static native int applyPalmArmSegmentCpu(int handle, int width, long imageBuffer, int height, int gestureType, byte[] formatBuffer, VN_ImageData dataArr, boolean pointMirror, int rotation);

    /**
     * The new gesture calls share VN_GestureFrameDataArr with the older gesture API and with
     * saveNewGestureCpuData.
     */
    public static native int createNewGestureCpu(String[] modelPath);
    public static native int destroyNewGestureCpu(int handle);
    public static native int applyNewGestureCpu(int handle, int width, long imageBuffer, int height, int gestureType, byte[] formatBuffer, VN_GestureFrameDataArr dataArr, int rotation);
    public static native int applyNewGestureCpu2(int handle, int dataLen, int pixelFormat, int width, int height, byte[] srcBuffer, VN_GestureFrameDataArr dataArr, boolean pointMirror, int rotation);

    public static native int createComicCpu(String[] modelPath);
    public static native int destroyComic(int handle);
    public static native int applyComicCpu(int handle, int width, long imageBuffer, int height, int gestureType, byte[] formatBuffer,VN_ImageData dataArr, boolean pointMirror, int rotation);
    public static native int applyComicCpu2(int handle, int dataLen, int pixelFormat, int width, int height, byte[] srcBuffer,VN_ImageData dataArr, boolean pointMirror, int rotation);

    public static native int createCartoonCpu(String[] modelPath);
    public static native int destroyCartoon(int handle);
    /**
     * Takes a face result array beside the output image, and names its last argument orientation
     * where the other '2' methods say rotation.
     */
    public static native int applyCartoonCpu(int handle, int width, long imageBuffer, int height, int gestureType, byte[] formatBuffer,VN_FaceFrameDataArr faceFrameDataArr ,VN_ImageData vn_image  , boolean mirror , int orientation);
    public static native int applyCartoonCpu2(int handle, int dataLen, int pixelFormat, int width, int height, byte[] srcBuffer,VN_FaceFrameDataArr faceFrameDataArr ,VN_ImageData vn_image  , boolean mirror , int orientation);
}
