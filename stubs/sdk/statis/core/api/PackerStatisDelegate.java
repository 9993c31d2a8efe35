package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): the packed reporting mode; same transport.
public class PackerStatisDelegate extends DefaultStatisDelegate {
}
