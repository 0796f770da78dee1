/*
 * Drives a label printer over Bluetooth, WiFi or USB through one process-wide helper. Callers get
 * the instance from getZPL, open a port with PortOpen, then send ZPL text commands or binary
 * parameter commands; every send goes through WriteData, which forwards to the shared static port
 * or, after startOpen clears isSend, stores the bytes in pendingData. A successful open starts two
 * background loops that run while opened is true, and the second hands each received chunk to
 * dispatchReceived, which feeds whichever listeners the request methods registered before writing.
 * Synchronous queries such as getFirmwareVersion and getPrinterWifiConfig instead call
 * pauseReading, read replies directly, and call resumeReading on their exits.
 */
package zpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.prt.common.BasePrintHelper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zpl.listener.CleanMissedHitsTaskListener;
import zpl.listener.FirmwareVersionListener;
import zpl.listener.MissedHitsTaskListener;
import zpl.listener.PrintResultListener;
import zpl.listener.PrinterSNListener;
import zpl.listener.ZPLPrinterStatusListener;
import zpl.model.ApWifiConfig;
import zpl.model.PrinterWifiConfig;
import zpl.model.StaWifiConfig;
import zpl.utility.ByteUtil;

/**
 * ZPL 打印机 help类
 */
public class ZPLPrinterHelper extends BasePrintHelper implements Serializable {
    /**
     * Values passed to ZPLPrinterStatusListener.onStatus; of these, handleStatusReport only ever
     * emits STATUS_OK, STATUS_COVER_OPENED, STATUS_NORIBBONS and STATUS_NOPAPER.
     */
    public static final int STATUS_DISCONNECT = -1; // 打印机断开连接状态
    public static final int STATUS_OK = 0; // 打印机就绪状态
    public static final int STATUS_COVER_OPENED = 1; // 打印机开盖状态
    public static final int STATUS_NOPAPER = 2; // 打印机缺纸状态
    public static final int STATUS_OVER_HEATING = 3; // 打印机超热状态
    public static final int STATUS_PRINTING = 4; // 打印机打印状态
    public static final int STATUS_NORIBBONS = 5; // 无碳带
    public static final int STATUS_TIMEOUT = -2; // 通信超时
    public static final int ACTIVITY_PRNFILE = 0x02;
    public static final int ACTIVITY_CONNECT_BT = 0x03;
    public static final int ACTIVITY_CONNECT_WIFI = 0x04;
    // 定义调试信息开关
    public static boolean isLog;
    public static boolean isWriteLog;
    public static boolean isHex;
    /**
     * Set by PortOpen to "Bluetooth", "WiFi" or "USB" as soon as that branch calls OpenPort, so it
     * names the last attempted type even when the open failed; it starts empty.
     */
    private static String portType = "";
    /**
     * Static and shared by every caller; both reader loops test it on each pass, so once PortClose
     * sets it false they stop after their current iteration.
     */
    private static boolean opened;
    /**
     * The single active connection. It is static, so all calls share it, and a new PortOpen closes
     * the old port and then replaces it.
     */
    private static IPort port;
    private static String address;
    public static int BetweenWriteAndReadDelay = 1500;
    /**
     * Markers searched for in received text: REPORT by the clean and missed-hit parsers, and
     * PRINTER_STATUS and ERROR by handleStatusReport.
     */
    public static final String REPORT = "report";
    public static final String PRINTER_STATUS = "PRINTER STATUS";
    public static final String ERROR = "ERRORS:";
    /**
     * Callbacks read by dispatchReceived on the receive thread. The SN, status and clean listeners
     * are set to null after one answer, and getFirmwareVersion clears its own. printResultListener
     * and missedHitsListener stay until replaced.
     */
    private PrinterSNListener sNlistener;
    private ZPLPrinterStatusListener statusListener;
    private PrintResultListener printResultListener;
    private FirmwareVersionListener firmwareVersionListener;
    private CleanMissedHitsTaskListener cleanListener;
    private MissedHitsTaskListener missedHitsListener;
    /**
     * Static, filled by the private constructor. Only the context from the first getZPL call is
     * ever stored, and PortOpen passes it to every port it creates.
     */
    private static Context context;
    /**
     * Read only when PortOpen builds a Bluetooth port, so IsBLEType has to be called before
     * PortOpen to have any effect.
     */
    private static boolean bleType = false;
    private static ZPLPrinterHelper instance;
    /**
     * WriteData appends to it while isSend is false, and startOpen empties it. It holds the
     * caller's arrays as passed in.
     */
    private static ArrayList<byte[]> pendingData = new ArrayList<>();
    /**
     * Public and static. startOpen sets it false, and while it is false every WriteData call only
     * buffers and returns 1.
     */
    public static boolean isSend = true;
    /**
     * Each single-thread executor runs one of the loops started by startReading. A loop queued by
     * a later PortOpen starts only after the earlier loop on the same executor has seen opened
     * become false.
     */
    private ExecutorService readExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile because caller threads flip it through pauseReading and resumeReading while the
     * receive thread polls it.
     */
    private volatile boolean readEnabled = true;

    /**
     * Private, so getZPL is the only way to build the helper. The context goes into a static field
     * that all ports share.
     */
    private ZPLPrinterHelper(Context context) {
        ZPLPrinterHelper.context = context;
    }

    /**
     * 获取当前设备的连接状态
     *
     * @return true：已连接；false：未连接
     */
    public static boolean IsOpened() {
        return opened;
    }

    /**
     * 获取当前连接类型
     *
     * @return "WiFi":WiFi连接 "Bluetooth": 经典或低功耗蓝牙 "USB": USB连接
     */
    public static String PortType() {
        return portType;
    }

