// Stand-in for the Brother label printer SDK's PrinterStatus: the outcome of a print.
package com.brother.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
}
