/*
 * Provides one shared object that answers two checks, each with a Message whose what is 1 for a
 * match and 0 otherwise. onAgain compares the string from MyUitls.getsingInfoString with a fixed
 * signature digest. onTop compares this activity's class name with MyUitls.getTopActivity.
 */
package com.dorrenex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.dorrenex.interfaces.SecurityActivityTop;
import com.dorrenex.interfaces.SecurityApkAgain;
import com.dorrenex.util.LogJ;
import com.dorrenex.util.MyUitls;

public class SecurityManager implements SecurityActivityTop, SecurityApkAgain {
    private static SecurityManager mSecurityManager = null;
    // apk签名后md5值
    private static final String mod5 = "BB:99:0F:D5:89:79:14:10:DC:9B:55:63:21:17:DD:AD";

    private SecurityManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static SecurityManager init()

    {
        if (mSecurityManager == null) {
            mSecurityManager = new SecurityManager();
        }
        return mSecurityManager;
    }

    @Override
    public Message onAgain(Context mActivity) {

        String signInfo = MyUitls.getsingInfoString(mActivity);
        // 签名信息转换为大写
        signInfo = (signInfo.toUpperCase());
        // 需要的apk签名后的md5值
        String canshuString = mod5;

        // Colons are stripped from the constant, so the returned string matches only if it has no
        // separators. Upper-casing it above makes letter case irrelevant on that side.
        canshuString = canshuString.replace(":", "");
        canshuString = canshuString.trim();

        Message msg = Message.obtain();

        if (signInfo.equals(canshuString)) {
            msg.what = 1;
        } else {
            msg.what = 0;
        }

        return msg;
    }

    @Override
    public Message onTop(Activity mActivity) {
        String mCurrentName = mActivity.getComponentName().getClassName();

        String topName = MyUitls.getTopActivity(mActivity);

        topName = MyUitls.getTopActivity(mActivity);

        boolean flag = topName.equals(mCurrentName);

        Message msg = Message.obtain();
        if (flag) {
            msg.what = 1;
        } else {
            msg.what = 0;
        }
        // obj carries the current class name, so the receiver can tell which activity was checked.
        msg.obj = mCurrentName;
        LogJ.i(msg.what + "------" + msg.obj);
        return msg;
    }

}
