package com.yy.hiidostatis.config;

// Stand-in for the statistics SDK internals (outside code, not served): names of server-side switches.
public class ABNameDefine {
    public static final String NEW_PACKER_MODULE = "new_packer_module";
}
