package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the legacy reporting mode; same transport.
public class LegacyStatisDelegate extends DefaultStatisDelegate {
}
