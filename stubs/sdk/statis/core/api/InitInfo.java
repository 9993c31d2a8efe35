package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): init options handed in by the app.
public class InitInfo {
}
