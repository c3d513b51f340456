/*
 * Static helpers for the app's local file work: finding entries by name prefix or suffix,
 * creating, deleting and copying files and folders, and reading and writing bytes, strings,
 * streams and Properties files. Creation, byte writes and copies go through createFile, which
 * first makes any missing parent folders. The "Encrypt" write and read variants share one file
 * layout: a single leading byte of value 2 before the payload, which the readers skip. Age-based
 * cleanup compares day numbers from DateUtils against each entry's last-modified time. Most
 * failures are logged or printed and reported as false or null rather than thrown.
 */
package com.smart.game.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.smart.game.debug.DebugLogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Properties;

public class FileUtils {

	private final static String TAG = "FileUtils";

	/**
	 * Step between size units in getDataSize, so each unit is 1024 times the one below.
	 */
	private final static int CONVERSION = 1024;

	/**
	 * Chunk size for every stream copy loop in this class.
	 */
	private final static int BUFFER_SIZE = 4096;

	public static boolean exists(String path) {
		File file = new File(path);
		return file.exists();
	}

	public static boolean exists(String dir, String name) {
		File f = new File(dir);
		return exists(f, name);
	}

	public static boolean exists(File f, String name) {
		// listFiles returns null when f is missing or not a folder; find then reports no match, so
		// this yields false.
		final File[] fileArray = f.listFiles();
		File target = find(fileArray, name);
		return null != target;
	}

	/**
	 * Returns the absolute path of the first entry in dir whose name ends with the given suffix,
	 * or null for a null dir, an empty suffix, an unreadable folder or no match.
	 */
	public static String getPathWithEnds(File dir, String name) {
		if (dir == null || TextUtils.isEmpty(name)) {
			return null;
		}

		final File[] fileArray = dir.listFiles();
		if (fileArray == null) {
			return null;
		}

		for (File file : fileArray) {
			if (file.getName().endsWith(name)) {
				return file.getAbsolutePath();
			}
		}

		return null;
	}

	public static File findFile(String dir, String name) {
		File f = new File(dir);
		return findFile(f, name);
	}

	public static File findFile(File f, String name) {
		final File[] fileArray = f.listFiles();
		return find(fileArray, name);
	}

	/**
	 * Matches on name plus a dot as a prefix, so "save" matches "save.dat" and "save.tmp.bak" but
	 * not "saves.dat" or a bare "save". The first match in listFiles order wins, and that order is
	 * not defined by File.
	 */
	public static File find(File[] fileArray, String name) {
		if (fileArray == null) {
			return null;
		}

		for (File file : fileArray) {
			if (file.getName().startsWith(name + ".")) {
				return file;
			}
		}

		return null;
	}

