/*
 * Stores one PasswdModel in a file under the app's files directory as Gson JSON passed through
 * AESUtil.mjEncrypt, and keeps it cached in memory. getInstance builds the single instance. save
 * writes the file and then the cache, getData answers from the cache or loads the file, and delete
 * clears both.
 */
package com.dorrenex.data;

import android.content.Context;

import com.google.gson.Gson;
import com.dorrenex.mode.PasswdModel;
import com.dorrenex.util.AESUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * 密码保存
 *
 */
public class ComSava {
	private String comPath; 
	private Context context;
	private static final String TAG = "aa";
	private static ComSava comSava = null;
	
	private ComSava(Context context){
		 this.context = context.getApplicationContext();
		 comPath = context.getFilesDir() + "/lhjs/ComModel.dat";
	}
	/**
	 * Only the first call builds the instance, so contexts passed in later calls are ignored.
	 */
	public static ComSava getInstance(Context context){
		 if(comSava == null){
			 synchronized (ComSava.class){
				 if(comSava == null){
					 comSava = new ComSava(context);				 
				 }
			 }
		 }
		return comSava;
	}
	
	/**
	 * A null cm gives false and changes nothing. On an exception false is returned and the cache
	 * keeps its old value, since the cache is set only after the write.
	 */
	public boolean save(PasswdModel cm){
		boolean result = false;
		try{
			if(cm != null){
				File dataFile = new File(comPath);
				String comJSONStr = parseObj2Json(cm);
                String comJSONStrEn = AESUtil.mjEncrypt(comJSONStr, "YOUR_AES_KEY_16B");
                byte[] byteContent = comJSONStrEn.getBytes();
				FileUtils.writeByteArrayToFile(dataFile, byteContent);
				result = true;
				mPasswdModel = cm;
			} 
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Never returns null: a missing file, a null parse result or any exception while reading,
	 * decrypting or parsing yields a new empty PasswdModel, which is then cached.
	 */
	public PasswdModel getData(){
		if(mPasswdModel != null){
			return mPasswdModel;
		} else{
			try{
				File dataFile = new File(comPath);
				if (dataFile.exists()) {
					byte[] byteContent = FileUtils.readFileToByteArray(dataFile);
					String comJSONStrEn = new String(byteContent, "utf-8");
					String comJSONStr = AESUtil.mjDecrypt(comJSONStrEn, "YOUR_AES_KEY_16B");	
					mPasswdModel = parseJson2Obj(comJSONStr , PasswdModel.class);
				}
				if(mPasswdModel == null){
	 				mPasswdModel = new PasswdModel();
	 			}
			} catch(Exception e){
				e.printStackTrace();
				mPasswdModel = new PasswdModel();
			}
			if(mPasswdModel == null){
				mPasswdModel = new PasswdModel();
 			}
		}
		return mPasswdModel;
	}
	
	//清空保存的数据
	public boolean delete(){
		mPasswdModel = null;
		boolean result = false;
		try{
			File dataFile = new File(comPath);
			FileUtils.forceDelete(dataFile);
			result = true;
		} catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * 将对象转换成json字符串数据
	 */
	public static String parseObj2Json(Object o) {
		if (o == null) {
			return null;
		} else {
			Gson gson = new Gson();
			return gson.toJson(o);
		}
	}

	/**
	 * 将json字符串对应的数据转换成对应的对象
	 */
	public static <T> T parseJson2Obj(String jsonData, Class<T> clazz) {
		if (jsonData == null) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jsonData.trim(), clazz);
	}
	
	private PasswdModel mPasswdModel;
}
