package com.norvino.apm.reporter.api;

public final class R {
}
