package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the classic reporting mode; same transport.
public class ClassicStatisApi extends DefaultStatisApi {
}
