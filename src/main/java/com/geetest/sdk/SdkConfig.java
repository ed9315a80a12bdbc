package com.geetest.sdk;

public class SdkConfig {

    // 配置
    public static int timeout = 15; // 超时时间
    public static int maxRetry = 6; // 最大次数
    public static int cacheSize = 12; // 缓存大小
    public static int retryCount = 2; // 重试次数

    public static int queueSize = 12; // 队列大小
    public static int threadLimit = 8; // 线程数量
    public static int pointCount = 12; // 点个数
    public static int sliceCount = 4; // 片数

    // Geetest web service: scheme and hosts, from system properties (geetest.scheme,
    // geetest.api_server, geetest.static_server) so that a stand-in on this machine can answer them.
    public static String scheme() {
        return System.getProperty("geetest.scheme", "https");
    }

    public static String apiServer() {
        return System.getProperty("geetest.api_server", "api.geetest.com");
    }

    public static String staticServer() {
        return System.getProperty("geetest.static_server", "static.geetest.com");
    }

    /**
     * These getters return shared static fields, so every instance sees the same values, and a
     * change to a field shows through all instances at once.
     */
    public int getPointCount() {
        return pointCount;
    }

    public int getSliceCount() {
        return sliceCount;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public int getThreadLimit() {
        return threadLimit;
    }
}
