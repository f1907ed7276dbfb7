/*
 * Undoes a byte scrambling applied to files. copyDecrypted streams the source in 1024-byte chunks,
 * XORs every byte of the first 200 chunks (up to 204800 bytes) with a fixed constant, and copies
 * the rest unchanged. decryptInPlace writes that output to a timestamped temp file in the hidden
 * directory from FileUtils2. It replaces the original only when both files have the same length;
 * otherwise it deletes the temp file and leaves the original as it was.
 */
package com.valleto.classes.valleto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtils3 {

	/**
	 * tempFileName appends the current epoch milliseconds to this prefix, so two calls in the same
	 * millisecond get the same name.
	 */
	private static final String tempPrefix = FileUtils2.getHiddenDirectory();
	
	public static void deleteFile(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			file.delete();
		}
	}
	
	public static void decryptFile(String encryptedFilePath, String savePath) {
		copyDecrypted(encryptedFilePath, savePath);
	}
	
	public static void decryptInPlace(String filePath) {
		
		String result = tempFileName();
		copyDecrypted(filePath, result);
		if (new File(result).length() != new File(filePath).length())
		{
			deleteFile(result);
			return;
		}
		deleteFile(filePath);

    	File from = new File(result);
    	File to = new File(filePath);
		from.renameTo(to);	
		
	}
	
	/**
	 * Changes the given array in place and returns that same array. XOR with the same value undoes
	 * itself, so applying it twice gives back the input.
	 */
	public static byte[] xorBytes(byte[] bytes)
	{
		if (bytes != null)
		{
			int c = bytes.length;
			for (int i = 0; i < c; ++i)
			{
				bytes[i] ^= 18;					
			}
		}
		else return null;
		
		return bytes;
	}
	
	public static String tempFileName() {
		return tempPrefix + new Date().getTime();
	}
	
	public static void copyDecrypted(String src, String dest) {
		AppLog.logInfo("MPUtils " + "zipFile , src = " + src + ", dest = " + dest);
		
		File fileSrc = new File(src);
		File fileDest = new File(dest);

		InputStream in = null;
		OutputStream out = null;
		try
		{
			if(!fileDest.exists())//目标文件不存在时先创建
				fileDest.createNewFile();
			//建立连接通道 
			in = new FileInputStream(fileSrc);
			out = new FileOutputStream(fileDest, false);
			byte[] buffer = new byte[1024];
			int len = -1;
			int i = 0;
			while((len = in.read(buffer)) != -1)//返回实际读取的字节数 
			{
				// 只有前 200 个缓冲块经过异或处理
				if (i < 200)
				{
				    out.write(FileUtils3.xorBytes(buffer), 0, len);
				    ++i;
				}
				else
				{
					out.write(buffer, 0, len);				
				}
			}
		}
		catch(Exception e)
		{
			AppLog.logError("MPUtils = ", "zipFile", e);
			ToastUtils.showToast("文件格式损坏，请删除后重新下载");
		}
		finally
		{
			try 
			{
				in.close();
				out.close();
			} 
			catch (Exception e)
			{
				AppLog.logError("MPUtils = ", "zipFile closed", e);
				e.printStackTrace();
			}
		}
	}
}
