// Stand-in for the Brother label printer SDK's PrinterInfo: the printer's network address and the
// error codes a print reports.
package com.brother.ptouch.sdk;

public class PrinterInfo {
    public enum ErrorCode { ERROR_NONE, ERROR_FILE_NOT_FOUND }

    public String ipAddress = "";
}
