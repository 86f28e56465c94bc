package com.tornerel.tax.report;

/**
 * reportUrl 的结果回调, 实现为 callback.ResultWrapper
 */
public interface ReportListener {
}
