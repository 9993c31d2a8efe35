/*
 * Defines the messages that pass between Dart and Java over Flutter platform channels, plus
 * senders for two Flutter-side callback APIs and the interfaces the platform side implements. Each
 * message class turns its fields into a String-keyed HashMap with toMap and rebuilds itself from
 * such a map with a static fromMap. Composite messages nest child maps, so building or parsing one
 * calls the children's toMap or fromMap in turn. The two FlutterApi classes serialize an argument
 * with toMap, send it on a BasicMessageChannel using StandardMessageCodec, and pass the reply to a
 * callback. MediaApi, PlayerApi, ValueSupplier and Result declare platform-side operations that
 * take and return these same message types.
 */
package app.sky.media;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * Communication between Flutter and the platform
 */
public class Messages {

    /**
     * Returns exactly what errorToMap builds, typed as a raw Map, so a caller that stores untyped
     * maps can use it without a cast.
     */
    public static Map wrapError(Throwable e) {
        return errorToMap(e);
    }

    /**
     * Builds a map with exactly three keys: "message", "code" and "details". For example, new
     * IllegalStateException("closed") gives message "java.lang.IllegalStateException: closed" and
     * code "IllegalStateException". A null exception throws NullPointerException at the first put.
     */
    public static Map<String, Object> errorToMap(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        // For a Throwable that does not override toString, the result is the fully qualified class
        // name, followed by ": " and the message only when a message exists. The value is
        // therefore non-null even for an exception built without a message.
        errorMap.put("message", exception.toString());
        // getSimpleName drops the package, so "code" carries only the bare class name. Two
        // exception classes with the same simple name in different packages produce the same code.
        errorMap.put("code", exception.getClass().getSimpleName());
        // The "details" key is always present with a null value, because HashMap accepts null
        // values. The receiving side sees the key with no content rather than a missing key.
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * Wraps one Long handle under the key "nativeAddress". SeekMessage, OpenMessage and
     * SetTimelineMessage embed it as a nested map under their own keys.
     */
    public static class NativeAddress {
        /**
         * May be null. toMap then writes the key with a null value instead of leaving it out.
         */
        public Long nativeAddress;

        public Long getNativeAddress() {
            return nativeAddress;
        }

        public void setNativeAddress(Long setterArg) {
            this.nativeAddress = setterArg;
        }

        /**
         * The map is freshly built on each call, so changing the returned map does not touch this
         * object's field.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("nativeAddress", nativeAddress);
            return toMapResult;
        }

        /**
         * The map argument must not be null, because map.get would throw NullPointerException. A
         * missing "nativeAddress" key gives a null field rather than an error.
         */
        public static NativeAddress fromMap(Map<String, Object> map) {
            NativeAddress fromMapResult = new NativeAddress();
            Object nativeAddress = map.get("nativeAddress");
            // The codec can deliver a whole number as either Integer or Long. In the inner
            // conditional both operands are unboxed and promoted to long, then boxed to Long, so
            // Integer 7 becomes 7L. Any other type, such as Double, throws ClassCastException. The
            // null test comes first because the inner branch unboxes.
            fromMapResult.nativeAddress =
                    (nativeAddress == null)
                            ? null
                            : ((nativeAddress instanceof Integer)
                            ? (Integer) nativeAddress
                            : (Long) nativeAddress);
            return fromMapResult;
        }
    }

    /**
     * Carries one String under "value", and it is the argument MediaApi.create receives.
     */
    public static class StringValueMessage {
        public String value;

        public String getValue() {
            return value;
        }

        public void setValue(String setterArg) {
            this.value = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        public static StringValueMessage fromMap(Map<String, Object> map) {
            StringValueMessage fromMapResult = new StringValueMessage();
            Object value = map.get("value");
            // A missing or null value casts to null. A value of any other type throws
            // ClassCastException.
            fromMapResult.value = (String) value;
            return fromMapResult;
        }
    }

    /**
     * Holds a whole-number id under "value", the same key StringValueMessage and
     * BooleanValueMessage use, so these map shapes differ only in the value's type. The encoding
     * callbacks onFinish and shouldBeCancelled take it, and ValueSupplier returns it.
     */
    public static class IdValueMessage {
        public Long value;

        public Long getValue() {
            return value;
        }

        public void setValue(Long setterArg) {
            this.value = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        public static IdValueMessage fromMap(Map<String, Object> map) {
            IdValueMessage fromMapResult = new IdValueMessage();
            Object value = map.get("value");
            // Uses the same Integer-or-Long widening as NativeAddress.fromMap. For example, an
            // Integer 3 read from the map is stored as Long 3L.
            fromMapResult.value =
                    (value == null)
                            ? null
                            : ((value instanceof Integer)
                            ? (Integer) value
                            : (Long) value);
            return fromMapResult;
        }
    }

    /**
     * Pairs a NativeAddress target with a Double time, and it is the argument of MediaApi.seek.
     */
    public static class SeekMessage {
        public NativeAddress target;

        public NativeAddress getTarget() {
            return target;
        }

        public void setTarget(NativeAddress setterArg) {
            this.target = setterArg;
        }

        public Double time;

        public Double getTime() {
            return time;
        }

        public void setTime(Double setterArg) {
            this.time = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // target must be set before toMap, because calling toMap on a null target throws
            // NullPointerException. time may be null and is then written as a null value.
            toMapResult.put("target", target.toMap());
            toMapResult.put("time", time);
            return toMapResult;
        }

        public static SeekMessage fromMap(Map<String, Object> map) {
            SeekMessage fromMapResult = new SeekMessage();
            Object target = map.get("target");
            // The "target" entry must be a nested map. If the key is absent, null reaches
            // NativeAddress.fromMap, whose map.get then throws NullPointerException.
            fromMapResult.target = NativeAddress.fromMap((Map<String, Object>) target);
            Object time = map.get("time");
            // The value is cast, not converted, so it must already be a Double or null. A whole
            // number delivered as Integer throws ClassCastException here.
            fromMapResult.time = (Double) time;
            return fromMapResult;
        }
    }

    /**
     * Carries one Boolean under "value". It is the reply type of shouldBeCancelled and of
     * PlayerApi.isLooping and isPlaying, and MediaApi.seek passes it to its Result.
     */
    public static class BooleanValueMessage {
        public Boolean value;

        public Boolean getValue() {
            return value;
        }

        public void setValue(Boolean setterArg) {
            this.value = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        /**
         * A missing key gives a null Boolean. A caller that unboxes it to boolean would then
         * throw, so callers must test for null first.
         */
        public static BooleanValueMessage fromMap(Map<String, Object> map) {
            BooleanValueMessage fromMapResult = new BooleanValueMessage();
            Object value = map.get("value");
            fromMapResult.value = (Boolean) value;
            return fromMapResult;
        }
    }

    /**
     * Carries a byte array under "value". StandardMessageCodec encodes byte[] directly, so neither
     * toMap nor fromMap converts the bytes.
     */
    public static class BytesValueMessage {
        public byte[] value;

        public byte[] getValue() {
            return value;
        }

        public void setValue(byte[] setterArg) {
            this.value = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        public static BytesValueMessage fromMap(Map<String, Object> map) {
            BytesValueMessage fromMapResult = new BytesValueMessage();
            // A null or missing value casts to null. Any value that is not a byte[] throws
            // ClassCastException before the field is assigned.
            byte[] value = (byte[]) map.get("value");
            fromMapResult.value = value;
            return fromMapResult;
        }
    }

    /**
     * Reports an error for one encoding callback as two whole numbers, callbackId and error, and
     * it is the argument of SkyEncodingCallbackFlutterApi.onError.
     */
    public static class CallbackError {
        public Long callbackId;

        public Long getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(Long setterArg) {
            this.callbackId = setterArg;
        }

        public Long error;

        public Long getError() {
            return error;
        }

        public void setError(Long setterArg) {
            this.error = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("callbackId", callbackId);
            toMapResult.put("error", error);
            return toMapResult;
        }

        public static CallbackError fromMap(Map<String, Object> map) {
            CallbackError fromMapResult = new CallbackError();
            Object callbackId = map.get("callbackId");
            // Each whole-number field is widened on its own, so callbackId can arrive as Integer
            // while error arrives as Long, and both end up as Long.
            fromMapResult.callbackId =
                    (callbackId == null)
                            ? null
                            : ((callbackId instanceof Integer)
                            ? (Integer) callbackId
                            : (Long) callbackId);
            Object error = map.get("error");
            fromMapResult.error =
                    (error == null)
                            ? null
                            : ((error instanceof Integer)
                            ? (Integer) error
                            : (Long) error);
            return fromMapResult;
        }
    }

    /**
     * Reports encoding progress for one callbackId as currentTime and totalTime, both Doubles, and
     * it is the argument of SkyEncodingCallbackFlutterApi.onProgress.
     */
    public static class ProgressMessage {
        public Long callbackId;

        public Long getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(Long setterArg) {
            this.callbackId = setterArg;
        }

        public Double currentTime;

        public Double getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(Double setterArg) {
            this.currentTime = setterArg;
        }

        public Double totalTime;

        public Double getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(Double setterArg) {
            this.totalTime = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("callbackId", callbackId);
            toMapResult.put("currentTime", currentTime);
            toMapResult.put("totalTime", totalTime);
            return toMapResult;
        }

        public static ProgressMessage fromMap(Map<String, Object> map) {
            ProgressMessage fromMapResult = new ProgressMessage();
            Object callbackId = map.get("callbackId");
            fromMapResult.callbackId =
                    (callbackId == null)
                            ? null
                            : ((callbackId instanceof Integer)
                            ? (Integer) callbackId
                            : (Long) callbackId);
            // The two times are cast directly and not widened like callbackId. A time sent as a
            // whole-number Integer throws ClassCastException, so the sender must encode times as
            // floating-point values.
            fromMapResult.currentTime = (Double) map.get("currentTime");
            fromMapResult.totalTime = (Double) map.get("totalTime");
            return fromMapResult;
        }
    }

    /**
     * Holds three whole-number audio settings: format, channelCount and sampleRate. PlayerParams
     * nests this class under "audioParams".
     */
    public static class AudioParamsMessage {
        public Long format;

        public Long getFormat() {
            return format;
        }

        public void setFormat(Long setterArg) {
            this.format = setterArg;
        }

        public Long channelCount;

        public Long getChannelCount() {
            return channelCount;
        }

        public void setChannelCount(Long setterArg) {
            this.channelCount = setterArg;
        }

        public Long sampleRate;

        public Long getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(Long setterArg) {
            this.sampleRate = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("format", format);
            toMapResult.put("channelCount", channelCount);
            toMapResult.put("sampleRate", sampleRate);
            return toMapResult;
        }

        public static AudioParamsMessage fromMap(Map<String, Object> map) {
            AudioParamsMessage fromMapResult = new AudioParamsMessage();
            Object format = map.get("format");
            // None of the three values is range-checked. For example, a channelCount of 0 or a
            // negative sampleRate is stored exactly as received.
            fromMapResult.format =
                    (format == null)
                            ? null
                            : ((format instanceof Integer)
                            ? (Integer) format
                            : (Long) format);
            Object channelCount = map.get("channelCount");
            fromMapResult.channelCount =
                    (channelCount == null)
                            ? null
                            : ((channelCount instanceof Integer)
                            ? (Integer) channelCount
                            : (Long) channelCount);
            Object sampleRate = map.get("sampleRate");
            fromMapResult.sampleRate =
                    (sampleRate == null)
                            ? null
                            : ((sampleRate instanceof Integer)
                            ? (Integer) sampleRate
                            : (Long) sampleRate);
            return fromMapResult;
        }
    }

    /**
     * Holds video settings, mixing whole-number width, height and scaleMode with a Double
     * frameRate. PlayerParams nests this class under "videoParams".
     */
    public static class VideoParamsMessage {
        public Long width;

        public Long getWidth() {
            return width;
        }

        public void setWidth(Long setterArg) {
            this.width = setterArg;
        }

        public Long height;

        public Long getHeight() {
            return height;
        }

        public void setHeight(Long setterArg) {
            this.height = setterArg;
        }

        public Double frameRate;

        public Double getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(Double setterArg) {
            this.frameRate = setterArg;
        }

        public Long scaleMode;

        public Long getScaleMode() {
            return scaleMode;
        }

        public void setScaleMode(Long setterArg) {
            this.scaleMode = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("width", width);
            toMapResult.put("height", height);
            toMapResult.put("frameRate", frameRate);
            toMapResult.put("scaleMode", scaleMode);
            return toMapResult;
        }

        public static VideoParamsMessage fromMap(Map<String, Object> map) {
            VideoParamsMessage fromMapResult = new VideoParamsMessage();
            Object width = map.get("width");
            fromMapResult.width =
                    (width == null)
                            ? null
                            : ((width instanceof Integer)
                            ? (Integer) width
                            : (Long) width);
            Object height = map.get("height");
            fromMapResult.height =
                    (height == null)
                            ? null
                            : ((height instanceof Integer)
                            ? (Integer) height
                            : (Long) height);
            // frameRate is cast to Double directly, while the Long fields on either side of it are
            // widened from Integer. A frame rate of 30 sent as an Integer therefore throws
            // ClassCastException.
            fromMapResult.frameRate = (Double) map.get("frameRate");
            Object scaleMode = map.get("scaleMode");
            fromMapResult.scaleMode =
                    (scaleMode == null)
                            ? null
                            : ((scaleMode instanceof Integer)
                            ? (Integer) scaleMode
                            : (Long) scaleMode);
            return fromMapResult;
        }
    }

    /**
     * Bundles the settings for one open call: video and audio switches, bit rates, a nested params
     * message for each, a progress interval and a duration mode. OpenMessage nests it under
     * "params".
     */
    public static class PlayerParams {
        public Boolean isVideoEnabled;

        public Boolean getIsVideoEnabled() {
            return isVideoEnabled;
        }

        public void setIsVideoEnabled(Boolean setterArg) {
            this.isVideoEnabled = setterArg;
        }

        public Boolean isVideoHardencode;

        public Boolean getIsVideoHardencode() {
            return isVideoHardencode;
        }

        public void setIsVideoHardencode(Boolean setterArg) {
            this.isVideoHardencode = setterArg;
        }

        public Long videoBitRate;

        public Long getVideoBitRate() {
            return videoBitRate;
        }

        public void setVideoBitRate(Long setterArg) {
            this.videoBitRate = setterArg;
        }

        public VideoParamsMessage videoParams;

        public VideoParamsMessage getVideoParams() {
            return videoParams;
        }

        public void setVideoParams(VideoParamsMessage setterArg) {
            this.videoParams = setterArg;
        }

        public Boolean isAudioEnabled;

        public Boolean getIsAudioEnabled() {
            return isAudioEnabled;
        }

        public void setIsAudioEnabled(Boolean setterArg) {
            this.isAudioEnabled = setterArg;
        }

        public Long audioBitRate;

        public Long getAudioBitRate() {
            return audioBitRate;
        }

        public void setAudioBitRate(Long setterArg) {
            this.audioBitRate = setterArg;
        }

        public AudioParamsMessage audioParams;

        public AudioParamsMessage getAudioParams() {
            return audioParams;
        }

        public void setAudioParams(AudioParamsMessage setterArg) {
            this.audioParams = setterArg;
        }

        public Long notifyProgressInterval;

        public Long getNotifyProgressInterval() {
            return notifyProgressInterval;
        }

        public void setNotifyProgressInterval(Long notifyProgressInterval) {
            this.notifyProgressInterval = notifyProgressInterval;
        }

        public Long durationMode;

        public Long getDurationMode() {
            return durationMode;
        }

        public void setDurationMode(Long setterArg) {
            this.durationMode = setterArg;
        }

        /**
         * Calls toMap on both nested params messages, so the result is a map holding two child
         * maps.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("isVideoEnabled", isVideoEnabled);
            toMapResult.put("isVideoHardencode", isVideoHardencode);
            toMapResult.put("videoBitRate", videoBitRate);
            // videoParams and audioParams must both be non-null before toMap, because a null value
            // throws NullPointerException at this line or at the audioParams line below.
            toMapResult.put("videoParams", videoParams.toMap());
            toMapResult.put("isAudioEnabled", isAudioEnabled);
            toMapResult.put("audioBitRate", audioBitRate);
            toMapResult.put("audioParams", audioParams.toMap());
            toMapResult.put("notifyProgressInterval", notifyProgressInterval);
            toMapResult.put("durationMode", durationMode);
            return toMapResult;
        }

        public static PlayerParams fromMap(Map<String, Object> map) {
            PlayerParams fromMapResult = new PlayerParams();
            // Boolean flags are cast directly, so a missing key leaves the field null rather than
            // false.
            fromMapResult.isVideoEnabled = (Boolean) map.get("isVideoEnabled");
            fromMapResult.isVideoHardencode = (Boolean) map.get("isVideoHardencode");
            Object videoBitRate = map.get("videoBitRate");
            fromMapResult.videoBitRate =
                    (videoBitRate == null)
                            ? null
                            : ((videoBitRate instanceof Integer)
                            ? (Integer) videoBitRate
                            : (Long) videoBitRate);
            Object videoParams = map.get("videoParams");
            // "videoParams" and "audioParams" must both be present as nested maps. If either is
            // missing, null is passed into the child fromMap, which throws NullPointerException.
            fromMapResult.videoParams = VideoParamsMessage.fromMap((Map<String, Object>) videoParams);
            fromMapResult.isAudioEnabled = (Boolean) map.get("isAudioEnabled");
            Object audioBitRate = map.get("audioBitRate");
            fromMapResult.audioBitRate =
                    (audioBitRate == null)
                            ? null
                            : ((audioBitRate instanceof Integer)
                            ? (Integer) audioBitRate
                            : (Long) audioBitRate);
            Object audioParams = map.get("audioParams");
            fromMapResult.audioParams = AudioParamsMessage.fromMap((Map<String, Object>) audioParams);
            Object notifyProgressInterval = map.get("notifyProgressInterval");
            // notifyProgressInterval is only widened to Long here and never interpreted, so its
            // unit and any zero or negative value are left to whoever reads it.
            fromMapResult.notifyProgressInterval =
                    (notifyProgressInterval == null)
                            ? null
                            : ((notifyProgressInterval instanceof Integer)
                            ? (Integer) notifyProgressInterval
                            : (Long) notifyProgressInterval);
            Object durationMode = map.get("durationMode");
            fromMapResult.durationMode =
                    (durationMode == null)
                            ? null
                            : ((durationMode instanceof Integer)
                            ? (Integer) durationMode
                            : (Long) durationMode);
            return fromMapResult;
        }
    }

    /**
     * Bundles a NativeAddress target, a file path, PlayerParams and a callbackId, and it is the
     * argument of MediaApi.open. Its callbackId is the same kind of field that ProgressMessage and
     * CallbackError carry.
     */
    public static class OpenMessage {
        public NativeAddress target;

        public NativeAddress getTarget() {
            return target;
        }

        public void setTarget(NativeAddress setterArg) {
            this.target = setterArg;
        }

        public String filePath;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String setterArg) {
            this.filePath = setterArg;
        }

        public PlayerParams params;

        public PlayerParams getParams() {
            return params;
        }

        public void setParams(PlayerParams setterArg) {
            this.params = setterArg;
        }

        public Long callbackId;

        public Long getCallbackId() {
            return callbackId;
        }

        public void setCallbackId(Long setterArg) {
            this.callbackId = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // Both target and params must be set before toMap, because each is serialized through
            // its own toMap call. filePath and callbackId may be null.
            toMapResult.put("target", target.toMap());
            toMapResult.put("filePath", filePath);
            toMapResult.put("params", params.toMap());
            toMapResult.put("callbackId", callbackId);
            return toMapResult;
        }

        public static OpenMessage fromMap(Map<String, Object> map) {
            OpenMessage fromMapResult = new OpenMessage();
            Object target = map.get("target");
            // Parsing goes three levels deep: this map, then "params", then "videoParams" and
            // "audioParams" inside it. A missing nested map at any level throws
            // NullPointerException.
            fromMapResult.target = NativeAddress.fromMap((Map<String, Object>) target);
            fromMapResult.filePath = (String) map.get("filePath");
            Object params = map.get("params");
            fromMapResult.params = PlayerParams.fromMap((Map<String, Object>) params);
            Object callbackId = map.get("callbackId");
            fromMapResult.callbackId =
                    (callbackId == null)
                            ? null
                            : ((callbackId instanceof Integer)
                            ? (Integer) callbackId
                            : (Long) callbackId);
            return fromMapResult;
        }
    }

    /**
     * Identifies the player with a PlayerId, but names the timeline with a NativeAddress. It also
     * carries a listener id, and it is the argument of PlayerApi.setTimeline.
     */
    public static class SetTimelineMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public NativeAddress timeline;

        public NativeAddress getTimeline() {
            return timeline;
        }

        public void setTimeline(NativeAddress setterArg) {
            this.timeline = setterArg;
        }

        public Long listenerId;

        public Long getListenerId() {
            return listenerId;
        }

        public void setListenerId(Long setterArg) {
            this.listenerId = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("timeline", timeline.toMap());
            // The field listenerId is written under the key "onPlayerListenerId", not
            // "listenerId". fromMap reads that same key, so renaming the key on only one side
            // breaks the round trip.
            toMapResult.put("onPlayerListenerId", listenerId);
            return toMapResult;
        }

        public static SetTimelineMessage fromMap(Map<String, Object> map) {
            SetTimelineMessage fromMapResult = new SetTimelineMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object timeline = map.get("timeline");
            fromMapResult.timeline = NativeAddress.fromMap((Map<String, Object>) timeline);
            // This key must match the one toMap writes. Dart-side code that sends "listenerId"
            // would leave the field null.
            Object listenerId = map.get("onPlayerListenerId");
            fromMapResult.listenerId =
                    (listenerId == null)
                            ? null
                            : ((listenerId instanceof Integer)
                            ? (Integer) listenerId
                            : (Long) listenerId);
            return fromMapResult;
        }
    }

    /**
     * Names the listener id that the player's events are tagged with, under the key "onPlayerListenerId".
     */
    public static class AddListenerMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Long onPlayerListenerId;

        public Long getOnPlayerListenerId() {
            return onPlayerListenerId;
        }

        public void setOnPlayerListenerId(Long setterArg) {
            this.onPlayerListenerId = setterArg;
        }

        /**
         * target must be set before toMap, because its nested toMap is called unconditionally.
         * onPlayerListenerId may be null.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("onPlayerListenerId", onPlayerListenerId);
            return toMapResult;
        }

        public static AddListenerMessage fromMap(Map<String, Object> map) {
            AddListenerMessage fromMapResult = new AddListenerMessage();
            Object target = map.get("target");
            // Like every message with a PlayerId target, this one requires a nested "target" map.
            // PlayerId.fromMap throws NullPointerException if the entry is missing.
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object onPlayerListenerId = map.get("onPlayerListenerId");
            fromMapResult.onPlayerListenerId =
                    (onPlayerListenerId == null)
                            ? null
                            : ((onPlayerListenerId instanceof Integer)
                            ? (Integer) onPlayerListenerId
                            : (Long) onPlayerListenerId);
            return fromMapResult;
        }
    }

    /**
     * Sets a player's video size as Double width and height, and it is the argument of
     * PlayerApi.setVideoSize.
     */
    public static class VideoSizeMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Double width;

        public Double getWidth() {
            return width;
        }

        public void setWidth(Double setterArg) {
            this.width = setterArg;
        }

        public Double height;

        public Double getHeight() {
            return height;
        }

        public void setHeight(Double setterArg) {
            this.height = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("width", width);
            toMapResult.put("height", height);
            return toMapResult;
        }

        public static VideoSizeMessage fromMap(Map<String, Object> map) {
            VideoSizeMessage fromMapResult = new VideoSizeMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            // Width and height are cast to Double. A size sent as a whole number, such as Integer
            // 1920, throws ClassCastException.
            fromMapResult.width = (Double) map.get("width");
            fromMapResult.height = (Double) map.get("height");
            return fromMapResult;
        }
    }

    /**
     * Returns a texture id as a whole number under "textureId", and PlayerApi.createTexture
     * produces it.
     */
    public static class TextureMessage {
        public Long textureId;

        public Long getTextureId() {
            return textureId;
        }

        public void setTextureId(Long setterArg) {
            this.textureId = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("textureId", textureId);
            return toMapResult;
        }

        public static TextureMessage fromMap(Map<String, Object> map) {
            TextureMessage fromMapResult = new TextureMessage();
            Object textureId = map.get("textureId");
            fromMapResult.textureId =
                    (textureId == null)
                            ? null
                            : ((textureId instanceof Integer)
                            ? (Integer) textureId
                            : (Long) textureId);
            return fromMapResult;
        }
    }

    /**
     * Holds a beginTime and endTime as Doubles. Nothing here requires beginTime to be at most
     * endTime, or either value to be non-null.
     */
    public static class TimeRange {
        public Double beginTime;

        public Double getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(Double setterArg) {
            this.beginTime = setterArg;
        }

        public Double endTime;

        public Double getEndTime() {
            return endTime;
        }

        public void setEndTime(Double setterArg) {
            this.endTime = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("beginTime", beginTime);
            toMapResult.put("endTime", endTime);
            return toMapResult;
        }

        public static TimeRange fromMap(Map<String, Object> map) {
            TimeRange fromMapResult = new TimeRange();
            // A range arriving as {"beginTime": 2.0, "endTime": 1.0} is accepted as is, so any
            // ordering check belongs to whoever consumes the range.
            fromMapResult.beginTime = (Double) map.get("beginTime");
            fromMapResult.endTime = (Double) map.get("endTime");
            return fromMapResult;
        }
    }

    /**
     * Pairs a PlayerId with a nested TimeRange, and it is the argument of
     * PlayerApi.setPlaybackRange.
     */
    public static class SetRangeMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public TimeRange range;

        public TimeRange getRange() {
            return range;
        }

        public void setRange(TimeRange setterArg) {
            this.range = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            // range must be non-null as well as target. Both nested messages are serialized before
            // the map is returned.
            toMapResult.put("range", range.toMap());
            return toMapResult;
        }

        public static SetRangeMessage fromMap(Map<String, Object> map) {
            SetRangeMessage fromMapResult = new SetRangeMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object range = map.get("range");
            // The "range" entry must be a nested map. A missing entry sends null into
            // TimeRange.fromMap, which throws NullPointerException.
            fromMapResult.range = TimeRange.fromMap((Map<String, Object>) range);
            return fromMapResult;
        }
    }

    /**
     * Bundles a PlayerId, a Double timestamp and a Boolean draw flag, and it is the argument of
     * PlayerApi.seek. It differs from the SeekMessage that MediaApi.seek takes.
     */
    public static class RenderFrameMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Double timestamp;

        public Double getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Double setterArg) {
            this.timestamp = setterArg;
        }

        public Boolean draw;

        public Boolean getDraw() {
            return draw;
        }

        public void setDraw(Boolean setterArg) {
            this.draw = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("timestamp", timestamp);
            toMapResult.put("draw", draw);
            return toMapResult;
        }

        public static RenderFrameMessage fromMap(Map<String, Object> map) {
            RenderFrameMessage fromMapResult = new RenderFrameMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            // timestamp must arrive as a floating-point value. draw may be missing, in which case
            // it is left null rather than false.
            fromMapResult.timestamp = (Double) map.get("timestamp");
            fromMapResult.draw = (Boolean) map.get("draw");
            return fromMapResult;
        }
    }

