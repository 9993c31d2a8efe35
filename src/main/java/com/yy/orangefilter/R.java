package com.yy.orangefilter;

public final class R {
}
