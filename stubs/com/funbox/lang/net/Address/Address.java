// Stand-in for the network library's server address (not served by any registry): the host and
// port that app.file.PreferenceUtil stores and loads.
package com.funbox.lang.net.Address;

public class Address {
    public String host;
    public int port;

    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
