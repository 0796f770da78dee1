// Stand-in for the Brother label printer SDK's Printer: connects nowhere (no printer on this host);
// printing a file list checks that each image file exists and reports the status.
package com.brother.ptouch.sdk;

import java.io.File;
import java.util.ArrayList;

public class Printer {
    private PrinterInfo printerInfo = new PrinterInfo();

    public PrinterInfo getPrinterInfo() {
        return printerInfo;
    }

    public boolean setPrinterInfo(PrinterInfo info) {
        printerInfo = info;
        return true;
    }

    public PrinterStatus printFileList(ArrayList<String> files) {
        PrinterStatus status = new PrinterStatus();
        for (String path : files) {
            if (!new File(path).isFile()) {
                status.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
            }
        }
        return status;
    }
}
