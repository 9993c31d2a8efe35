/*
 * Plain data holder for a video stream's properties; when native returns no stream,
 * SkyVideoDecoder falls back to an instance with these defaults (-1 index, zero size).
 */
package com.yy.skymedia;

public final class SkyVideoStream {

    //*********************************************************************************************
    //
    // 公共变量
    //
    //*********************************************************************************************
    public int streamIndex = -1;
    public int width = 0;
    public int height = 0;
    public double frameRate = 0;
    public double duration = 0;
    public long bitRate = 0;
    public double displayRotation = 0;

}