	/*
	 * 根据文件路径，创建文件
	 * */
	public static boolean createFile(String path) {
		File file = new File(path);
		// An existing path counts as success even if it is a directory.
		if (file.exists()) {
			return true;
		}

		File parent = file.getParentFile();
		// Parent folders are made first because createNewFile fails when the parent is missing.
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				return false;
			}
		}

		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean createFileAfterDeletingOldOne(String path) {
		File file = new File(path);
		if (file.exists()) {
			// Existing directories are refused rather than deleted.
			if (!file.isFile()) {
				DebugLogUtil.e(TAG, "createFileAfterDeletingOldOne not file");
				return false;
			}
			boolean isDeleted = file.delete();
			if (!isDeleted) {
				DebugLogUtil.e(TAG, "createFileAfterDeletingOldOne file delete fail");
				return false;
			}
		}

		boolean isCreated = createFile(file.getAbsolutePath());
		DebugLogUtil.e(TAG, "createFileAfterDeletingOldOne file created? " + isCreated);
		return isCreated;
	}

	/**
	 * Reads the "_data" column of the first row a ContentResolver query returns for the uri and
	 * selection. It returns null for a null cursor, an empty result or a missing column. An
	 * exception leaves path null. The finally block closes the cursor on every path.
	 */
	private static String getPathFromDataColumn(final Context context, final Uri uri, final String selection) {
		String path = null;
		String column = "_data";
		final String[] projection = {column};

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, null, null);
			if (null == cursor) {
				DebugLogUtil.e(TAG, "getPathFromDataColumn, null == cursor, return null");
				return null;
			}
			boolean moveSucceeded = cursor.moveToFirst();
			if (!moveSucceeded) {
				DebugLogUtil.e(TAG, "getPathFromDataColumn, moveSucceeded is false, return null");
				return null;
			}
			int index = cursor.getColumnIndex(column);
			if (index > -1) {
				path = cursor.getString(index);
			} else {
				DebugLogUtil.e(TAG, "getPathFromDataColumn, index <= -1, return null");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogUtil.e(TAG, "getPathFromDataColumn, exception.");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/*
	 * 创建文件夹
	 * */
	public static boolean createFolder(String dirPath) {
		File file = new File(dirPath);
		// mkdirs returns false when the folder already exists, not only on failure.
		return file.mkdirs();
	}

	/*
	 * 按路径删除 文件/文件夹
	 * */
	public static boolean delete(String path) {
		File file = new File(path);
		if (!file.exists())
			return true;

		// Children are deleted depth-first because File.delete refuses a non-empty folder. Their
		// results are ignored, so the return value reflects only the top-level delete.
		if (file.isDirectory()) {
			File[] subfiles = file.listFiles();
			if (subfiles != null) {
				for (File f : subfiles) {
					delete(f.getAbsolutePath());
				}
			}
		}

		return file.delete();
	}

	/*
	 *获取文件夹中，所有的文件
	 * */
	public static File[] listFiles(String path) {
		File file = new File(path);
		// Returns null both for a missing path and for a plain file, so callers must check for
		// null as well as for an empty array.
		if (file.exists() && file.isDirectory()) {
			return file.listFiles();
		}

		return null;
	}

	/**
	 * Drains the stream in BUFFER_SIZE chunks until read returns -1. It returns null if a read
	 * fails. The stream is closed only when isClose is true, otherwise the caller keeps ownership.
	 */
	public static byte[] toByteArray(InputStream in, boolean isClose) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while (-1 != (n = in.read(buffer))) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isClose && in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static InputStream toInputStream(byte[] data) {
		return new ByteArrayInputStream(data);
	}

	public static boolean writeByteArray(byte[] data, String path) {
		if (data == null || data.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}

		if (!createFile(path)) {
			Log.e(TAG, "create file failed. path:" + path);
			return false;
		}

		return doWriteByteArray(data, path, false);
	}

	public static boolean writeString(String content, String path) {
		// Null or empty content is written as the literal text "NULL", so an empty string never
		// reaches the empty-data check in writeByteArray.
		if (TextUtils.isEmpty(content)) {
			content = "NULL";
		}

		byte[] data = null;
		try {
			data = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, data stays null and writeByteArray then returns false.
			e.printStackTrace();
		}

		return writeByteArray(data, path);
	}

	/**
	 * Writes to tempPath first and renames it to path only after a complete write. The result is
	 * what File.renameTo reports; the temp file stays on disk if the rename fails.
	 */
	public static boolean writeBytesToTempFile(byte[] data, String tempPath, String path) {
		if (data == null || data.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}

		boolean createStatus = createFile(tempPath);
		if (!createStatus) {
			Log.e(TAG, "create file failed. path:" + tempPath);
			return false;
		}

		boolean result = doWriteByteArray(data, tempPath, false);
		if (result) {
			File newFile = new File(path);
			result = new File(tempPath).renameTo(newFile);
		}
		return result;
	}

	public static boolean writeByteArrayEncrypt(byte[] data, String path) {
		if (data == null || data.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}

		if (!createFile(path)) {
			Log.e(TAG, "create file failed. path:" + path);
			return false;
		}

		return doWriteByteArray(data, path, true);
	}

	public static boolean writeBytesToTempFileWithEncrypt(byte[] data, String tempPath, String path) {
		if (data == null || data.length == 0) {
			Log.e(TAG, "data is empty.");
			return false;
		}

		boolean createStatus = createFile(tempPath);
		if (!createStatus) {
			Log.e(TAG, "create file failed. path:" + tempPath);
			return false;
		}

		boolean result = doWriteByteArray(data, tempPath, true);
		if (result) {
			File newFile = new File(path);
			result = new File(tempPath).renameTo(newFile);
		}
		return result;
	}

	/**
	 * FileOutputStream truncates any existing content. With isEncrypt the byte 2 goes first, so a
	 * 10-byte payload gives an 11-byte file.
	 */
	private static boolean doWriteByteArray(byte[] data, String path, boolean isEncrypt) {
		boolean result = false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(path);
			if (isEncrypt) {
				os.write(2);
			}
			os.write(data);
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Copies is into dstPath in BUFFER_SIZE chunks, replacing any earlier content. It closes only
	 * the output stream; the caller owns and must close is.
	 */
	public static boolean writeStreamToFile(InputStream is, String dstPath) {
		boolean result = false;
		FileOutputStream os = null;
		try {
			boolean createStatus = createFile(dstPath);
			if (!createStatus) {
				return result;
			}

			os = new FileOutputStream(dstPath);
			byte[] bytes = new byte[BUFFER_SIZE];
			int len;
			while ((len = is.read(bytes, 0, bytes.length)) != -1) {
				os.write(bytes, 0, len);
			}
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static byte[] readByteArray(String path) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "data is empty.");
			return null;
		}
		return doReadByteArray(path, false);
	}

	public static byte[] readByteArrayEncrypt(String path) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG, "data is empty.");
			return null;
		}
		return doReadByteArray(path, true);
	}

	/**
	 * Returns null for a missing file or a read failure.
	 */
	private static byte[] doReadByteArray(String path, boolean isEncrypt) {
		byte[] result = null;

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		InputStream is = null;
		try {
			is = new FileInputStream(path);
			if (isEncrypt) {
				// Skips the one leading byte that doWriteByteArray writes in encrypt mode.
				is.read();
			}
			// toByteArray closes is here, and the finally block closes it again.
			result = toByteArray(is, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/*
	 * 复制一份文件、或者文件夹到另一份。
	 * */
	public static boolean copy(String srcPath, String dstPath) {
		if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
			Log.e(TAG, "src path or dst path is null.");
			return false;
		}

		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		if (!srcFile.exists()) {
			Log.e(TAG, "src file does not exist.");
			return false;
		}

		// An existing destination is removed, recursively if it is a folder, so the copy replaces
		// it rather than merging into it.
		if (dstFile.exists()) {
			delete(dstFile.getAbsolutePath());
		}

		boolean result = false;
		if (srcFile.isFile()) {
			result = copyFile(srcPath, dstPath);
		} else if (srcFile.isDirectory()) {
			result = copyFolder(srcPath, dstPath);
		} else {
			Log.e(TAG, "src file type is unknown!");
		}

		return result;
	}

	private static boolean copyFile(String srcPath, String dstPath) {
		boolean result = false;
		InputStream is = null;
		OutputStream os = null;
		try {
			// Its result is ignored; it is called only to make missing parent folders, and a
			// failure shows up as FileNotFoundException from the output stream.
			createFile(dstPath);
			is = new FileInputStream(srcPath);
			os = new FileOutputStream(dstPath);
			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private static boolean copyFolder(String srcPath, String dstPath) {
		boolean result = true;
		// The non-short-circuit &= lets every entry be attempted after an earlier failure, while
		// still returning false if any step failed.
		result &= createFolder(dstPath);
		File[] files = new File(srcPath).listFiles();

		if (files != null && files.length != 0) {
			for (File file : files) {
				if (file != null) {
					String resPath = new StringBuilder(dstPath).append(File.separator).append(file.getName()).toString();
					if (file.isFile()) {
						result &= copyFile(file.getAbsolutePath(), resPath);
					} else if (file.isDirectory()) {
						result &= copyFolder(file.getAbsolutePath(), resPath);
					} else {
						Log.e(TAG, "file type is unknown!");
					}
				}
			}
		}

		return result;
	}

	/**
	 * Formats a byte count with the largest unit whose threshold it passes, using the absolute
	 * value for the choice but keeping the sign. For example, 1536 is at least 1024 and below
	 * 1048576, so it becomes 1536 / 1024 = 1.5, formatted as "1.50KB". A value of 500 gives
	 * "500B", and 0 gives "0MB".
	 */
	public static String getDataSize(long byteSize) {
		String resultSizeStr;
		DecimalFormat format = new DecimalFormat("####.00");
		long tmpSize = Math.abs(byteSize);
		if (tmpSize == 0) {
			resultSizeStr = "0MB";
		} else if (tmpSize < CONVERSION) {
			resultSizeStr = byteSize + "B";
		} else {
			if (tmpSize < Math.pow(CONVERSION, 2)) {
				float kbsize = byteSize / (float) CONVERSION;
				resultSizeStr = format.format(kbsize) + "KB";
			} else {
				if (tmpSize < Math.pow(CONVERSION, 3)) {
					float mbsize = byteSize / (float) Math.pow(CONVERSION, 2);
					resultSizeStr = format.format(mbsize) + "MB";
				} else {
					if (tmpSize < Math.pow(CONVERSION, 4)) {
						float gbsize = byteSize / (float) Math.pow(CONVERSION, 3);
						resultSizeStr = format.format(gbsize) + "GB";
					} else {
						float tbsize = byteSize / (float) Math.pow(CONVERSION, 4);
						resultSizeStr = format.format(tbsize) + "TB";
					}
				}
			}
		}
		return resultSizeStr;
	}

	/**
	 * Moves newFilePath onto oldFilePath. The old file is deleted before the rename, so when
	 * renameTo returns false the new file stays at its own path and nothing remains at
	 * oldFilePath.
	 */
	public static boolean replaceOldFile(String oldFilePath, String newFilePath) {

		File oldFile = new File(oldFilePath);
		File newFile = new File(newFilePath);

		if (oldFile.exists()) {
			boolean status = oldFile.delete();
			Log.d(TAG, "replaceOldFile delete status : " + status);
		}

		return newFile.renameTo(oldFile);
	}

	public static boolean renameFile(String oldFilePath, String newFilePath) {
		if (TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
			return false;
		}

		// Equal paths count as success without touching the disk.
		if (oldFilePath.equals(newFilePath)) {
			DebugLogUtil.d(TAG, "新文件名和旧文件名相同...");
			return true;
		} else {
			File oldfile = new File(oldFilePath);
			File newfile = new File(newFilePath);

			// The rename is refused when the target already exists, so this method never
			// overwrites.
			if (oldfile.exists() && !newfile.exists()) {
				return oldfile.renameTo(newfile);
			} else {
				DebugLogUtil.d(TAG, "就文件不存在，或者新文件已经存在");
				return false;
			}
		}
	}

	public static long getFileSize(File f) {
		long size = 0;
		// A missing path is not a file, so it falls through to getFolderSize, where listFiles
		// returns null and the size is 0.
		if (f.isFile()) {
			size = f.length();
		} else {
			size = FileUtils.getFolderSize(f);
		}
		return size;
	}

	/**
	 * 取得文件夹大小
	 */
	private static long getFolderSize(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size += getFolderSize(flist[i]);
				} else {
					size += flist[i].length();
				}
			}
		}
		return size;
	}

	public static Properties loadProperties(String path) {
		// A missing file or a failed load returns an empty or partly filled Properties instead of
		// null.
		Properties properties = new Properties();
		if (!exists(path)) {
			return properties;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			properties.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return properties;
	}

	public static boolean saveProperties(String path, Properties properties) {
		boolean result = false;
		FileOutputStream fos = null;
		try {
			if (!exists(path)) {
				createFile(path);
			}

			fos = new FileOutputStream(path);
			// Replaces the whole file. The null comment means store writes only its own header
			// line before the entries.
			properties.store(fos, null);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Deletes top-level entries whose last-modified day number is more than expireDate days behind
	 * today. For example, with expireDate 7, an entry 7 days old is kept and one 8 days old is
	 * deleted. Folders that still hold entries fail to delete, and that failure is ignored.
	 */
	public static void deleteUnExpectFile(String path, int expireDate) {
		File[] files = listFiles(path);
		if (files == null || files.length == 0) {
			return;
		}

		long currentDays = DateUtils.getCurrentDays();
		for (File file : files) {
			long time = file.lastModified();
			long modifyDays = DateUtils.getDays(time);
			if (currentDays - modifyDays > expireDate) {
				file.delete();
			}
		}
	}

	public static boolean deleteEarliestFile(String path) {
		File earliestFile = findEarliestFile(path);
		if (earliestFile == null) {
			return false;
		}
		return earliestFile.delete();
	}

	/**
	 * Deletes the single oldest entry, but only when it is more than expireDate days old;
	 * otherwise it returns false.
	 */
	public static boolean deleteEarliestFile(String path, int expireDate) {
		File earliestFile = findEarliestFile(path);
		if (earliestFile == null) {
			return false;
		}

		boolean result = false;
		long time = earliestFile.lastModified();
		long currentDays = DateUtils.getCurrentDays();
		long modifyDays = DateUtils.getDays(time);
		if (currentDays - modifyDays > expireDate) {
			result = earliestFile.delete();
		}

		return result;
	}

	public static File findEarliestFile(String path) {
		File target = null;

		File[] files = listFiles(path);
		if (files == null || files.length == 0) {
			return null;
		}

		// Starts from the first entry and replaces it only on a strictly earlier time, so ties
		// keep the entry listed first.
		target = files[0];
		for (File file : files) {
			long time = file.lastModified();
			long earliestTime = target.lastModified();
			if (time < earliestTime) {
				target = file;
			}
		}
		return target;
	}

	public static boolean isModifiedToday(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}

		long time = file.lastModified();
		long currentDays = DateUtils.getCurrentDays();
		long modifyDays = DateUtils.getDays(time);

		// Equal day numbers from DateUtils count as today.
		return currentDays == modifyDays;
	}
}
