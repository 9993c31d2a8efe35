// Stand-in for Huawei HMS's API client type (HMS SDK, not served); only used as a field type.
package com.huawei.hms.api;

public class HuaweiApiClient {
}
