/*
 * Declares the Java side of a native vision and audio library loaded as venus2jni. It holds int
 * result codes, plain data holders that carry images and results across the native boundary,
 * constant sets for pixel formats, orientations, modes, gestures and log levels, and static native
 * entry points. Most features (face, gesture, segmentation, classifying, object counting and
 * tracking, document rectangles, stylizing, face reenactment, body landmarks, VAD and audio
 * denoise) have a create or init call that takes a String array and returns an int handle. Apply
 * and set calls take that handle, and a destroy call takes it last. The only Java logic is a
 * static log listener that logCallbackFunc forwards messages to.
 */
package com.bralevex;

import android.content.res.AssetManager;

/**
 * Every method is static, so callers use the class without an instance. Only the four non-static
 * inner classes tie to an enclosing Venus2 object.
 */
public class Venus2 {
    /**************************************************************************************
     * 错误码定义
     **************************************************************************************/
    //==============================================================================
    //返回错误码定义
    //==============================================================================
    /*返回No Error*/
    public static final int VN2_Result_Success = 0;
    /*返回 Failed*/
    public static final int VN2_Result_Failed  = 1;
    /*需要初始化*/
    public static final int VN2_Result_NotInit = 2;
    /*无效输入*/
    public static final int VN2_Result_InvalidInput = 3;

