/*
 * Mutable public record of one report entry; time is a long and status an int.
 */
package com.tornerel.tax.report;

/**
 * 一条上报记录, 由 EventReporter.toJson 序列化
 */
public class ReportRequest {
    public String id;
    public String type;
    public String name;
    public String value;
    public long time;
    public int status;
    public String creativeId;
}
