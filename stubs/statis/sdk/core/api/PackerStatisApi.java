package statis.sdk.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the packed reporting mode; same transport.
public class PackerStatisApi extends DefaultStatisApi {
}
