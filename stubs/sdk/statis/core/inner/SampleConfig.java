package sdk.statis.core.inner;

// Stand-in for the statistics SDK internals (outside code, not served): sampling limits.
public class SampleConfig {
    public static volatile int minSampleSize = 5;
    public static volatile int maxSampleSize = 10000;
}