    /**
     * Pairs a PlayerId with a whole-number loop count, and it is the argument of
     * PlayerApi.setNumberOfLoops.
     */
    public static class NumberOfLoopsMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Long numberOfLoops;

        public Long getNumberOfLoops() {
            return numberOfLoops;
        }

        public void setNumberOfLoops(Long setterArg) {
            this.numberOfLoops = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("numberOfLoops", numberOfLoops);
            return toMapResult;
        }

        public static NumberOfLoopsMessage fromMap(Map<String, Object> map) {
            NumberOfLoopsMessage fromMapResult = new NumberOfLoopsMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object numberOfLoops = map.get("numberOfLoops");
            // The loop count is widened but not checked, so zero and negative counts pass through
            // unchanged.
            fromMapResult.numberOfLoops =
                    (numberOfLoops == null)
                            ? null
                            : ((numberOfLoops instanceof Integer)
                            ? (Integer) numberOfLoops
                            : (Long) numberOfLoops);
            return fromMapResult;
        }
    }

    /**
     * Carries one Double under "value", the same key the single-value messages use, and
     * PlayerApi.getVolume returns it. The value is not range-checked.
     */
    public static class VolumeMessage {
        public Double value;

        public Double getValue() {
            return value;
        }

        public void setValue(Double setterArg) {
            this.value = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("value", value);
            return toMapResult;
        }

        public static VolumeMessage fromMap(Map<String, Object> map) {
            VolumeMessage fromMapResult = new VolumeMessage();
            // A volume sent as a whole number, such as Integer 1, throws ClassCastException
            // instead of becoming 1.0.
            fromMapResult.value = (Double) map.get("value");
            return fromMapResult;
        }
    }

    /**
     * Pairs a PlayerId with a whole-number duration mode, and it is the argument of
     * PlayerApi.setDurationMode. The same field appears in PlayerParams.
     */
    public static class DurationModeMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Long durationMode;

        public Long getDurationMode() {
            return durationMode;
        }

        public void setDurationMode(Long setterArg) {
            this.durationMode = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("durationMode", durationMode);
            return toMapResult;
        }

        public static DurationModeMessage fromMap(Map<String, Object> map) {
            DurationModeMessage fromMapResult = new DurationModeMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object durationMode = map.get("durationMode");
            fromMapResult.durationMode =
                    (durationMode == null)
                            ? null
                            : ((durationMode instanceof Integer)
                            ? (Integer) durationMode
                            : (Long) durationMode);
            return fromMapResult;
        }
    }

    /**
     * Pairs a PlayerId with a Boolean flag, and it is the argument of PlayerApi.setLooping.
     */
    public static class LoopingMessage {
        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Boolean flag;

        public Boolean getFlag() {
            return flag;
        }

        public void setFlag(Boolean setterArg) {
            this.flag = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("target", target.toMap());
            toMapResult.put("flag", flag);
            return toMapResult;
        }

        public static LoopingMessage fromMap(Map<String, Object> map) {
            LoopingMessage fromMapResult = new LoopingMessage();
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            // A missing "flag" leaves the field null, so an implementation that unboxes it must
            // handle that case.
            fromMapResult.flag = (Boolean) map.get("flag");
            return fromMapResult;
        }
    }

    /**
     * Wraps a whole-number player id under "id". Most player messages and events nest it under
     * "target", and many PlayerApi methods take it alone.
     */
    public static class PlayerId {
        public Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long setterArg) {
            this.id = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("id", id);
            return toMapResult;
        }

        /**
         * Every nested target in the player messages and events is parsed through this method. The
         * map argument must be non-null, so an absent "target" in the outer map ends here in
         * NullPointerException.
         */
        public static PlayerId fromMap(Map<String, Object> map) {
            PlayerId fromMapResult = new PlayerId();
            Object id = map.get("id");
            fromMapResult.id =
                    (id == null)
                            ? null
                            : ((id instanceof Integer)
                            ? (Integer) id
                            : (Long) id);
            return fromMapResult;
        }
    }

    /**
     * Carries a listener id and a target, and onPlayFinish sends it. Like every event, it stores
     * listenerId under the key "onPlayerListenerId".
     */
    public static class PlayFinishEvent {
        public Long listenerId;

        public Long getListenerId() {
            return listenerId;
        }

        public void setListenerId(Long setterArg) {
            this.listenerId = setterArg;
        }

        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // The event map uses the same key as AddListenerMessage, so the Dart side reads the
            // listener id under one key name in all events.
            toMapResult.put("onPlayerListenerId", listenerId);
            toMapResult.put("target", target.toMap());
            return toMapResult;
        }

        public static PlayFinishEvent fromMap(Map<String, Object> map) {
            PlayFinishEvent fromMapResult = new PlayFinishEvent();
            Object listenerId = map.get("onPlayerListenerId");
            fromMapResult.listenerId =
                    (listenerId == null)
                            ? null
                            : ((listenerId instanceof Integer)
                            ? (Integer) listenerId
                            : (Long) listenerId);
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            return fromMapResult;
        }
    }

    /**
     * Has the same fields and keys as PlayFinishEvent. Only the channel onRenderFrameFinish sends
     * it on tells the two apart.
     */
    public static class RenderFrameEvent {
        public Long listenerId;

        public Long getListenerId() {
            return listenerId;
        }

        public void setListenerId(Long setterArg) {
            this.listenerId = setterArg;
        }

        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("onPlayerListenerId", listenerId);
            toMapResult.put("target", target.toMap());
            return toMapResult;
        }

        public static RenderFrameEvent fromMap(Map<String, Object> map) {
            RenderFrameEvent fromMapResult = new RenderFrameEvent();
            Object listenerId = map.get("onPlayerListenerId");
            fromMapResult.listenerId =
                    (listenerId == null)
                            ? null
                            : ((listenerId instanceof Integer)
                            ? (Integer) listenerId
                            : (Long) listenerId);
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            return fromMapResult;
        }
    }

    /**
     * Adds whole-number fromState and toState to the listener id and target, and
     * onPlayStateChanged sends it. The state codes are not defined in this code.
     */
    public static class PlayStateChangedEvent {
        public Long listenerId;

        public Long getListenerId() {
            return listenerId;
        }

        public void setListenerId(Long setterArg) {
            this.listenerId = setterArg;
        }

        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Long fromState;

        public Long getFromState() {
            return fromState;
        }

        public void setFromState(Long setterArg) {
            this.fromState = setterArg;
        }

        public Long toState;

        public Long getToState() {
            return toState;
        }

        public void setToState(Long setterArg) {
            this.toState = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("onPlayerListenerId", listenerId);
            toMapResult.put("target", target.toMap());
            toMapResult.put("fromState", fromState);
            toMapResult.put("toState", toState);
            return toMapResult;
        }

        public static PlayStateChangedEvent fromMap(Map<String, Object> map) {
            PlayStateChangedEvent fromMapResult = new PlayStateChangedEvent();
            Object listenerId = map.get("onPlayerListenerId");
            fromMapResult.listenerId =
                    (listenerId == null)
                            ? null
                            : ((listenerId instanceof Integer)
                            ? (Integer) listenerId
                            : (Long) listenerId);
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            Object fromState = map.get("fromState");
            // fromState and toState are widened independently. For example, Integer 1 and Long 2L
            // are read as 1L and 2L.
            fromMapResult.fromState =
                    (fromState == null)
                            ? null
                            : ((fromState instanceof Integer)
                            ? (Integer) fromState
                            : (Long) fromState);
            Object toState = map.get("toState");
            fromMapResult.toState =
                    (toState == null)
                            ? null
                            : ((toState instanceof Integer)
                            ? (Integer) toState
                            : (Long) toState);
            return fromMapResult;
        }
    }

    /**
     * Adds Double currentTime and totalTime to the listener id and target, and onPlayProgress
     * sends it.
     */
    public static class PlayProgressEvent {
        public Long listenerId;

        public Long getListenerId() {
            return listenerId;
        }

        public void setListenerId(Long setterArg) {
            this.listenerId = setterArg;
        }

        public PlayerId target;

        public PlayerId getTarget() {
            return target;
        }

        public void setTarget(PlayerId setterArg) {
            this.target = setterArg;
        }

        public Double currentTime;

        public Double getCurrentTime() {
            return currentTime;
        }

        public void setCurrentTime(Double setterArg) {
            this.currentTime = setterArg;
        }

        public Double totalTime;

        public Double getTotalTime() {
            return totalTime;
        }

        public void setTotalTime(Double setterArg) {
            this.totalTime = setterArg;
        }

        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("onPlayerListenerId", listenerId);
            toMapResult.put("target", target.toMap());
            toMapResult.put("currentTime", currentTime);
            toMapResult.put("totalTime", totalTime);
            return toMapResult;
        }

        public static PlayProgressEvent fromMap(Map<String, Object> map) {
            PlayProgressEvent fromMapResult = new PlayProgressEvent();
            Object listenerId = map.get("onPlayerListenerId");
            fromMapResult.listenerId =
                    (listenerId == null)
                            ? null
                            : ((listenerId instanceof Integer)
                            ? (Integer) listenerId
                            : (Long) listenerId);
            Object target = map.get("target");
            fromMapResult.target = PlayerId.fromMap((Map<String, Object>) target);
            // The times are cast, not widened, so Dart must send them as doubles. An Integer such
            // as 5 throws ClassCastException.
            fromMapResult.currentTime = (Double) map.get("currentTime");
            fromMapResult.totalTime = (Double) map.get("totalTime");
            return fromMapResult;
        }
    }

    /**
     * Sends encoding callbacks to the Flutter side.
     */
    public static class SkyEncodingCallbackFlutterApi {
        /**
         * This is the only state each sender keeps. Every method builds a new channel on this
         * messenger, so no channel object lives between calls.
         */
        public final BinaryMessenger binaryMessenger;

        public SkyEncodingCallbackFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * Public interface for sending reply.
         */
        @SuppressWarnings("UnknownNullness")
        public interface Reply<T> {
            /**
             * Receives the parsed reply once the Flutter side answers. For the Void replies it is
             * called with null.
             */
            void reply(T reply);
        }

        /**
         * Serializes the progress message and sends it. When any reply arrives, its content is
         * dropped and callback receives null.
         */
        public void onProgress(ProgressMessage arg, Reply<Void> callback) {
            // The channel name must match the name the Dart side registers, character for
            // character, including the "Inner" suffix. Otherwise the message reaches no handler.
            final String channelName =
                    "dev.flutter.pigeon.SkyEncodingCallbackApi.onProgressInner";
            // A new channel is built on every call, and it uses StandardMessageCodec. That codec
            // encodes the HashMap from toMap along with its String keys and its boxed Long,
            // Double, Boolean, String and byte[] values.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            // send returns without waiting, and the callback runs later, when the reply comes
            // back. Callers must not assume it has run when onProgress returns.
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }

        /**
         * Works like onProgress but sends an IdValueMessage on the onFinishInner channel. The
         * reply content is ignored here too.
         */
        public void onFinish(IdValueMessage arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.SkyEncodingCallbackApi.onFinishInner";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }

        /**
         * This is the only encoding callback that reads the reply content. It parses the reply
         * into a BooleanValueMessage before calling callback.
         */
        public void shouldBeCancelled(
                IdValueMessage arg, Reply<BooleanValueMessage> callback) {
            final String channelName =
                    "dev.flutter.pigeon.SkyEncodingCallbackApi.shouldBeCancelledInner";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply ->
                    {
                        // The reply must be a map with a Boolean under "value". For example,
                        // {"value": true} produces output.value equal to true. A null reply throws
                        // NullPointerException inside fromMap, and a non-map reply throws
                        // ClassCastException.
                        BooleanValueMessage output =
                                BooleanValueMessage.fromMap((Map<String, Object>) channelReply);
                        callback.reply(output);
                    });
        }

        /**
         * Sends the CallbackError map on the onErrorInner channel. It calls callback with null
         * whatever the reply contains.
         */
        public void onError(CallbackError arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.SkyEncodingCallbackApi.onErrorInner";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }
    }

    /**
     * Sends player events to the Flutter side.
     */
    public static class OnPlayerListenerFlutterApi {
        /**
         * Plays the same role as in SkyEncodingCallbackFlutterApi: a fresh channel is built on it
         * for each event.
         */
        public final BinaryMessenger binaryMessenger;

        public OnPlayerListenerFlutterApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * Public interface for sending reply.
         */
        @SuppressWarnings("UnknownNullness")
        public interface Reply<T> {
            void reply(T reply);
        }

        /**
         * Event channel names here have no "Inner" suffix, unlike the encoding callbacks. Each
         * name must still exactly match the one registered on the Dart side.
         */
        public void onRenderFrameFinish(
                RenderFrameEvent arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.OnPlayerListenerApi.onRenderFrameFinish";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }

        /**
         * Sends a PlayProgressEvent map. The reply, whatever it holds, only triggers callback with
         * null.
         */
        public void onPlayProgress(
                PlayProgressEvent arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.OnPlayerListenerApi.onPlayProgress";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }

        /**
         * Sends a PlayFinishEvent map on its own channel name. It shares a map shape with the
         * render-frame event.
         */
        public void onPlayFinish(PlayFinishEvent arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.OnPlayerListenerApi.onPlayFinish";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }

        /**
         * Sends a PlayStateChangedEvent map carrying fromState and toState. callback receives null
         * once the reply arrives.
         */
        public void onPlayStateChanged(
                PlayStateChangedEvent arg, Reply<Void> callback) {
            final String channelName =
                    "dev.flutter.pigeon.OnPlayerListenerApi.onPlayStateChanged";
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, channelName, new StandardMessageCodec());
            channel.send(
                    arg.toMap(),
                    channelReply -> callback.reply(null));
        }
    }

    /**
     * Platform-side handlers for media calls. Results of seek and readBytes come back through
     * Result instead of a return value.
     */
    public interface MediaApi {
        /**
         * Returns a NativeAddress for the given string message. That same wrapper type serves as
         * the handle passed to dispose, readBytes, seek and open.
         */
        @SuppressWarnings("UnknownNullness")
        NativeAddress create(StringValueMessage arg);

        @SuppressWarnings("UnknownNullness")
        void dispose(NativeAddress arg);

        /**
         * Unlike create and dispose, seek returns nothing directly. Its outcome reaches the caller
         * when the implementation calls success on the Result.
         */
        @SuppressWarnings("UnknownNullness")
        void seek(SeekMessage arg, Result<BooleanValueMessage> callback);

        /**
         * Byte data comes back through Result as a BytesValueMessage, so the implementation can
         * call success after this method has returned.
         */
        @SuppressWarnings("UnknownNullness")
        void readBytes(NativeAddress arg, Result<BytesValueMessage> callback);

        @SuppressWarnings("UnknownNullness")
        void open(OpenMessage arg);
    }

    /**
     * Declares player operations, most keyed by a PlayerId. createPlayer takes no argument and
     * returns the id that the later calls use.
     */
    public interface PlayerApi {
        @SuppressWarnings("UnknownNullness")
        PlayerId createPlayer();

        @SuppressWarnings("UnknownNullness")
        void disposePlayer(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void addListener(AddListenerMessage arg);

        @SuppressWarnings("UnknownNullness")
        void setTimeline(SetTimelineMessage arg);

        @SuppressWarnings("UnknownNullness")
        TextureMessage createTexture(PlayerId arg);

        /**
         * This seek takes a RenderFrameMessage, with a timestamp and draw flag, and returns
         * nothing, unlike MediaApi.seek with its Result.
         */
        @SuppressWarnings("UnknownNullness")
        void seek(RenderFrameMessage arg);

        @SuppressWarnings("UnknownNullness")
        void setVideoSize(VideoSizeMessage arg);

        @SuppressWarnings("UnknownNullness")
        void redrawLastFrame(PlayerId arg);

        /**
         * Volume and looping state come back directly as single-value messages: a VolumeMessage
         * and a BooleanValueMessage.
         */
        @SuppressWarnings("UnknownNullness")
        VolumeMessage getVolume(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        BooleanValueMessage isLooping(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void detachTimeline(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void play(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        BooleanValueMessage isPlaying(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void setDurationMode(DurationModeMessage arg);

        @SuppressWarnings("UnknownNullness")
        void setNumberOfLoops(NumberOfLoopsMessage arg);

        @SuppressWarnings("UnknownNullness")
        void reset(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void pause(PlayerId arg);

        @SuppressWarnings("UnknownNullness")
        void setPlaybackRange(SetRangeMessage arg);

        @SuppressWarnings("UnknownNullness")
        void setLooping(LoopingMessage arg);
    }

    /**
     * Takes no argument and returns an IdValueMessage holding a whole-number id under "value".
     */
    public interface ValueSupplier {
        @SuppressWarnings("UnknownNullness")
        IdValueMessage getValue();
    }

    /**
     * Has a single success method, so an implementation reports an outcome by passing the result
     * message to it.
     */
    public interface Result<T> {
        void success(T result);
    }
}
