package app.dns;

import app.sdk.dns.util.SdkConfig;

/**
 * Dns解析结果
 */
public class DnsResult {
    //请求的域名
    public String host;

    //解析得到的ip
    public String ip;

    //重试次数
    public int retryCount = 5;

    //错误码
    public int errorCode = 0;

    //域名对应ip列表
    public String[] ips = new String[0];

    //域名对应区域，默认取初始化时设置的区域
    public String region = SdkConfig.region;

    //结果来源：cache 或 dns
    public String dataSource;

    //域名对应IPv6地址列表
    public String[] ipv6s = new String[0];
}
