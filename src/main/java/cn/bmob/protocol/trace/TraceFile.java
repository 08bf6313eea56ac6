/*
 * Holds the settings and state for writing trace output to files: directory, base name, suffix,
 * file index, write counters, last write time and a buffer obtained from the superclass. The
 * public constructor passes the defaults through the private one. The private constructor replaces
 * any null directory, name or suffix with those same defaults.
 */
package cn.bmob.protocol.trace;

import cn.bmob.protocol.Bootstrap;

/**
 * 用于将跟踪信息写入到文件的跟踪器
 * 
 */

public class TraceFile extends TraceBase implements Bootstrap {

    private long position = 0;

    private int writeCount = 0;

    /** 上一次写文件时间 */
    private long lastWriteTime = -1;

    /** 写缓冲 */
    private byte[] buffer;

    /** 当前跟踪文件索引 */
    private int fileIndex = 1;

    /** 跟踪文件名后缀，默认为.trc */
    private String traceSuffix = ".trc";

    /** 跟踪文件名称 */
    private String traceName = "mqe";

    /** 跟踪文件目录 */
    private String traceDir = ".";

    public TraceFile() {
        this(".", "mqe", ".trc", 1, -1l);
    }

    private TraceFile(String traceDir, String traceName, String traceSuffix,
            int fileIndex, long position) {
        this.traceDir = (traceDir == null ? "." : traceDir);
        this.traceName = (traceName == null ? "mqe" : traceName);
        this.traceSuffix = (traceSuffix == null ? ".trc" : traceSuffix);
        this.fileIndex = 1;
        this.lastWriteTime = -1;
        this.writeCount = 0;
        this.buffer = super.createBuffer((short) -24001);
    }
}