    /**
     * byte数组转换十六进制string
     *
     * @param bytes
     * @return 十六进制字符串
     */
    public static String bytetohex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits and a space. Negative bytes print as their
        // unsigned value, so {0x0A, (byte) 0xFF} gives "0A FF " with a trailing space.
        StringBuilder buf = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // 2:字节以两个字符表示
            buf.append(String.format("%02X ", b));
        }
        return buf.toString();
    }

    /**
     * 可外部调用进行日志输出
     *
     * @param string 日志输出字符串内容
     */
    public static void logcat(String string) {
        // Writes under the tag "Print" only while the static isLog switch is on.
        if (isLog) {
            Log.d("Print", string);
        }
    }

    private void pauseReading() {
        try {
            // Stops the receive loop from taking replies, then sleeps 1050 ms so that an iteration
            // already past its readEnabled check has time to finish its 1 ms read and 50 ms sleep
            // before the caller reads the port itself. Any exception during the sleep is ignored.
            readEnabled = false;
            Thread.sleep(1050);
        } catch (Exception e) {
            // ignore
        }
    }

    private void resumeReading() {
        // Has to follow every pauseReading; otherwise the receive loop keeps skipping reads and no
        // listener fires again.
        readEnabled = true;
    }

    private void startReading() {
        // startReadData is called back to back, with no pause, for as long as the port stays open.
        readExecutor.execute(() -> {
            while (IsOpened()) {
               startReadData();
            }
        });

        // Polls with a 1 ms read timeout every 50 ms. Each non-empty chunk goes to the listeners
        // first and then, byte by byte, into the reception queue, so queue readers get the same
        // bytes the listeners parsed.
        receiveExecutor.execute(() -> {
            while (IsOpened()) {
                // While reading is paused, the loop still wakes every 50 ms but leaves the port to
                // the thread that paused it.
                if (readEnabled) {
                    byte[] buffer = readData(1);
                    if (buffer != null && buffer.length > 0) {
                        dispatchReceived(buffer);
                        for (int i = 0; i < buffer.length; i++) {
                            getReceptionQueue().add(buffer[i]);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    /**
     * Offers a chunk to the listeners in a fixed order: SN, print result, status, clean, missed
     * hits. When handleStatusReport consumes a chunk, the method returns before the clean and
     * missed-hit parsers see it; otherwise every registered listener sees the same chunk.
     */
    private void dispatchReceived(byte[] buffer) {
        if (sNlistener != null) {
            // The first non-empty chunk after getPrinterSN registers the listener is taken as the
            // SN. It is decoded with the platform charset, and the listener is dropped after that
            // single call.
            String strSN = new String(buffer);
            sNlistener.getSN(strSN);
            sNlistener = null;
        }

        if (printResultListener != null) {
            handlePrintResult(buffer);
        }

        if (statusListener != null) {
            if (handleStatusReport(buffer)) {
                return;
            }
        }

        if (cleanListener != null) {
            handleCleanReport(buffer);
        }

        if (missedHitsListener != null) {
            handleMissedHitsReport(buffer);
        }
    }

    private void handlePrintResult(byte[] buffer) {
        // 查找最后一个 0xCC 标记：其后 1 字节为状态，再后 4 字节为结果
        List<Byte> byteList = new ArrayList<>();
        for (byte b : buffer) {
            byteList.add(b);
        }

        // The marker needs at least five bytes after it. With 10 bytes and 0xCC at index 3, 10 - 3
        // = 7, so the status is byte 4 and the result comes from bytes 5 to 8. With 0xCC at index
        // 5 the difference is 5, and nothing is reported.
        int endIndex = byteList.lastIndexOf((byte) 0xCC);
        if (endIndex != -1 && (byteList.size() - endIndex) >= 6) {
            byte statusNum = byteList.get(endIndex + 1);
            // The four bytes that start two places after the marker are combined into the error
            // result by ByteUtil.byteArray4ToInt. The listener stays set, so later chunks can
            // report again.
            int errorResult = ByteUtil.byteArray4ToInt(buffer, endIndex + 2);
            printResultListener.onResult(errorResult, statusNum);
        }
    }

    private boolean handleStatusReport(byte[] buffer) {
        // A chunk without "PRINTER STATUS" drops the listener without any callback and returns
        // false. The status reply therefore has to be the first chunk received after
        // getPrinterStatus writes its request.
        String strPrinterStatus = new String(buffer);
        if (!strPrinterStatus.contains(PRINTER_STATUS)) {
            statusListener = null;
        } else {
            // Looks through the CRLF-separated lines for the first one that contains "ERRORS:". If
            // no line does, the listener stays registered and the method returns false.
            String[] split = strPrinterStatus.split("\r\n");
            for (String str : split) {
                if (str.contains(ERROR)) {
                    // Keeps only digits and spaces, then parses the last space-separated number in
                    // decimal as a bit mask. For example, "ERRORS: 1 00000000 00000005" becomes "1
                    // 00000000 00000005", and the value read is 5.
                    str = str.replaceAll("[^0-9 ]", "");
                    str = str.trim();
                    String[] intStrs = str.split("\\s+");
                    if (intStrs.length > 0) {
                        int value = Integer.valueOf(intStrs[intStrs.length - 1]);
                        // Bits are tested in the order 4, 2, 1, so 5 or 7 report only cover open,
                        // and 3 reports no ribbon. A value without any of these bits, such as 0 or
                        // 8, reports STATUS_OK. Each outcome clears the listener and returns true.
                        if ((value & 4) == 4) {
                            statusListener.onStatus(STATUS_COVER_OPENED);
                            statusListener = null;
                            return true;
                        } else if ((value & 2) == 2) {
                            statusListener.onStatus(STATUS_NORIBBONS);
                            statusListener = null;
                            return true;
                        } else if ((value & 1) == 1) {
                            statusListener.onStatus(STATUS_NOPAPER);
                            statusListener = null;
                            return true;
                        }
                        statusListener.onStatus(STATUS_OK);
                        statusListener = null;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * print help 单例获取接口
     *
     * @param ctx context
     * @return 获取 help 实例对象
     */
    public static ZPLPrinterHelper getZPL(Context ctx) {
        // Builds the instance once under the class lock. Later calls return the same object and
        // ignore their ctx argument.
        if (instance == null) {
            synchronized (ZPLPrinterHelper.class) {
                if (instance == null) {
                    instance = new ZPLPrinterHelper(ctx);
                }
            }
        }
        return instance;
    }

    private void handleCleanReport(byte[] buffer) {
        // 报文以 27 28 开头，偏移 13 为报告 ID，偏移 15 为报告长度
        if (buffer.length >= 17) {
            // Needs at least 17 bytes, the first two bytes 27 and 28, and the text "report"
            // somewhere in the chunk. Shorter chunks are ignored, and the listener stays
            // registered.
            String strCommandReport = new String(buffer);
            if (buffer[0] == 27 && buffer[1] == 28 && strCommandReport.contains(REPORT)) {
                int reportID = ByteUtil.byteArray2ToInt(buffer, 13);
                int reportLength = ByteUtil.byteArray2ToInt(buffer, 15);
                // The chunk has to hold the declared body: a report length of 8 needs at least 25
                // bytes. Any other report ID leaves the listener waiting.
                if (ZPLConst.MissedKey.CLEAN_MISSED_TASK == reportID && buffer.length >= reportLength + 17) {
                    // The task ID is the four bytes starting at offset 18, read as text and parsed
                    // as a decimal number, so those bytes need to be digits for Integer.valueOf to
                    // succeed.
                    String strID = ByteUtil.byteToString(buffer, 18, 4);
                    cleanListener.onCleanSucceed(Integer.valueOf(strID));
                    cleanListener = null;
                }
            }
        }
    }

    private void handleMissedHitsReport(byte[] buffer) {
        // 报文以 27 28 开头，偏移 13 为报告 ID，偏移 15 为报告长度
        if (buffer.length >= 17) {
            String strValue = new String(buffer);
            // Uses the same framing checks as handleCleanReport. The listener is never cleared
            // here, so it hears every finish or error report until it is replaced.
            if (buffer[0] == 27 && buffer[1] == 28 && strValue.contains(REPORT)) {
                int reportID = ByteUtil.byteArray2ToInt(buffer, 13);
                int reportLength = ByteUtil.byteArray2ToInt(buffer, 15);
                if (ZPLConst.MissedKey.MISSED_TASK_RESULT_FINISH == reportID && buffer.length >= reportLength + 17) {
                    String strID = ByteUtil.byteToString(buffer, 18, 4);
                    // A finished task is reported with its ID and result 0.
                    missedHitsListener.onResult(Integer.valueOf(strID), 0);
                }
                if (ZPLConst.MissedKey.MISSED_TASK_RESULT_ERROR == reportID && buffer.length >= reportLength + 17) {
                    String strID = ByteUtil.byteToString(buffer, 18, 4);
                    // 返回的错误码按位取反后为实际值
                    long longErrorResult = ByteUtil.byteArray4ToIntH(buffer, 22);
                    Log.d("TAG", "errorResult: " + longErrorResult);
                    int result = (int)~longErrorResult;
                    Log.d("TAG", "inverted: " + result);
                    missedHitsListener.onResult(Integer.valueOf(strID), result);
                }
            }
        }
    }

    /**
     * 设置蓝牙连接是否为低功耗(BLE)类型
     *
     * @param isBle true：BLE；false：经典蓝牙
     */
    public void IsBLEType(boolean isBle) {
        // Only stores the flag; it is applied at the next Bluetooth PortOpen.
        bleType = isBle;
    }

    /**
     * LH设置printer标签的Label home命令
     *
     * @param x ascii格式的x坐标:0到32000
     * @param y ascii格式的y坐标:0到32000
     * @throws Exception
     */
    public int LH(String x, String y) throws Exception {
        // Like the other text command builders, this joins the arguments without checking them, so
        // the documented ranges are the caller's to respect. The string is encoded with
        // LanguageEncode, which is GBK unless changed.
        String cmd = "^LH" + x + "," + y + "\r\n";
        // Returns what WriteData returns: -1 with no port, 1 while buffering, otherwise the port's
        // own write result.
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * LS设置标签偏移
     *
     * @param d 以英寸或毫米为单位的标签偏移，具体取决于打印机使用的测量单位:-120到120
     * @throws Exception
     */
    public int LS(String d) throws Exception {
        // For example, LS("10") sends "^LS10" followed by CRLF.
        String cmd = "^LS" + d + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * PW设置打印宽度
     *
     * @param Width downloadable fonts:32到832
     * @throws Exception
     */
    public int PW(String Width) throws Exception {
        // The width goes out exactly as given; no conversion to dots or millimetres happens here.
        String cmd = "^PW" + Width + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * PQ打印格式化命令
     *
     * @param Quantity Total(要打印的标签总数):0到99999999
     * @param Pause    Interval(暂停以剥离每个打印的标签):Y或N
     * @param Replicates (要打印的每个标签的相同数量):0到99999999
     * @param Overrid Delete(用于排队标签总数的覆盖计数):Y或N
     * @throws Exception
     */
    public int PQ(String Quantity, String Pause, String Replicates, String Overrid) throws Exception {
        // For example, PQ("2", "N", "1", "N") sends "^PQ2,N,1,N" followed by CRLF. The arguments
        // appear in parameter order.
        String cmd = "^PQ" + Quantity + "," + Pause + "," + Replicates + "," + Overrid + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * GB画线
     *
     * @param DotWidt   Horizon(点宽度):1到832
     * @param DotHeigh  Vertical(点高度):1到32000
     * @param Gray     ( 线的灰度级):0到224(Dark to Light)
     * @param FillGray (以间接填充的灰度级):0到224(Dark to Light)
     * @param Horizon  (线条的粗细，以点为单位):1到4000
     * @throws Exception
     */
    public int printLine(String DotWidt, String DotHeigh, String Gray, String FillGray, String Horizon)
            throws Exception {
        // The five arguments follow "^GB" comma-separated in parameter order. For example, ("100",
        // "50", "3", "B", "0") becomes "^GB100,50,3,B,0".
        String cmd = "^GB" + DotWidt + "," + DotHeigh + "," + Gray + "," + FillGray + "," + Horizon + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * GD画线
     *
     * @param DotWidt   点宽度:1到32000
     * @param DotHeigh  点高度:1到32000
     * @param Gray       线的灰度级:0到254
     * @param FillGray 以间接填充的灰度级:0到254
     * @param Horizon  线条的粗细，以点为单位:1到4095
     * @throws Exception
     */
    public int printSlashLine(String DotWidt, String DotHeigh, String Gray, String FillGray, String Horizon)
            throws Exception {
        // Same layout as printLine, but with the "^GD" prefix.
        String cmd = "^GD" + DotWidt + "," + DotHeigh + "," + Gray + "," + FillGray + "," + Horizon + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));

    }

    /**
     * GC画圈
     *
     * @param CircleDiameter   圆直径:3到4095
     * @param thickness    直径宽度:0到4095
     * @param LineColor  线的颜色:B=Black,W=White
     * @throws Exception
     */
    public int printCircle(String CircleDiameter, String thickness, String LineColor) throws Exception {
        // For example, ("100", "3", "B") sends "^GC100,3,B" followed by CRLF.
        String cmd = "^GC" + CircleDiameter + "," + thickness + "," + LineColor + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * FW设置字体方向和旋转
     *
     * @param direction 字段方向:N,R,I,B
     * @param Rotation ( 默认旋转):N,R,I,B
     * @throws Exception
     */
    public int FW(String direction, String Rotation) throws Exception {
        // Sets the default orientation for the fields that follow, for example "^FWR,N".
        String cmd = "^FW" + direction + "," + Rotation + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * FX使用标签上的FX命令标记可忽略的注释
     *
     * @param Comment 描述或注意事项:ne:any
     * @throws Exception
     */
    public int FX(String Comment) throws Exception {
        // The comment text is sent as is; nothing is escaped.
        String cmd = "^FX" + Comment + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * FD字段数据
     *
     * @param data 命令FD指令ZPL命令:字段由FS指令ZPL命令终止
     * @throws Exception
     */
    public int FD(String data) throws Exception {
        // Sends only the opening of the field data; a later FS() call closes the field.
        String cmd = "^FD" + data + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * FS字段分隔符
     *
     * @throws Exception
     */
    public int FS() throws Exception {
        // Has no parameters, so the bytes are the same on every call.
        String cmd = "^FS\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * CN单标签打印
     *
     * @param Mode
     *            Cutter Mode 0:行为等待下次命令 1:代切刀 2: 对于批打印，后切刀
     * @throws Exception
     */
    public int cutPaper(String Mode) throws Exception {
        // The mode string is appended unchecked, so only the values listed above are meaningful.
        String cmd = "^CN" + Mode + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * 打开蓝牙或WiFi端口
     *
     * @param address 连接参数："Bluetooth,<地址>" 或 "WiFi,<参数1>,<参数2>"
     * @return 0：打开成功 -1：打开失败
     */
    public int PortOpen(String address) throws Exception {
        // 已打开的端口先关闭
        if (port != null && opened) {
            // The old port is closed before the new address is checked, so a malformed address
            // still leaves the helper disconnected.
            PortClose();
        }
        // Address strings of four characters or fewer are rejected. Otherwise the string is split
        // on commas: "Bluetooth,<address>" has to give two parts and "WiFi,<p1>,<p2>" three, and
        // any other count or prefix returns -1.
        if (address.trim().length() > 4) {
            String adds[] = address.split(",");
            if (adds[0].equals("Bluetooth")) {
                if (adds.length != 2) {
                    return -1;
                }

                // The address parameter shadows the static field: the static one goes to the
                // constructor, while the device to connect to comes from adds[1].
                port = new BTOperator(context, ZPLPrinterHelper.address);
                port.IsBLEType(bleType);
                opened = port.OpenPort(adds[1]);
                portType = "Bluetooth";
                if (!opened) {
                    return -1;
                }
            } else if (adds[0].equals("WiFi")) {
                if (adds.length != 3) {
                    return -1;
                }

                port = new WiFiOperator(context, ZPLPrinterHelper.address);
                // The timeout is copied into the port at open time, so setWifiConnectTimeOut has
                // to run before PortOpen to change this connection.
                port.SetConnectTimeout(wifiConnectTimeOut);
                opened = port.OpenPort(adds[1], adds[2]);
                portType = "WiFi";
                if (!opened) {
                    return -1;
                }
            } else {
                return -1;
            }

            // 启动读线程
            startReading();
            return 0;
        }

        return -1;
    }

    /**
     * 打开USB端口
     *
     * @throws Exception
     */
    public int PortOpen(UsbDevice usbdev) throws Exception {
        // A null device returns -1 before any existing port is closed.
        if (usbdev == null) {
            return -1;
        }

        if (port != null && opened) {
            PortClose();
        }
        // portType is set to "USB" and replaces the old port even when this open fails.
        port = new USBOperator(context, address);
        opened = port.OpenPort(usbdev);

        portType = "USB";
        if (opened) {
            startReading();
            return 0;
        }
        return -1;
    }

    /**
     * 关闭已打开的端口
     *
     * @throws Exception
     */
    public boolean PortClose() throws Exception {
        // With no port, result stays true, so opened becomes false.
        boolean result = true;
        if (port != null) {
            result = port.ClosePort();
        }
        // opened is the inverse of the close result: a failed close leaves the helper marked open
        // and the reader loops running.
        opened = !result;
        return result;
    }

    public byte[] ReadData(int timeout) throws Exception {
        // Returns null with no port; otherwise the timeout is passed straight to the port.
        if (port == null) {
            return null;
        }
        return port.ReadData(timeout);
    }

    public byte[] readData(long timeout) {
        // Narrows the long timeout to int and turns any exception into null, so callers cannot
        // tell a read failure from an empty read.
        int time = (int) timeout;
        try {
            return ReadData(time);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 允许应用程序以字节数组的形式将数据写入已打开的端口
     *
     * @param data 写入数据
     * @return -1：写入失败 1：数据已缓存未发送
     * @throws Exception
     */
    public int WriteData(byte[] data) throws Exception {
        // The buffering check comes before the port check, so while isSend is false a write
        // returns 1 even when no port is open.
        if (!isSend) {
            if (pendingData != null) {
                pendingData.add(data);
            }
            return 1;
        }

        if (port == null) {
            return -1;
        }

        // Every command method in the helper reaches the port through this call.
        return port.WriteData(data);
    }

    /**
     * 将BitMap转换成Byte[]
     *
     * @param bitmap
     *            BitMap图片
     * @param HalftoneMode
     *            抖动方法
     * @param ScaleMode
     *            缩放方法
     * @return 返回Byte[]
     */
    private static byte[] convertBitmap(Bitmap bitmap, byte HalftoneMode, byte ScaleMode) throws Exception {
        // Delegates directly to formatBitmap.
        return formatBitmap(bitmap, HalftoneMode, ScaleMode);
    }

    /**
     * Public settings. LanguageEncode is the charset for all text commands except printQRcode,
     * which uses the platform default.
     */
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;
    public String LanguageEncode = "GBK";
    /**
     * Passed to the WiFi port only by PortOpen, so a change affects later opens only.
     */
    public int wifiConnectTimeOut = 5000;

    private static byte[] formatBitmap(Bitmap bitmap, byte HalftoneMode, byte ScaleMode) {
        // A fresh PrinterDataCore is built for each conversion with the given halftone and scale
        // modes.
        PrinterDataCore print = new PrinterDataCore();
        print.HalftoneMode = HalftoneMode;
        print.ScaleMode = ScaleMode;

        return print.PrintDataFormat(bitmap);
    }

    /**
     * ZPL打印宽度设置
     *
     * @param width
     *            打印宽度
     * @throws Exception
     */
    public int setPrintWidth(int width) throws Exception {
        // 返回为负数值时，设置失败
        byte[] width_cmd = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_PRINT_WIDTH), 1, ByteUtil.intTo2Bytes(width));
        // The set, save and reset commands are merged in that order into one buffer and sent with
        // a single WriteData call, so the result covers the whole sequence. The width travels as
        // two bytes from intTo2Bytes.
        byte[] save_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE);
        byte[] reset_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.RESET_PRINTER);
        byte[] cmd = ByteUtil.mergeBytes(width_cmd, save_cmd, reset_cmd);
        return WriteData(cmd);
    }

    /**
     * 打印黑标设置
     *
     * @param printheight
     *            black mark
     * @return -1：写入失败
     * @throws Exception
     */
    public int setPrintHeight(int printheight) throws Exception {
        // CommandZPL.getPrintHeight builds the whole command; this method only forwards the write
        // result.
        byte[] cmd = CommandZPL.getPrintHeight(printheight);
        return WriteData(cmd);
    }

    /**
     * ZPL打印机模式设置
     *
     * @param mode Model:U,T,P,A,Z,Q,F,M,O,X
     * @throws Exception
     *             IOException
     */
    public int setPrinterModel(String mode) throws Exception {
        // For example, setPrinterModel("T") sends "^MMT" followed by CRLF.
        String cmd = "^MM" + mode + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * ZPL打印速度设置
     *
     * @param speed
     *            打印速度 the speed of print
     * @return -1：写入失败
     * @throws Exception
     *             IOException
     */
    public int setPrintSpeed(int speed) throws Exception {
        // Same set, save and reset sequence as setPrintWidth, with the speed packed into two
        // bytes.
        byte[] speed_cmd = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_SPEED), 1, ByteUtil.intTo2Bytes(speed));
        byte[] save_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE);
        byte[] reset_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.RESET_PRINTER);

        byte[] cmd = ByteUtil.mergeBytes(speed_cmd, save_cmd, reset_cmd);
        return WriteData(cmd);
    }

    /**
     * ZPL打印机打印密度设置
     *
     * @param density
     *            打印密度the density of print
     * @return -1：写入失败
     * @throws Exception
     *             IOException
     */
    public int setPrintDensity(int density) throws Exception {
        // Here the density is cast to a single byte, so values above 255 wrap (256 becomes 0),
        // unlike the two-byte speed and width.
        byte[] density_cmd = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_DENSITY), 1, new byte[] { (byte) density });
        byte[] save_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE);
        byte[] reset_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.RESET_PRINTER);

        byte[] cmd = ByteUtil.mergeBytes(density_cmd, save_cmd, reset_cmd);
        return WriteData(cmd);
    }

    /**
     * GFB打印BitMap
     *
     * @param x         TextBox X
     * @param y         TextBox Y
     * @param bitmap    要打印的位图
     */
    public void printBitmap( String x, String y, Bitmap bitmap)throws Exception{
        // Converts with halftone and scale mode 0. Both byte counts in the header come from the
        // length of the converted array, not from the bitmap's dimensions.
        byte[] data = convertBitmap(bitmap, (byte) 0, (byte) 0);
        int dataLength = data.length;
        int width = bitmap.getWidth();
        int widthCode ;
        final String TypeB = "B";

        // 每字节表示 8 个点，计算每行字节数
        if (width%8 == 0) {
            // For example, a width of 200 gives exactly 25 bytes per row, and a width of 203 gives
            // 25 full bytes plus one more for the remaining 3 dots, so 26.
            widthCode = width/8;
        }else {
            widthCode = width/8+1;
        }

        // 设置打印位置
        setXY(x, y);

        // The header ends with a comma because the raw bitmap bytes follow it directly. The
        // header, the data and the CRLF go out as three writes, and their results are ignored.
        String cmd = "^GF" + TypeB + "," + dataLength + "," + dataLength + "," + widthCode + ",";
        WriteData(cmd.getBytes(LanguageEncode));

        WriteData(data);

        WriteData("\r\n".getBytes(LanguageEncode));
    }

    /**
     * GFB打印BitMap
     *
     * @param x         TextBox X
     * @param y         TextBox Y
     * @param HalftoneMode    抖动算法
     * @param bitmap    要打印的位图
     */
    public void printBitmap(String x, String y, int HalftoneMode, Bitmap bitmap)throws Exception{
        // Identical to the three-argument form except that the halftone mode, cast to a byte, is
        // passed to the converter.
        byte[] data = convertBitmap(bitmap, (byte) HalftoneMode, (byte) 0);
        int dataLength = data.length;
        int width = bitmap.getWidth();
        int widthCode ;
        final String TypeB = "B";

        // 每字节表示 8 个点，计算每行字节数
        if (width%8 == 0) {
            widthCode = width/8;
        }else {
            widthCode = width/8+1;
        }

        // 设置打印位置
        setXY(x, y);

        // ^GFB
        String cmd = "^GF" + TypeB + "," + dataLength + "," + dataLength + "," + widthCode + ",";
        WriteData(cmd.getBytes(LanguageEncode));

        WriteData(data);

        // \r\n
        WriteData("\r\n".getBytes(LanguageEncode));

    }

    /**
     * PrintBarcode打印条码
     *
     * @param x                 TextBox X
     * @param y                 TextBox Y
     * @param type
     *                          条码指令（{0-^B3}{1-^B8}{2-^B9}
     *                          {3-^BA}{4-^BC}{5-^BE}）
     * @param moduleWidth       单个条码宽度
     * @param height            条码高度
     * @param printReadableCode 打印可读代码（Y/N）
     * @return 写入结果，类型不支持时返回 -1
     * @throws Exception
     */
    public int printBarcode(String x, String y, int type, String moduleWidth, String height, String printReadableCode,
                            String barcodePrintedOnCheckDigit, String content) throws Exception {
        String cmd;

        // Each case builds a complete field: ^FO position, ^BY module width, the barcode command
        // with its height and flags, then ^FD content and ^FS. Any type outside 0 to 5 returns -1
        // without writing anything.
        switch (type) {
            case 0: // ^B3
                // Type 0 has an N before the readable flag. For example, x=10, y=20, width "2",
                // height "50", "Y", "N", content "ABC" gives ^FO10,20^BY2^B350,N,Y,N,N^FDABC^FS.
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^B3" + height + ",N," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N^FD" + content + "^FS\r\n";
                break;
            case 1: // ^B8
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^B8" + height + "," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N^FD" + content + "^FS\r\n";
                break;
            case 2: // ^B9
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^B9" + height + "," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N,Y\r\n^FD" + content + "^FS\r\n";
                break;
            case 3:  // ^BA
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^BA" + height + "," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N,N^FD" + content + "^FS\r\n";
                break;
            case 4:  // ^BC
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^BC" + height + "," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N,N^FD" + content + "^FS\r\n";
                break;
            case 5:  // ^BE
                cmd = "^FO" + x + "," + y + "^BY" + moduleWidth + "^BE" + height + "," + printReadableCode + ","
                        + barcodePrintedOnCheckDigit + ",N^FD" + content + "^FS\r\n";
                break;
            default:
                return -1;
        }

                // The whole field is sent in one write, so x, y and the content are positioned
                // together.
                return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * PrintQRcode打印二维码
     * @param x         TextBox X
     * @param y         TextBox Y
     * @param SetRotate     设置旋转
     * @param NumberMode    模型编码号
     * @param Scale         大小
     * @param Content       二维码内容
     */
    public int printQRcode(String x, String y, String SetRotate, String NumberMode, String Scale, String Content)throws Exception{
        // ^FT sets the position, and the content gets the "QA," prefix inside ^FD. For example,
        // ("50", "50", "N", "2", "5", "hello") gives ^FT50,50, ^BQN,2,5 and ^FDQA,hello^FS on
        // three lines, encoded with the platform default charset.
        String cmd = "^FT" + x + "," + y + "\r\n^BQ" + SetRotate + "," + NumberMode + "," + Scale + "\r\n^FDQA," + Content + "^FS\r\n";
        return WriteData(cmd.getBytes());
    }

    /**
     * 读取RFID内容
     *
     * @param readVolume
     *            表明要读取的内容（0-3）
     * @param offset
     *            0-963
     * @param parameter1
     *            （0-3）
     * @throws Exception
     */
    public int readRFID(int readVolume, int offset, int parameter1) throws Exception {
        // A negative argument, or parameter1 above 3, returns -2 before anything is sent.
        if (readVolume >= 0 && offset >= 0 && parameter1 >= 0) {
            if (parameter1 > 3) {
                return -2;
            }
        } else {
            return -2;
        }
        // Calls InitPort through cleanReadBuff before sending. This method returns 0 after a write
        // that did not fail and never reads the reply itself.
        cleanReadBuff();
        byte[] cmd = CommandZPL.getReadRFID(readVolume, offset, parameter1);
        if (WriteData(cmd) == -1) {
            return -1;
        }
        return 0;
    }

    /**
     * 写RFID内容
     *
     * @param firstParameter
     *            表明要写入什么内容
     * @param offset
     *            （0-3）
     * @param data
     *            写入的数据
     * @throws Exception
     */
    public int writeRFID(int firstParameter, int offset, byte[] data) throws Exception {
        // Invalid arguments return -2 and a failed write returns -1. A buffered write, which
        // returns 1, is still reported as 0.
        if (firstParameter < 0 || offset < 0 || offset > 3 || data == null) {
            return -2;
        }
        byte[] cmd = CommandZPL.getWriteRFID(firstParameter, offset, data);
        if (WriteData(cmd) == -1) {
            return -1;
        }
        return 0;
    }

    public void cleanReadBuff() {
        // Does nothing when no port has been created.
        if (port != null) {
            port.InitPort();
        }
    }

    public void writeData(byte[] buffer) {
        try {
            // Both the return value and any exception are discarded, so callers learn nothing
            // about failure.
            WriteData(buffer);
        } catch (Exception ex) {

        }
    }

    /**
     * FO设置打印位置
     *
     * @param x TextBox X
     * @param y TextBox Y
     * @throws Exception
     */
    public int setXY(String x, String y) throws Exception {
        // For example, setXY("10", "20") sends "^FO10,20" followed by CRLF; printBitmap uses it to
        // place the image.
        String cmd = "^FO" + x + "," + y + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * XA标签开始
     *
     * @throws Exception
     */
    public int start() throws Exception {
        // Opens a label format; pair it with end(), as getPrinterSN does.
        String cmd = "^XA\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * TB
     *
     * @param AdjustTextPosition
     *            horizontal TextBox by dot
     * @param AdjustBarLinePosition
     *            Vertical TextBox by dot
     * @param widthOfIntercharacterGap
     *            单位字间的间隙
     * @throws Exception
     */
    public int TB(String AdjustTextPosition, String AdjustBarLinePosition, String widthOfIntercharacterGap)
            throws Exception {
        // The three values are joined with commas after "^TB" in parameter order.
        String cmd =  "^TB" + AdjustTextPosition + "," + AdjustBarLinePosition + "," + widthOfIntercharacterGap + "\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * XZ标签结束
     *
     * @throws Exception
     */
    public int end() throws Exception {
        // Closes the format opened by start().
        String cmd = "^XZ\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * printText打印文本
     * @param TextPositionX   horizontal TextBox by dot
     * @param TextPositionY   Vertical TextBox by dot
     * @param Rotation        默认旋转： Normal R, Rotated90 N, Inverted270 I, Read Rotated 180 B
     * @param magnification   字符属性
     * @param FontSize        放大比率
     * @param paddingValue    填充的文本
     * @throws Exception
     */
    public int printText(String TextPositionX, String TextPositionY, int magnification, String Rotation, int FontSize, String paddingValue) throws Exception {
        // 默认字体
        String magnificationChar = "@";
        // 设置默认大小
        String FontMix = "10";
        String FontMiy = "10";

        // Values 0 to 6 select a font letter; any other value keeps the default "@". Value 7 also
        // appends ",E:SIMSUN.TTF" to the font command.
        switch (magnification) {
            case 0:  // 简体中文 0
                magnificationChar = "0";
                break;
            case 1:  // 粗体中文 A
                magnificationChar = "A";
                break;
            case 2:  // 24点 B
                magnificationChar = "B";
                break;
            case 3:  // 48点 C
                magnificationChar = "C";
                break;
            case 4:  // OCRB E
                magnificationChar = "E";
                break;
            case 5:  // GB18030  F
                magnificationChar = "F";
                break;
            case 6:  // 钢笔粗体 G
                magnificationChar = "G";
                break;
            default:
                break;
        }
        // FontSize 2 to 6 sets both dimensions to ten times the value; anything else keeps 10.
        switch (FontSize) {
            case 2:
                FontMix = "20";
                FontMiy = "20";
                break;
            case 3:
                FontMix = "30";
                FontMiy = "30";
                break;
            case 4:
                FontMix = "40";
                FontMiy = "40";
                break;
            case 5:
                FontMix = "50";
                FontMiy = "50";
                break;
            case 6:
                FontMix = "60";
                FontMiy = "60";
                break;
            default: // 默认为 10
                break;
        }
        // 类型 7 使用宋体字库
        String cmd = "^FO" + TextPositionX + "," + TextPositionY + "^A" + magnificationChar + Rotation + ","
                + FontMix + "," + FontMiy + (magnification == 7 ? ",E:SIMSUN.TTF" : "") + "^FD" + paddingValue + "^FS\r\n";
        // For example, ("10", "20", 1, "N", 3, "Hi") produces ^FO10,20^AAN,30,30^FDHi^FS followed
        // by CRLF.
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * printText打印文本（指定字体宽高）
     * @param TextPositionX   horizontal TextBox by dot
     * @param TextPositionY   Vertical TextBox by dot
     * @param magnification   字符属性
     * @param Rotation        默认旋转： Normal R, Rotated90 N, Inverted270 I, Read Rotated 180 B
     * @param FontWidth       字体宽度
     * @param FontHeight      字体高度
     * @param paddingValue    填充的文本
     * @throws Exception
     */
    public int printText(String TextPositionX, String TextPositionY, int magnification, String Rotation, int FontWidth, int FontHeight, String paddingValue) throws Exception {
        // 默认字体
        String magnificationChar = "@";

        // Uses the same font-letter mapping as the other printText overload.
        switch (magnification) {
            case 0:
                magnificationChar = "0";
                break;
            case 1:
                magnificationChar = "A";
                break;
            case 2:
                magnificationChar = "B";
                break;
            case 3:
                magnificationChar = "C";
                break;
            case 4:
                magnificationChar = "E";
                break;
            case 5:
                magnificationChar = "F";
                break;
            case 6:
                magnificationChar = "G";
                break;
            default:
                break;
        }
        // 类型 7 使用宋体字库
        String cmd = "^FO" + TextPositionX + "," + TextPositionY + "^A" + magnificationChar + Rotation + ","
                + FontHeight + "," + FontWidth + (magnification == 7 ? ",E:SIMSUN.TTF" : "") + "^FD" + paddingValue + "^FS\r\n";
        // Height comes before width in the command, so FontWidth 20 and FontHeight 30 give
        // "^A@N,30,20" for an unmapped font.
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    public int printData(String Data)throws Exception {
        // Sends the caller's string unchanged, encoded with LanguageEncode.
        return WriteData(Data.getBytes(LanguageEncode));
    }

    /**
     * WC自检测试
     *
     * @throws Exception
     */
    public int selfTest() throws Exception {
        // Uses the tilde prefix, unlike the caret commands above.
        String cmd = "~WC\r\n";
        return WriteData(cmd.getBytes(LanguageEncode));
    }

    /**
     * 获取固件当前版本号与测试版版本号，结果通过回调返回
     *
     * @param listener 版本号回调
     * @throws Exception 发送指令失败
     */
    public void getFirmwareVersion(FirmwareVersionListener listener) throws Exception {
        String currentVersion = "";
        String betaVersion = "";

        // Runs on the caller's thread. It pauses the receive loop, which sleeps 1050 ms, then
        // sends the two queries in turn, reading each reply directly with a 2000 timeout.
        firmwareVersionListener = listener;
        pauseReading();
        if (WriteData(CommandZPL.getFirmwareVersion()) == -1) {
            resumeReading();
            // 获取固件版本失败，请重新获取
            throw new Exception("获取固件版本失败，请重新获取");
        }

        // 读取固件返回数据
        byte[] b = readData(2000);
        // A null or empty read leaves that version as an empty string instead of failing.
        if (b != null && b.length > 0) {
            currentVersion = new String(b).trim();
        }

        if (WriteData(CommandZPL.getFirmwareVersionBeta()) == -1) {
            resumeReading();
            // 获取固件版本失败，请重新获取
            throw new Exception("获取固件版本失败，请重新获取");
        }

        // 读取固件返回数据
        b = readData(2000);
        if (b != null && b.length > 0) {
            betaVersion = new String(b).trim();
        }

        // 回调返回固件版本号
        if (firmwareVersionListener != null) {
            // Called even when both reads returned nothing, in which case both strings are empty.
            firmwareVersionListener.onFirmwareVersion(currentVersion, betaVersion);
            firmwareVersionListener = null;
        }

        resumeReading();
    }

    /**
     * 构造 PDF 文件的 Bitmap
     *
     * @param file 要转换的
     * @param pagerCode 打印范围
     * @param printWidth 打印宽度
     */
    public List<Bitmap> pdfToBitmap(Context context, File file, String pagerCode, int printWidth) {
        // pagerCode holds comma-separated page numbers or start-end ranges. Duplicates are removed
        // by string value while first-seen order is kept, so "3,1-3" yields pages 3, 1, 2.
        List<Bitmap> bitmaps = new ArrayList<>();
        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;
        try {
            List<String> pageList = new ArrayList<>();
            ParcelFileDescriptor pdfDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfiumCore = new PdfiumCore(context);
            pdfDocument = pdfiumCore.newDocument(pdfDescriptor);
            int pageCount = pdfiumCore.getPageCount(pdfDocument);
            String[] pageRanges = pagerCode.split(",");
            for (int i = 0; i < pageRanges.length; i++) {
                String[] dash = pageRanges[i].split("-");
                // 定义了范围的打印内容
                if (dash.length == 2) {
                    // A reversed range such as "5-3" gives a negative interval, and the loop adds
                    // no pages.
                    Integer end = Integer.valueOf(dash[1]);
                    Integer start = Integer.valueOf(dash[0]);
                    int interval = end - start;
                    for (int j = 0; j < interval + 1; j++) {
                        if (!pageList.contains("" + (start + j))) {
                            pageList.add("" + (start + j));
                        }
                    }
                // 定义了单页的打印内容
                } else {
                    if (!pageList.contains(dash[0])) {
                        pageList.add(dash[0]);
                    }
                }
            }

            // 用户没有输入页码范围 不打印
            if (pageList.size() == 0) {
                // An empty list can only come from an empty pageRanges result; the list is
                // returned without rendering anything.
                return bitmaps;
            }

            for (int i = 0; i < pageList.size(); i++) {
                Integer pageNumber = Integer.valueOf(pageList.get(i));
                // Pages outside 1 to pageCount are skipped silently. Pdfium indexes pages from
                // zero, hence pageNumber - 1.
                if (pageNumber > 0 && pageNumber <= pageCount) {
                    pdfiumCore.openPage(pdfDocument, pageNumber - 1);
                    int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber - 1);
                    // Scales each page so its width fills printWidth and keeps the aspect ratio. A
                    // 612 by 792 point page at printWidth 576 gives a ratio of about 0.941 and a
                    // height of 745.
                    double ratio = (double) printWidth / width;
                    int height = (int) (pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber - 1) * ratio);
                    Bitmap bitmap = Bitmap.createBitmap(printWidth, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNumber - 1, 0, 0, printWidth, height);
                    bitmaps.add(bitmap);
                }
            }
        } catch (Exception e) {
            // ignore
        } finally {
            // 无论是否出错都关闭文档
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
        }
        // Any parse or render exception is swallowed, and the pages rendered up to that point are
        // returned. A non-numeric entry such as "a" fails during parsing, so the result is empty.
        return bitmaps;
    }

    /**
     * 设置 ClientID 并保存参数
     *
     * @param id ClientID
     * @return true:设置成功 false:设置失败
     */
    public boolean setClientID(int id) {
        int count = 0;
        // count：0 设置成功 -1 打印机断开连接
        try {
            // The ID is cast to one byte, so only its low eight bits are sent.
            byte[] cmd = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_CLIENT_ID), 1, new byte[] { (byte) id });
            // A buffered write, which returns 1, counts as success here and in the save step.
            count = WriteData(cmd);
            // 注意此处判断后取反
            if (count == -1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        try {
            // The save command is a separate write and is only reached when the set write did not
            // return -1.
            byte[] save_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE);
            count = WriteData(save_cmd);
            // 注意此处判断后取反
            return !(count == -1);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 获取打印机状态，结果通过回调返回
     *
     * @param listener 状态回调
     */
    public void getPrinterStatus(ZPLPrinterStatusListener listener) {
        try {
            // The listener is set before the write so that the receive loop can match a quick
            // reply. handleStatusReport drops it on the first chunk without "PRINTER STATUS".
            statusListener = listener;
            byte[] cmd = CommandZPL.getPrinterStatus();
            // A failed or throwing write clears the listener; otherwise it waits for the next
            // received chunk.
            if (WriteData(cmd) == -1) {
                statusListener = null;
            }
        } catch (Exception e) {
            statusListener = null;
        }
    }

    /**
     * 清除误标任务，结果通过回调返回
     *
     * @param listener 清除结果回调
     */
    public void cleanMissedHitsTask(CleanMissedHitsTaskListener listener) {
        try {
            cleanListener = listener;
            // A write returning -1 reports onSendFail and clears the listener. An exception is
            // swallowed and leaves the listener registered.
            if (WriteData(CommandZPL.cleanMissedHitsTask()) == -1) {
                if (cleanListener != null) {
                    cleanListener.onSendFail();
                    cleanListener = null;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 保存 TaskID 号
     * @param taskID taskID号
     *
     */
    public boolean setTaskID(int taskID) {
        try {
            // Only the write result is checked; no reply is read.
            return WriteData(CommandZPL.getSetTaskID(taskID)) != -1;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 设置误标ID
     *
     * @param id (使用误标功能打印条码的ID)
     *
     */
    public boolean setMissedHitsID(int id) {
        int count = 0;
        // Valid IDs are 1 to 9999. The non-short-circuit | evaluates both comparisons, which gives
        // the same result here.
        if (id < 1 | id > 9999) {
            return false;
        }
        try {

            // The ID is passed through ByteUtil.intToFixed4 before setVal builds the command.
            count = WriteData(CommandZPL.setVal(ZPLConst.CommandString.PROCESS_ID, ByteUtil.intToFixed4(id)));
        } catch (Exception e) {
            return false;
        }
        // 注意此处判断后取反
        return !(count == -1);
    }

    /**
     * 是否开启误标模式
     *
     * @param missedHitsSwitch true 开启 false 关闭
     */
    public boolean setMissedHitsSwitch(boolean missedHitsSwitch) {
        int count = 0;
        try {
            // Chooses between the ZPLConst.JobMonitor.ON and OFF values. The write result is the
            // only success check.
            String cmdData = missedHitsSwitch ? ZPLConst.JobMonitor.ON : ZPLConst.JobMonitor.OFF;
            count = WriteData(CommandZPL.setVal(ZPLConst.CommandString.JOB_MONITOR, cmdData));
        } catch (Exception e) {
            return false;
        }
        // 注意此处判断后取反
        return !(count == -1);
    }

    /**
     * 开启写入数据缓存，之后写入的数据只缓存不发送
     */
    public void startOpen() {
        // 清除数据
        if (pendingData != null) {
            // Drops earlier buffered writes before buffering starts again.
            pendingData.clear();
        }

        // No method in this class sets isSend back to true; from here on, writes are only stored
        // until a caller resets the public field.
        isSend = false;
    }

    /**
     * 获取打印机SN
     *
     * @throws Exception
     */
    public void getPrinterSN(PrinterSNListener listener) throws Exception {
        // Registered before any write, so the first non-empty chunk received afterwards is taken
        // as the SN. The SN query is framed between ^XA and ^XZ, and the results of start() and
        // end() are ignored.
        sNlistener = listener;
        // 发送 ^XA 前缀
        start();

        if (WriteData(CommandZPL.getSN()) == -1) {
            // Only a -1 from the SN query clears the listener, and then ^XZ is not sent.
            sNlistener = null;
            return;
        }

        // 发送 ^XZ 后缀
        end();
    }

    /**
     * 获取当前的WiFi端口操作类
     *
     * @return 当前为WiFi连接时返回WiFi操作类，否则返回null
     */
    public WiFiOperator getWiFiOperator() {
        // Returns null for Bluetooth, USB or no port.
        if (port instanceof WiFiOperator) {
            return ((WiFiOperator) port);
        }

        return null;
    }

    private static byte[] readFileBytes(String filePathName) {
        // Returns null for a missing, non-regular or unreadable file, or after any I/O error,
        // whose stack trace is printed. The file is read fully into memory in 1024-byte blocks.
        byte[] ret = null;

        try {
            File file = new File(filePathName);
            if (file.exists() && file.isFile() && file.canRead()) {
                FileInputStream in = new FileInputStream(file);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] tmpbuf = new byte[1024];
                int count = 0;
                while ((count = in.read(tmpbuf)) > 0)
                    out.write(tmpbuf, 0, count);

                ret = out.toByteArray();

                in.close();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * ZPL下发二进制文件
     *
     * @param path 文件路径
     */
    public boolean PrintBinaryFile(String path) throws Exception {
        // False when the file can't be read or the write fails.
        byte[] data = readFileBytes(path);
        // The whole file goes out in one WriteData call, and a buffered write, which returns 1,
        // also counts as success.
        return data != null && WriteData(data) != -1;
    }

    /**
     * 获取当前WiFi打印机配置
     *
     * @return null: 获取失败 配置类：获取成功
     */
    public PrinterWifiConfig getPrinterWifiConfig() {
        // Runs a chain of query-and-read steps while the receive loop is paused. Each
        // commandGetKey call passes a key and a size byte (1, 4 or 0x20 = 32), and each reply is
        // read directly with a 500 timeout. A failed write returns null, while an empty read just
        // leaves that field unset.
        PrinterWifiConfig wifiConfig = null;
        try {
            // 暂停读数据线程CPU时间
            pauseReading();
            wifiConfig = new PrinterWifiConfig();

            // 获取 WiFi AP/STA 模式
            if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_MODE), (byte) 1, (byte) 0x01)) == -1) {
                resumeReading();
                return null;
            }

            byte[] buffer = ReadData(500);
            if (buffer != null && buffer.length > 0) {
                // The first reply byte selects the section to fill: 1 fills AP, 2 fills STA. Any
                // other value returns a config that has only the model set.
                byte model = buffer[0];
                wifiConfig.setModel(model);
                if (model == 1) {
                    ApWifiConfig ap = new ApWifiConfig();

                    // 获取 AP WiFi SSID
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_SSID), (byte) 1, (byte) 0x20)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        // The SSID is taken from the reply through ByteUtil.subStartByte with
                        // "00".
                        ap.setSsid(ByteUtil.subStartByte(buffer, "00"));
                    }

                    // 获取 AP WiFi DHCP Mode
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_DHCP), (byte) 1, (byte) 0x01)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        ap.setDhcpEnabled(buffer[0] == (byte) 0x01);
                    }

                    // 获取 AP WiFi IP Address
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_IP), (byte) 1, (byte) 0x04)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        // The IP reply is combined into an int by byteTOInt, then formatted by
                        // ipIntToString.
                        int intIP = ByteUtil.byteTOInt(buffer);
                        ap.setIpAddress(ByteUtil.ipIntToString(intIP));
                    }


                    // 获取 AP WiFi 密码
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_PASSWORD), (byte) 1, (byte) 0x20)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        ap.setPassword(ByteUtil.subStartByte(buffer, "00"));
                    }

                    // 获取 AP WiFi 是否开放
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(121), (byte) 1, (byte) 0x01)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        ap.setOpen(buffer[0] == (byte) 0x00);
                    }

                    wifiConfig.setApWifiConfig(ap);
                }

                if (model == 2) {
                    StaWifiConfig sta = new StaWifiConfig();

                    // 获取 STA WiFi 连接 SSID
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_SSID), (byte) 1, (byte) 0x20)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        sta.setSsid(ByteUtil.subStartByte(buffer, "00"));
                    }

                    // 获取 STA WiFi DHCP Mode
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_DHCP), (byte) 1, (byte) 0x01)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        // Only 0x01 counts as DHCP enabled; any other byte reads as disabled.
                        sta.setDhcpEnabled(buffer[0] == (byte) 0x01);
                    }

                    // 获取 STA WiFi TCP IP
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_IP), (byte) 1, (byte) 0x04)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        int intIP = ByteUtil.byteTOInt(buffer);
                        sta.setIpAddress(ByteUtil.ipIntToString(intIP));
                    }

                    // 获取 STA WiFi 密码
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_PASSWORD), (byte) 1, (byte) 0x20)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        sta.setPassword(ByteUtil.subStartByte(buffer, "00"));
                    }

                    // 获取 STA WiFi 加密模式
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_ENCRYPTION), (byte) 1, (byte) 0x01)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        byte index = buffer[0];
                        // Only indexes 8 or below are looked up in ZPLConst.EncryptionMode; larger
                        // values leave the encryption type unset.
                        if (index <= 8) {
                            sta.setEncryptionType(ZPLConst.EncryptionMode[index]);
                        }
                    }

                    // 获取 STA WiFi 网关地址
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_GATEWAY), (byte) 1, (byte) 0x04)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        int intIP = ByteUtil.byteTOInt(buffer);
                        sta.setGateway(ByteUtil.ipIntToString(intIP));
                    }

                    // 获取 STA WiFi 子网掩码
                    if (WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_NETMASK), (byte) 1, (byte) 0x04)) == -1) {
                        resumeReading();
                        return null;
                    }

                    buffer = ReadData(500);
                    if (buffer != null && buffer.length > 0) {
                        int intIP = ByteUtil.byteTOInt(buffer);
                        sta.setNetmask(ByteUtil.ipIntToString(intIP));
                    }

                    // The STA section is attached only after all of its queries have been sent,
                    // even if some reads came back empty.
                    wifiConfig.setStaWifiConfig(sta);
                }

                resumeReading();
                return wifiConfig;
            }
        } catch (Exception e) {
            // An exception from any query, conversion or lookup also resumes reading and returns
            // null.
            resumeReading();
            return null;
        }

        // Reached when the mode query's read returned nothing.
        resumeReading();
        return null;
    }

    /**
     * 配置打印机 AP WiFi
     *
     * @param config AP 模式配置信息
     * @return true: 配置成功 false: 配置失败
     */
    public boolean configApWifi(ApWifiConfig config) {
        // Writes each setting in turn without reading any reply. The first write that returns -1
        // stops with false, and then the save command, which is sent last, is skipped, while the
        // settings already written stay sent.
        if (config == null) {
            return false;
        }

        try {
            // 设置 WiFi 参数 132 为 1
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_SWITCH), (byte) 1, new byte[] { 0x01 })) == -1) {
                return false;
            }

            // 设置当前为 AP Only Mode
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_MODE), (byte) 1, new byte[] { 0x01 })) == -1) {
                return false;
            }

            // 配置 AP WiFi 的 SSID
            String ssid = config.getSsid();
            // An empty SSID is skipped, so the printer keeps its current one.
            if (!TextUtils.isEmpty(ssid)) {
               if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_SSID), (byte) 1, ByteUtil.strToByte(ssid, 32))) == -1) {
                   return false;
               }
            }

            // The DHCP flag is always written. The IP address is sent only when DHCP is off and an
            // address is given.
            boolean dhcpEnabled = config.isDhcpEnabled();
            // 配置 AP WiFi 的 DHCP Mode
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_DHCP), (byte) 1, new byte[] { (byte) (dhcpEnabled ? 0x01 : 0x00) })) == -1) {
                return false;
            }

            // 当 DHCP Mode 为 0 时，需要配置 AP WiFi 的 IP 地址
            if (!dhcpEnabled) {
                String ipAddress = config.getIpAddress();
                if (!TextUtils.isEmpty(ipAddress)) {
                    if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_IP), (byte) 1, ByteUtil.ipToBytes(ipAddress))) == -1) {
                        return false;
                    }
                }
            }

            String password = config.getPassword();
            // An empty password writes 0 to key 121. Otherwise key 121 gets 3, and the password is
            // converted by strToByte with size 32 before it is written.
            if (TextUtils.isEmpty(password)) {
                // 设置连接 AP WiFi 的加密模式当前为开放
                if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(121), (byte) 1, new byte[] { 0x00 })) == -1) {
                    return false;
                }
            } else {
                // 设置 AP WiFi 加密模式为 3
                if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(121), (byte) 1, new byte[] { 0x03 })) == -1) {
                    return false;
                }

                // 设置 AP WiFi 密码
                if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_AP_PASSWORD), (byte) 1, ByteUtil.strToByte(password, 32))) == -1) {
                    return false;
                }
            }

            // 保存配置
            if (WriteData(CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE)) == -1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 配置打印机 STA WiFi
     *
     * @param config STA 模式配置信息
     * @return true: 配置成功 false: 配置失败
     */
    public boolean configStaWifi(StaWifiConfig config) {
        // Follows the same write-in-order, stop-on-first-failure, save-last pattern as
        // configApWifi, but selects mode 2.
        if (config == null) {
            return false;
        }

        try {
            // 设置 WiFi 参数 132 为 1
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_SWITCH), (byte) 1, new byte[] { 0x01 })) == -1) {
                return false;
            }

            // 设置当前为 STA Only Mode
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_MODE), (byte) 1, new byte[] { 0x02 })) == -1) {
                return false;
            }

            String ssid = config.getSsid();
            // An empty SSID is skipped, as in the AP case.
            if (!TextUtils.isEmpty(ssid)) {
                if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_SSID), (byte) 1, ByteUtil.strToByte(ssid, 32))) == -1) {
                    return false;
                }
            }

            boolean dhcpEnabled = config.isDhcpEnabled();
            // 配置 STA WiFi 的 DHCP Mode
            if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_WIFI_DHCP), (byte) 1, new byte[] { (byte) (dhcpEnabled ? 0x01 : 0x00) })) == -1) {
                return false;
            }

            // 当 DHCP Mode 为 0 时，需要配置 STA WiFi 的 IP 地址
            if (!dhcpEnabled) {
                // 配置 STA WiFi 的 IP 地址
                String ipAddress = config.getIpAddress();
                // With DHCP on, the IP, gateway and netmask are not sent at all; with it off, each
                // one is sent only if non-empty.
                if (!TextUtils.isEmpty(ipAddress)) {
                    if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_IP), (byte) 1, ByteUtil.ipToBytes(ipAddress))) == -1) {
                        return false;
                    }
                }

                // 配置 STA WiFi 的网关地址
                String gateway = config.getGateway();
                if (!TextUtils.isEmpty(gateway)) {
                    if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_GATEWAY), (byte) 1, ByteUtil.ipToBytes(gateway))) == -1) {
                        return false;
                    }
                }

                // 配置 STA WiFi 的子网掩码
                String netmask = config.getNetmask();
                if (!TextUtils.isEmpty(netmask)) {
                    if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_NETMASK), (byte) 1, ByteUtil.ipToBytes(netmask))) == -1) {
                        return false;
                    }
                }
            }

            String type = config.getEncryptionType();
            if (!TextUtils.isEmpty(type)) {
                // The encryption name is turned into its index in ZPLConst.EncryptionMode by
                // getStaEncryptionIndex, and that index is sent as one byte.
                int index = ByteUtil.getStaEncryptionIndex(type, ZPLConst.EncryptionMode);
                // 设置加密模式
                if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_ENCRYPTION), (byte) 1, new byte[] { (byte) index })) == -1) {
                    return false;
                }

                // 配置密码
                String password = config.getPassword();
                // Index 0 skips the password, as does an empty password; an empty encryption type
                // skips both the mode and the password.
                if (index != 0x00) {
                    if (!TextUtils.isEmpty(password)) {
                        if (WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.SET_STA_PASSWORD), (byte) 1, ByteUtil.strToByte(password, 32))) == -1) {
                            return false;
                        }
                    }
                }
            }

            // 保存配置
            if (WriteData(CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE)) == -1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void setPrintResultListener(PrintResultListener printResultListener) {
        // Stays registered until replaced, so every received chunk is searched for a result marker
        // while it is set.
        this.printResultListener = printResultListener;
    }

    /**
     * 设置 WiFi 连接超时
     *
     * @param wifiConnectTimeOut 超时时间
     */
    public void setWifiConnectTimeOut(int wifiConnectTimeOut) {
        // Affects only later PortOpen calls, which copy the value into the WiFi port.
        this.wifiConnectTimeOut = wifiConnectTimeOut;
    }

    /**
     * 获取 WiFi 连接超时
     */
    public int getWifiConnectTimeOut() {
        return wifiConnectTimeOut;
    }

    public void setMissedHitsTaskListener(MissedHitsTaskListener missedHitsTaskListener) {
        // Stays registered until replaced; every matching finish or error report reaches it.
        this.missedHitsListener = missedHitsTaskListener;
    }

    /**
     * 设置重打印开关并保存参数
     *
     * @param open true 开启 false 关闭
     * @return true:设置成功 false:设置失败
     */
    public boolean setRePrintSwitch(boolean open) {
        int count = 0;
        // count：0 设置成功 -1 打印机断开连接
        try {
            // The switch is sent as a single byte, 1 for on and 0 for off.
            byte[] cmd = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(ZPLConst.Key.RE_PRINT_SWITCH), 1, new byte[] { open ? (byte) 0x01 : (byte) 0x00 });
            count = WriteData(cmd);
            // 注意此处判断后取反
            if (count == -1) {
                return false;
            }

            // 保存配置
            byte[] save_cmd = CommandZPL.commandDoString(ZPLConst.CommandString.SAVE_PARAM_ZONE);
            // The save command is sent only after the set write succeeded; a buffered write counts
            // as success, and any exception gives false.
            count = WriteData(save_cmd);
            // 注意此处判断后取反
            return !(count == -1);
        } catch (Exception e) {
            return false;
        }
    }
}
