/*
 * Scan-mode bit flags, where the all-modes value ORs QR (512) and barcode (256) into 768, plus the
 * Intent extra key that carries them.
 */
package cn.com.selvodex.work.dygapp.jchat.model;

public interface Constant {
	public static final int REQUEST_SCAN_MODE_ALL_MODE = 256 | 512; // 0x300
	public static final int REQUEST_SCAN_MODE_QRCODE_MODE = 512; // 0x200
	public static final int REQUEST_SCAN_MODE_BARCODE_MODE = 256; // 0x100
	public static final String REQUEST_SCAN_MODE = "ScanMode";
}
