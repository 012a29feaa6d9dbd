package utils;

import java.io.File;
import java.util.Locale;

// 文件工具类
public class FileUtils {

	public boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// isFile comes first, so folders are never deleted. A missing file gives false.
		return file.isFile() && file.delete();
	}

	/**
	 * Size in bytes, 0 when the file does not exist.
	 */
	public long getFileSize(String fileName) {
		return new File(fileName).length();
	}

	/**
	 * The size for a reader, e.g. "512B", "12.50KB" or "3.20MB".
	 */
	public String getFileSizeString(String fileName) {
		long size = getFileSize(fileName);
		// The thresholds use 1024, e.g. 1536 bytes gives "1.50KB". Locale.US keeps the decimal
		// point as a dot on every device.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
