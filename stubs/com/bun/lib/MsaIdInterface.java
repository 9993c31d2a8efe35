// Stand-in for the MSA OAID SDK's MsaIdInterface (not served; the ids come from a device
// service). Only handed on by the project's code.
package com.bun.lib;

public interface MsaIdInterface {
}
