/*
 * Holds a list of image file paths and, in doPrint, hands the whole list to the inherited
 * printer's printFileList in one call, keeping the outcome in mPrintResult.
 */
package cn.com.selvodex.work.dygapp.printer;

import android.content.Context;

import java.util.ArrayList;

public class MultiImagePrint extends BasePrint {
    private ArrayList<String> mImageFiles;

    public MultiImagePrint(Context context, MsgHandle msgHandle, MsgDialog msgDialog) {
        super(context, msgHandle, msgDialog);
    }

    public ArrayList<String> getFiles() {
        return mImageFiles;
    }

    public void setFiles(ArrayList<String> files) {
        this.mImageFiles = files;
    }

    @Override
    protected void doPrint() {
        mPrintResult = mPrinter.printFileList(mImageFiles);
    }
}
