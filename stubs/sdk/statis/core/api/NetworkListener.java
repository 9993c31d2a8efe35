package sdk.statis.core.api;

// Stand-in for the statistics SDK internals (outside code, not served): told of network changes.
public interface NetworkListener {
    void onNetworkChanged(boolean connected);
}
