/*
 * Checks how AppConfig loads the saved login model from lhjs/ComModel.dat in the app's files
 * directory after startServer. The file holds the model's JSON from ComSava.parseObj2Json,
 * AES-encrypted with AESUtil.mjEncrypt. With the key the app reads with, the user name comes back.
 * Every unreadable content must instead give a model in its default state.
 */
package com.dorrenex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dorrenex.common.AppConfig;
import com.dorrenex.mobileoa.OaTestBase;
import com.dorrenex.mode.PasswdModel;
import com.dorrenex.util.AESUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The saved login file as a new process reads it: AES with the app's key, anything else an empty model. */
public class ComSavaTest extends OaTestBase {

	@Test
	public void onlyTheAppKeyReadsTheSavedLogin() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), "lhjs/ComModel.dat");
		PasswdModel model = new PasswdModel();
		model.mUserName = "zhangsan";
		model.mRememberAccount = true;
		String json = ComSava.parseObj2Json(model);
		String good = AESUtil.mjEncrypt(json, "YOUR_AES_KEY_16B");

		FileUtils.writeStringToFile(file, good, "UTF-8");
		startServer(); // a new process
		assertEquals("zhangsan", AppConfig.getInstance(context).mPasswdModel.mUserName);

		// Three ways to fail: a different 16-character key, the good ciphertext without its first
		// five characters, and text that was never encrypted.
		String[] unreadable = {AESUtil.mjEncrypt(json, "ANOTHER_KEY_16B!"), good.substring(5), "not a saved file"};
		for (String content : unreadable) {
			FileUtils.writeStringToFile(file, content, "UTF-8");
			startServer();
			PasswdModel read = AppConfig.getInstance(context).mPasswdModel;
			assertNull(read.mUserName);
			assertFalse(read.mRememberAccount);
			assertNull(read.savedArea);
			// The defaults expected each time: null name and area, a false remember flag, and an
			// empty rather than null password.
			assertEquals("", read.mPassword);
		}
	}
}
