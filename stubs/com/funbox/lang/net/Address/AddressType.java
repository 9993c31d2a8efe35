// Stand-in for the network library's kind of server address (not served by any registry):
// PreferenceUtil keys the stored address by it.
package com.funbox.lang.net.Address;

public enum AddressType {
    DEFAULT
}