    static {
        // Runs once, when the class is first initialized and before any native method is bound. A
        // missing library is only printed, so class loading still succeeds and the first native
        // call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("venus2jni");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************************
     * 辅助结构
     **************************************************************************************/
    public static class VN2_PointI {
        /** x坐标 */
        public int x;
        /** y坐标 */
        public int y;
    }

    public static class VN2_PointF {
        /** x坐标*/
        public float x;
        /** y坐标 */
        public float y;
    }

    /**
     * Holds two x bounds and two y bounds, not an origin plus a size. No code here orders x0
     * against x1 or y0 against y1.
     */
    public static class VN2_Rect2D {
        /** 区域 x0 */
        public float x0;
        /** 区域 x1  */
        public float x1;
        /** 区域 y0 */
        public float y0;
        /** 区域 y1 */
        public float y1;
    }

    //==============================================================================
    //人脸识别算法结构定义
    //==============================================================================
    public static class VN2_Image {
        /** 宽 */
        public int width;
        /** 高 */
        public int height;
        /** 像素格式 */
        public int pix_fmt;
        /** 每个像素的通道数 */
        public int channels;
        /** 源图像的方向 */
        public long ori_fmt;
        /** 数据缓存 */
        public byte[] data;
        /** 已存在的纹理 */
        public int[] texture;
        /** 模式 */
        public int mode_fmt;
        /** 区域 */
        public float[] rect;
    }

    /**
     * Values for VN2_Image.mode_fmt. VIDEO and PICTURE reuse the 0 and 1 of VN2_Detect_Mode, and
     * DEFAULT adds a third value, 2.
     */
    public static class VN2_MODE_FMT{
        public static final int VN2_MODE_FMT_VIDEO 	 = 0x00;
        public static final int VN2_MODE_FMT_PICTURE = 0x01;
        public static final int VN2_MODE_FMT_DEFAULT = 0x02;
    };

    /**
     * Non-static, but it only holds compile-time constants, so they are read as
     * Venus2.VN2_PixelFormat.NAME with no instance. Codes run in order from 0 to 0x10 for
     * VN2_Image.pix_fmt, and ERROR is 0x11, one past the last real format.
     */
    public class VN2_PixelFormat{
        /*未知*/
        public static final int VN2_PIX_FMT_UNKNOW         = 0x0000;
        /*YUV I420+*/
        public static final int VN2_PIX_FMT_YUVI420        = 0x0001;
        /*YUV420F*/
        public static final int VN2_PIX_FMT_YUV420F 	   = 0x0002;
        /*YUV420V*/
        public static final int VN2_PIX_FMT_YUV420V 	   = 0x0003;
        /*YUV420P 888*/
        public static final int VN2_PIX_FMT_YUV420P_888_SKIP1 = 0x0004;
        /*RGBA*/
        public static final int VN2_PIX_FMT_BGRA8888       = 0x0005;
        public static final int VN2_PIX_FMT_RGBA8888       = 0x0006;
        /*GRAY*/
        public static final int VN2_PIX_FMT_GRAY8	       = 0x0007;
        /*NV12(YYYYUVUV)*/
        public static final int VN2_PIX_FMT_NV12		   = 0x0008;
        /*NV21(YYYYVUVU)*/
        public static final int VN2_PIX_FMT_NV21		   = 0x0009;
        public static final int VN2_PIX_FMT_BGR888		   = 0x000A;
        public static final int VN2_PIX_FMT_RGB888         = 0x000B;
        public static final int VN2_PIX_FMT_GRAY32         = 0x000C;
        public static final int VN2_PIX_FMT_CHW_U8         = 0x000D;
        public static final int VN2_PIX_FMT_CHW_F32        = 0x000E;
        public static final int VN2_PIX_FMT_CHW_F16        = 0x000F;
        public static final int VN2_PIX_FMT_CHW_S16        = 0x0010;
        public static final int VN2_PIX_FMT_ERROR = 0x0011;
    }

    /**
     * Apart from DEFAULT (0) and ERROR, each value is a distinct single bit, so a value can be
     * tested with a bitwise AND. ERROR, written 0xFFFFFFFF, is the int -1. Stored in the long
     * field VN2_Image.ori_fmt it sign-extends to -1L with all 64 bits set, not to 0xFFFFFFFFL.
     */
    public class VN2_OrientationFormat {
        /*默认朝向*/
        public static final int VN2_ORIENT_FMT_DEFAULT 	  = 0x0000;
        /*左旋90度*/
        public static final int VN2_ORIENT_FMT_ROTATE_90L = 0x0001;
        /*右旋90度*/
        public static final int VN2_ORIENT_FMT_ROTATE_90R = 0x0002;
        /*旋转180度*/
        public static final int VN2_ORIENT_FMT_ROTATE_180 = 0x0004;
        /*垂直翻转*/
        public static final int VN2_ORIENT_FMT_FLIP_V 	  = 0x0008;
        /*水平翻转*/
        public static final int VN2_ORIENT_FMT_FLIP_H 	  = 0x0010;
        /*旋转360度*/
        public static final int VN2_ORIENT_FMT_ROTATE_360 = 0x0020;
        /*旋转180度*/
        public static final int VN2_ORIENT_FMT_ROTATE_180L = 0x0040;
        /*方向错误*/
        public static final int VN2_ORIENT_FMT_ERROR =   0xFFFFFFFF;
    }

    /**
     * Non-static like VN2_PixelFormat. It holds the same 0 and 1 as the VIDEO and PICTURE entries
     * of VN2_MODE_FMT.
     */
    public class VN2_Detect_Mode {
        /** video 检测模式  */
        public static final int VN2_Detect_Video = 0x00;
        /** Picture 检测模式  */
        public static final int VN2_Detect_Picture = 0x01;
    }

    /**
     * The defaults give the identity transform: no translation, no rotation and a scale of 1. No
     * method in this class takes a VNTransform.
     */
    public static class VNTransform{
        public float translateX = 0;
        public float translateY = 0;
        public float rotation   = 0;
        public float scale      = 1.0f;
    }

    public static native int uploadHiidoData(String[] args);

    public static native int getNumProcs();      //返回CPU提供的逻辑CPU数目
    public static native int setNumThreads(int num);//设置CPU线程数目
    public static native int setLogLevel(int level);//设置打印等级
    public static native int getLogLevel();      //返回Log等级
    /**
     * Registers the listener with the native side. setLogListener below only stores the Java field
     * and does not call this, so registering through one does not register through the other.
     */
    public static native int setLogCallback(VN2_LogListener listener);
    /**
     * One plain static field, not volatile, shared by every caller. Null means logCallbackFunc
     * drops messages.
     */
    public static VN2_LogListener mLogListener;
    public static void setLogListener(VN2_LogListener listener) {
        mLogListener = listener;
    }
    /**
     * Checks for null first, so a call made before any listener is set, or after null is set, does
     * nothing. Being public, static and taking one String, it can be reached by name from JNI as
     * well as from Java.
     */
    public static void logCallbackFunc(String message) {
        if (mLogListener != null) {
            mLogListener.logCallBackFunc(message);
        }
    }
    /**
     * A member interface is implicitly static, and with a single method it can be given as a
     * lambda.
     */
    public interface VN2_LogListener
    {
        void logCallBackFunc(String message);
    }

    /**
     * No Java code checks args. The returned int is the handle for the matching set, apply and
     * destroy calls, and 0 is named VN2_INVALID_HANDLE below.
     */
    public static native int createClassifying(String[] args);
    public static native int createFaceReenactment(String[] args);
    /**
     * Reenactment settings are keyed by String, so a misspelled key is not caught at compile time.
     * Object tracking uses the same pattern.
     */
    public static native int setImageFaceReenactment(int handle, String key, Venus2.VN2_Image img);
    public static native int setRectFaceReenactment(int handle, String key, float[] rect);
    public static native int getIntFaceReenactment(int handle, String key);
    public static native int setStringFaceReenactment(int handle, String key, String str);
    public static native int setStringClassifying(int handle, String key, String str);
    public static native int applyFaceReenactmentCpu(int handle, int index, Venus2.VN2_Image dst);
    public static native int destroyFaceReenactment(int handle);
    public static native int getGeneralInt(int handle, String key);
    public static native int getSegmentInt(int handle, String key);

    public static native int createDocRect(String[] args);
    /**
     * Output goes through the float[] result argument, so the caller supplies the array before the
     * call.
     */
    public static native int applyDocRectCpu(int handle, Venus2.VN2_Image src, float[]result);
    public static native int destroyDocRect(int handle);

    /**
     * Results nest three deep: numOut with multiClsArr, then numCls with clsArr per output, then
     * three arrays per entry. Every field is public and mutable, and nothing here keeps a count
     * equal to its array's length.
     */
    public static class VN2_MultiClsTopNAccArr {
        public int numOut;
        public VN2_ClsTopNAccArr[] multiClsArr;
    }
    public static class VN2_ClsTopNAccArr {
        public int numCls;
        public VN2_ClsTopNAcc[] clsArr;
    }
    public static class VN2_ClsTopNAcc {
        public int [] categories;
        public String [] labels;
        public float [] probabilities;
    }
    /**
     * Takes face results as input along with the image. outs is passed in, so the caller allocates
     * it first.
     */
    public static native int applyClassifyingCpu(int handle, Venus2.VN2_Image src,
                                                 Venus2.VN2_FaceFrameDataArr inputFaces,
                                                 Venus2.VN2_MultiClsTopNAccArr outs);
    public static native int destroyClassifying(int handle);

    public static native int createObjCount(String[] args);
    public static native int applyObjCountCpu(int handle, Venus2.VN2_Image src,
                                              Venus2.VN2_ObjCountDataArr facesContours);
    /**
     * Rotate, mirror and flip-V variants appear for object count, object tracking, gesture and
     * face results. Each takes a handle and a result object, and only the rotate form takes a
     * degree value.
     */
    public static native int processObjCountResultRotate(int handle, Venus2.VN2_ObjCountDataArr facesContours, int rotationDegree);
    public static native int processObjCountResultMirror(int handle, Venus2.VN2_ObjCountDataArr facesContours);
    public static native int processObjCountResultFlipV(int handle, Venus2.VN2_ObjCountDataArr facesContours);
    public static native int destroyObjCount(int handle);

    /**
     * Object tracking returns this same type, with count given next to the VN2_Rect2D array.
     */
    public static class VN2_ObjCountDataArr {
        public int count;
        public Venus2.VN2_Rect2D[] objRectArr;
    }

    /**
     * Unlike the algorithm calls, these image operations take no handle and need no create step
     * first.
     */
    public static native int clockwiseRotateImageCpu(Venus2.VN2_Image src, Venus2.VN2_Image dst, int rotationDegree);
    public static native int mirrorImageCpu(Venus2.VN2_Image src, Venus2.VN2_Image dst);
    public static native int flipvImageCpu(Venus2.VN2_Image src, Venus2.VN2_Image dst);
    /**
     * Returns its result as an array instead of taking a destination. Per the NV12 and NV21
     * comments above, the two layouts differ only in whether U or V comes first in the interleaved
     * plane.
     */
    public static native byte[] nv12OrNv21ConvertUV(byte[] src, int width, int height);

    public static native int createSegment(String[] args);
    public static native int destroySegment(int handle);
    public static native int applySegmentCpu(int handle, Venus2.VN2_Image src, Venus2.VN2_Image dst);

    public static native int createStylizing(String[] args);
    public static native int applyStylizingCpu(int handle, Venus2.VN2_Image src, Venus2.VN2_Image dst);
    public static native int destroyStylizing(int handle);

    /**
     * Used both next to a source image and as the sole result argument, for example in
     * applyFaceCpu and applyClassifyingCpu. facesNum is kept apart from facesArr.length.
     */
    public static class VN2_FaceFrameDataArr {
        public int facesNum;
        public VN2_FaceFrameData[] facesArr;
    }

    public static class VN2_ImageArr {
        public int imgsNum;
        public VN2_Image[] imgsArr;
    }

    /**
     * Landmarks and faceRect are flat float arrays, not VN2_PointF or VN2_Rect2D objects, so their
     * element layout is set by whatever fills them.
     */
    public static class VN2_FaceFrameData {
        public float [] faceLandmarks;
        public float [] faceLandmarkScores;
        public int faceLandmarksNum;
        public float faceScore;
        public float faceYaw;
        public float[] faceRect;
        public int inputWidth;
        public int inputHeight;
        public boolean  closeLeftEye;
        public boolean  closeRightEye;
        public boolean  blinkLeftEye;
        public boolean  blinkRightEye;
        public boolean  openCloseMouth;
        public boolean openMouth;
        public float smileScore;
        public boolean shakeHead;
        public boolean  nodHead;
    }

    public static class VN2_BodyContourFrameDataArr {
        public int bodyCount;
        public VN2_BodyContourFrameData[] bodyContourArr;
    }
    public static class VN2_BodyContourFrameData {
        public float [] landmarkPoints;
        public float [] landmarkScores;
        public int numLandmarks;
        public float [] bodyRect;
        public float bodyScores;
    }

    public static class VN2_BodyFrameDataArr{
        public int bodyCount;
        public VN2_BodyFrameData[] bodyArr;
    }

    /**
     * The action fields here are ints, while the face data uses booleans. bodyResultDesc pairs by
     * name with the VN2_BodyResultDesc_ values below.
     */
    public static class VN2_BodyFrameData{
        public float[] bodyRect;
        public float[] bodyPoints;
        public float[] bodyPointsScore;
        public int bodyPointsCount;
        public int bodyResultDesc;
        public int isWriggleWaist;
        public int isCrouch;
        public int isRun;
    }

    /**
     * The values run 0 to 5 in order, and only Normal is 0.
     */
    public static final int VN2_BodyResultDesc_Normal = 0;
    public static final int VN2_BodyResultDesc_NoPerson = 1;
    public static final int VN2_BodyResultDesc_MorethanOnePerson = 2;
    public static final int VN2_BodyResultDesc_NoKneeSeen = 3;
    public static final int VN2_BodyResultDesc_NoFootSeen = 4;
    public static final int VN2_BodyResultDesc_NoHipSeen = 5;

    public static class VN2_GestureFrameDataArr {
        public int count;
        public VN2_GestureFrameData[] arr;
    }
    public static class VN2_GestureFrameData {
        public int type;
        public float score;
        public float [] rect;
    }

    /**
     * Gesture codes come in two disjoint numbering sets: Gesture_ values from 0 to 33 and
     * VN2_GestureType_ values from 36 to 51. A code therefore shows which set it came from. These
     * four are not in numeric order: OK is 47 and Pistol 48.
     */
    public static final int VN2_GestureType_PalmOpen          = 45;     //手掌处于舒展开放状态
    public static final int VN2_GestureType_PalmTogether      = 46;     //并指手掌
    public static final int VN2_GestureType_Pistol            = 48;     //手形为手枪
    public static final int VN2_GestureType_OK                = 47;     //手势为拇指尖与食指尖靠在一起，形成圆形

    /**
     * Six is one more than the highest of the Gesture_ values 0 to 5. The later Gesture_ values,
     * 21 to 33, lie above it.
     */
    public static final int Gesture_TYPE_MAX = 6;

    public static final int Gesture_Unknow                 = 0;            //不是已定义手势
    public static final int Gesture_V                      = 1;            //V
    public static final int Gesture_ThumbUp                = 2;            //拇指向上竖起
    public static final int Gesture_Lift                   = 4;            //举起右手 手掌
    public static final int Gesture_OneHandHeart           = 3;            //单手比心
    public static final int Gesture_TwoHandHeart           = 5;            //双手比爱心
    public static final int Gesture_ZuoYi                  = 22;           //仰起或侧起的面向屏幕的手掌
    public static final int Gesture_Palm                   = 21;           //虚拟手套中的手掌手势
    public static final int Gesture_PalmOpen               = 32;           //手掌处于舒展开放状态
    public static final int Gesture_PalmTogether           = 33;           //并指手掌
    public static final int Gesture_PalmClose              = 31;           //手掌处于收拢状态

    /**VN2 Gesture 中使用到的手势定义**/
    public static final int VN2_GestureType_Unknow               = 36;
    public static final int VN2_GestureType_V                    = 37;
    public static final int VN2_GestureType_ThumbUp              = 38;
    public static final int VN2_GestureType_OneHandHeart         = 39;
    public static final int VN2_GestureType_Spiderman            = 40;
    public static final int VN2_GestureType_Lift                 = 41;
    public static final int VN2_GestureType_666                  = 42;
    public static final int VN2_GestureType_TwoHandHeart         = 43;
    public static final int VN2_GestureType_ZuoYi                = 44;
    public static final int VN2_GestureType_FingerIndex          = 49;
    public static final int VN2_GestureType_Fist                 = 50;
    public static final int VN2_GestureType_ILoveYou             = 51;

    /**
     * bytes is a separate count, so nothing ties it to data.length.
     */
    public static class VN2_SegmentCacheData {
        public byte[] data;
        public int bytes;
        public long timestamp;
    }

    /**
     * Non-static inner class, so it needs an enclosing Venus2 instance, written outer.new
     * VN2_MobilenetData(...).
     */
    public class VN2_MobilenetData {
        public String name;
        public int probability;
        /**
         * Neither constructor nor updateData sets costTime, so it stays 0 until assigned directly.
         */
        public long costTime;
        public VN2_MobilenetData(String nameP,int probabilityP){
            this.name = nameP;
            this.probability = probabilityP;
        }
        /**
         * Lets one object be reused by replacing name and probability, while costTime keeps its
         * value.
         */
        public void updateData(String nameP,int probabilityP){
            this.name = nameP;
            this.probability = probabilityP;
        }
        /**
         * Leaves probability at 0, the int default, until updateData is called.
         */
        public VN2_MobilenetData(String nameP){
            this.name = nameP;

        }
    }

    public static class VN2_FaceMaskDataArr {
        public int facesNum;
        public VN2_FrameInstanceMaskData[] faceMaskArr;
    }

    /**
     * data is raw bytes with width and height given beside it. Nothing checks them against
     * data.length.
     */
    public static class VN2_FrameInstanceMaskData {
        public float[] maskRect;
        public byte[] data;
        public int width;
        public int height;
    }

    /**
     * Handles are plain ints, so no Java check stops a handle from being passed again after its
     * destroy call.
     */
    public static final int VN2_INVALID_HANDLE                  = 0;
    /**
     * Apart from Verbose, the levels are powers of two: 1, 2, 4 and 8. Verbose is -1, below Info,
     * while Debug at 8 sits above Error numerically.
     */
    public static final int VN2_LogLevel_Verbose                = -1;            //SDK打印全部等级
    public static final int VN2_LogLevel_Info                   = 1;            //SDK打印Info等级以上
    public static final int VN2_LogLevel_Warn                   = 2;            //SDK打印Warn等级以上
    public static final int VN2_LogLevel_Error                  = 4;            //SDK打印Error等级以上
    public static final int VN2_LogLevel_Debug                  = 8;            //SDK打印等级调试模式

    //==============================================================================
    //算法创建入口
    //==============================================================================
    public static native int initVAD(String[] args);
    /**
     * Takes an Android AssetManager, the platform's reader for files packed in the app's assets,
     * in addition to args.
     */
    public static native int initVADAsset(AssetManager mgr, String[] args);
    /**
     * Returns a single float for the whole audio array passed in.
     */
    public static native float applyVAD(int handle, float[] audio);
    /**
     * Returns a native address as a long. Java cannot call it directly, so it is only useful to
     * native code.
     */
    public static native long getAddrOfVADFunc();
    public static native int vadResetLSTM(int handle);
    public static native int destroyVAD(int handle);

    public static native int initAudioDenoise(String[] args);
    public static native int initAudioDenoiseAsset(AssetManager mgr, String[] args);
    /**
     * Unlike applyVAD's single float, this returns an array of floats.
     */
    public static native float[] applyAudioDenoise(int handle, float[] audio);
    public static native int audioDenoiseResetLSTM(int handle);
    public static native int destoryAudioDenoise(int handle);
    public static native long getAddrOfApplyAudioDenoise();

    public static native int createBodyLandmark2Cpu(String[] args);
    /**
     * Takes raw frame fields instead of a VN2_Image: orientation, a millisecond timestamp, width,
     * height and bytes, plus an int mask.
     */
    public static native int applyBodyLandmark2Cpu(int handle, int orientation, long timestamp_ms,
                                                   int width, int height, byte[] imageData,
                                                   Venus2.VN2_BodyFrameDataArr body_arr, int mask);
    public static native int getFaceDetectionRect(int handle, VN2_FaceFrameDataArr facesContours);
    public static native int destroyBodyLandmark2Cpu(int handle);

    public static native int createGesture(String[] args);
    public static native int applyGestureCpu(int handle, Venus2.VN2_Image src,
                                              Venus2.VN2_GestureFrameDataArr out);
    public static native int processGestureResultRotate(int handle, Venus2.VN2_FaceFrameDataArr facesContours, int rotationDegree);
    public static native int processGestureResultMirror(int handle, Venus2.VN2_FaceFrameDataArr facesContours);
    public static native int processGestureResultFlipV(int handle, Venus2.VN2_FaceFrameDataArr facesContours);
    public static native int destroyGesture(int handle);


    public static native int createGeneral(String[] args);
    public static native int destroyGeneral(int handle);
    public static native int createObjectTracking(String[] args);
    /**
     * Reuses VN2_ObjCountDataArr from object counting as its result type, so the same rotate,
     * mirror and flip-V handling applies.
     */
    public static native int applyObjectTrackingCpu(int handle, Venus2.VN2_Image src, Venus2.VN2_ObjCountDataArr objs);
    public static native int setImageObjectTracking(int handle, String key, Venus2.VN2_Image img);
    public static native int setRectObjectTracking(int handle, String key, float[] rect);
    public static native int processObjectTrackingResultRotate(int handle, Venus2.VN2_ObjCountDataArr facesContours, int rotationDegree);
    public static native int processObjectTrackingResultMirror(int handle, Venus2.VN2_ObjCountDataArr facesContours);
    public static native int processObjectTrackingResultFlipV(int handle, Venus2.VN2_ObjCountDataArr facesContours);
    public static native int destroyObjectTracking(int handle);


    public static native int createFaceParser(String[] args);
    public static native int applyFaceParserCpu(int handle, VN2_Image src, VN2_FaceFrameDataArr faces, VN2_ImageArr out);
    public static native int destroyFaceParser(int handle);

    public static native int createFace(String[] arg);
    public static native int destroyFace(int handle);
    /**
     * These three take the handle from createFace, so they come after it and before destroyFace.
     */
    public static native int setFacePoints(int handle, int points);
    public static native int allowFaceAction(int handle, boolean flag);
    public static native int allowSmileDetect(int handle, boolean flag);
    public static native int applyFaceCpu(int handle, Venus2.VN2_Image src,
                                          Venus2.VN2_FaceFrameDataArr facesContours);
    public static native int processFaceResultRotate(int handle, VN2_FaceFrameDataArr facesContours, int rotationDegree);
    public static native int processFaceResultMirror(int handle, VN2_FaceFrameDataArr facesContours);
    public static native int processFaceResultFlipV(int handle, VN2_FaceFrameDataArr facesContours);
    /**
     * readFacePoints returns nothing, so a failed read can show only in the contents of out.
     * saveFacePoints returns an int.
     */
    public static native void readFacePoints(String path, VN2_FaceFrameDataArr out);
    public static native int saveFacePoints(String path, VN2_FaceFrameDataArr out);

    public static native float applyTestMobileNetV2(int handle, String[] args);

    /**
     * Head and general segmentation take the image plus face results. Their results go to a
     * VN2_FaceMaskDataArr and a VN2_ImageArr respectively.
     */
    public static native int applyHeadSegmentCpu(int handle, VN2_Image src, VN2_FaceFrameDataArr faces,
                                                 VN2_FaceMaskDataArr masks);

    public static native int applyGeneralSegmentCpu(int handle, VN2_Image src,
                                                    VN2_FaceFrameDataArr faces,
                                                    VN2_ImageArr out);

}
