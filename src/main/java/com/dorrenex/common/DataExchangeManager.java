/*
 * Sends the OA client's HTTP POST requests and hands each raw response string back to one
 * listener, tagged with a RequestType so a single callback can tell the many request kinds apart.
 * Every public method works the same way: build a URL, fill RequestParams, create a fresh
 * AsyncHttpClient with a 60-second timeout, and post. Success goes to dataExchangeFinish with the
 * response body, and failure goes to dataExchangeFailed with the failure content. Only getAreaList
 * uses the fixed mRestUrl; every other request goes through buildUrl, which reads the area
 * currently selected in AppManager, so an area must be chosen before any of them is called.
 * Nothing here parses responses; that is left to the listener.
 */
package com.dorrenex.common;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorrenex.entity.AreaEntity;
import com.dorrenex.entity.PageBean;
import com.dorrenex.util.AESUtil;
import com.dorrenex.util.LogJ;

public class DataExchangeManager
{
    /**
     * Base host used only to form mRestUrl, and so only by the area-list request.
     */
    public static final String mHost = "http://oa.example";
    public static final String mRootPath = "/pages";
    /**
     * The one request URL that does not depend on the selected area; getAreaList appends
     * controller and action to it directly.
     */
    public static final String mRestUrl = mHost + mRootPath;

    /**
     * Tag passed back with every success and failure callback so the listener can route the
     * response; each public method reports exactly one of these.
     */
    public static enum RequestType
    {
        RT_getAreaList,
        RT_loginAuthen,
        RT_getWaitProcessList,
        RT_getHaveProcessList,
        RT_getWaitReadList,
        RT_getHaveReadList,
        RT_getCreateList,
        RT_getFileInfo,

        RT_getDepts,
        RT_getUsersByDept,
        RT_getWflogs,
        RT_getSuggestTypeList,
        RT_getCommonSuggestList,
        RT_getCountInfo,
        RT_waitReadToHaveRead,
        RT_getNoticeList
    }

    /**
     * Single receiver for all callbacks. Each request runs on its own client, so responses may
     * arrive in any order relative to the calls that started them.
     */
    private DataExchangeInterface mListener;

    public DataExchangeManager(DataExchangeInterface listener)
    {
        mListener = listener;
    }

    // 使用当前选择区域的OA地址拼接请求地址
    private String buildUrl(String controller, String action)
    {
        // AppManager's areaEntity must already be set; if it is null, reading areaOa on the next
        // line throws before any request is made.
        AreaEntity saveArea = AppManager.getInstance().areaEntity;
        String areaOa = saveArea.areaOa;
        // For example, with controller "MoaGw" and action "getCountInfo" this yields areaOa
        // followed by "/pages/MoaGw/getCountInfo.do", so areaOa must not end with a slash or the
        // path gets a double one.
        return areaOa + mRootPath + "/" + controller + "/" + action + ".do";
    }

    //获取区域机构列表
    public void getAreaList()
    {
        String controller = "MoaLogin";
        String action = "getAreaList";

        // Built from the fixed mRestUrl instead of buildUrl, so it works before any area has been
        // selected.
        String url = DataExchangeManager.mRestUrl + "/" + controller + "/" + action + ".do";

        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout is in milliseconds, so each request gives up after 60 seconds and then reports
        // through onFailure.
        client.setTimeout(60000);
        // Passing null params sends the POST with no form fields.
        client.post(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                // The content string, not the Throwable, is what the listener receives, so the
                // error's type and message are dropped here.
                mListener.dataExchangeFailed(content, RequestType.RT_getAreaList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getAreaList);
            }
        });
    }

    //登录
    public void loginAuthen(String userName, String password, String encryptionMode, String imei, String deviceNum)
    {
        String controller = "MoaLogin";
        String action = "loginAuthen";

        // Unlike getAreaList, login goes to the selected area's OA address, so the area list must
        // be fetched and an area chosen first.
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userName", userName);

        params.put("encryptionMode", encryptionMode);

        // Only the password is transformed: it is encrypted with AESUtil.mjEncrypt using a fixed
        // key before being sent, while every other field goes as passed in.
        params.put("password", AESUtil.mjEncrypt(password, "YOUR_AES_KEY_16B"));

        params.put("imei", imei);

        // imeiType is always sent as the constant "2" and cannot be set by the caller.
        params.put("imeiType", "2");

        params.put("deviceNum", deviceNum);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_loginAuthen);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_loginAuthen);
            }
        });
    }

    //获取待办待签事宜列表
    public void getWaitProcessList(String userId, String title, String number, int pageNo, int pageSize)
    {
        String controller = "MoaGw";
        String action = "getWaitProcessList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Title and number are optional filters. null leaves the field out entirely, but an empty
        // string is still sent as an empty field, unlike getNoticeList, which drops both.
        if(title != null)
        {
            params.put("title", title);
        }
        if(number != null)
        {
            params.put("number", number);
        }
        // Paging values go as decimal strings, for example pageNo 2 and pageSize 20 become "2" and
        // "20". No range check is made, so zero or negative values reach the server unchanged.
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize", Integer.toString(pageSize));
        // The type field is always "1" for these list requests; only getNoticeList takes it from
        // the caller.
        params.put("type", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getWaitProcessList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getWaitProcessList);
            }
        });
    }

    //获取已办已办事宜列表
    public void getHaveProcessList(String userId, String title, String number, int pageNo, int pageSize)
    {
        String controller = "MoaGw";
        // Same parameters and null rules as getWaitProcessList; only the action name and the
        // RequestType reported back differ.
        String action = "getHaveProcessList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        if(title != null)
        {
            params.put("title", title);
        }
        if(number != null)
        {
            params.put("number", number);
        }
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("type", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getHaveProcessList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getHaveProcessList);
            }
        });
    }

    //获取待办待阅事宜列表
    public void getWaitReadList(String userId, String title, String number, int pageNo, int pageSize)
    {
        String controller = "MoaGw";
        // Same parameters and null rules as getWaitProcessList, posted to the getWaitReadList
        // action.
        String action = "getWaitReadList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        if(title != null)
        {
            params.put("title", title);
        }
        if(number != null)
        {
            params.put("number", number);
        }
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("type", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getWaitReadList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getWaitReadList);
            }
        });
    }

    //获取已办待阅事宜列表
    public void getHaveReadList(String userId, String title, String number, int pageNo, int pageSize)
    {
        String controller = "MoaGw";
        // Same parameters and null rules as getWaitProcessList, posted to the getHaveReadList
        // action.
        String action = "getHaveReadList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        if(title != null)
        {
            params.put("title", title);
        }
        if(number != null)
        {
            params.put("number", number);
        }
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("type", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getHaveReadList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getHaveReadList);
            }
        });
    }

    //获取创建列表
    public void getCreateList(String userId, String title, String number, int pageNo, int pageSize)
    {
        String controller = "MoaGw";
        // Same parameters and null rules as getWaitProcessList, posted to the getCreateList
        // action.
        String action = "getCreateList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();

        params.put("userId", userId);
        if(title != null)
        {
            params.put("title", title);
        }
        if(number != null)
        {
            params.put("number", number);
        }
        params.put("pageNo", Integer.toString(pageNo));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("type", "1");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getCreateList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getCreateList);
            }
        });
    }

    //获取公文详情
    public void getFileInfo(String userId, String userName, String docType, String docId, String accId)
    {
        String controller = "MoaGw";
        String action = "getFileInfo";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        // All five fields are put unconditionally, so a null argument is handed to RequestParams
        // as is rather than being skipped.
        params.put("userId", userId);
        params.put("userName", userName);
        params.put("docType", docType);
        params.put("docId", docId);
        params.put("accId", accId);

        // Logs the complete parameter set, including userName and the document ids, before the
        // request is sent.
        LogJ.i(params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getFileInfo);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getFileInfo);
            }
        });
    }

    //通知转已阅
    public void waitReadToHaveRead(String userId, String accId)
    {
        String controller = "MoaGw";
        String action = "waitReadToHaveRead";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Posts a state change rather than a query. The listener learns the outcome only through
        // the response string tagged RT_waitReadToHaveRead.
        params.put("accId", accId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_waitReadToHaveRead);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_waitReadToHaveRead);
            }
        });
    }
    //获取部门列表
    public void getDepts(String userId)
    {
        String controller = "MoaDept";
        String action = "getDepts";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        // Only userId is sent; the department list returned is whatever the server gives for that
        // user.
        params.put("userId", userId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getDepts);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getDepts);
            }
        });
    }

    //根据部门获人员
    public void getUsersByDept(String userId, String treeId)
    {
        String controller = "MoaDept";
        String action = "getUsersByDept";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // treeId is passed through as given and names the department whose users the server
        // returns.
        params.put("treeId", treeId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getUsersByDept);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getUsersByDept);
            }
        });
    }

    //获取意见列表
    public void getWflogs(String userId, String docId)
    {
        String controller = "MoaGw";
        String action = "getWflogs";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Reported back as RT_getWflogs, keyed by docId.
        params.put("docId", docId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getWflogs);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getWflogs);
            }
        });
    }

    //获取意见类型列表
    public void getSuggestTypeList(String userId, String docType, String docNgdwId, String docSubType)
    {
        String controller = "MoaGw";
        String action = "getSuggestTypeList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        // All four fields are put unconditionally; no argument is checked or dropped.
        params.put("userId", userId);
        params.put("docType", docType);
        params.put("docNgdwId", docNgdwId);
        params.put("docSubType", docSubType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getSuggestTypeList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getSuggestTypeList);
            }
        });
    }

    //获取常用意见列表
    public void getCommonSuggestList(String userId, String docType)
    {
        String controller = "MoaGw";
        String action = "getCommonSuggestList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Reported back as RT_getCommonSuggestList; docType is sent as given.
        params.put("docType", docType);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getCommonSuggestList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getCommonSuggestList);
            }
        });
    }

    //获取计数信息
    public void getCountInfo(String userId)
    {
        String controller = "MoaGw";
        String action = "getCountInfo";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        // Takes only userId and reports the counts under RT_getCountInfo.
        params.put("userId", userId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getCountInfo);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getCountInfo);
            }
        });
    }


    public void getNoticeList(PageBean page, String userId, String title,
                              String createUserName) {


        String controller = "MoaGw";
        // The server action name differs from the method name and from RT_getNoticeList, so a
        // search for the enum name will not find this endpoint string.
        String action = "getAnnouncementOfNoticeList";
        String url = buildUrl(controller, action);

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // TextUtils.isEmpty drops both null and "" filters, so an empty search box sends no title
        // field at all.
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        if (!TextUtils.isEmpty(createUserName)) {
            params.put("createUserName", createUserName);
        }
        // page must be non-null; pageNo, pageSize and type all come from its getters, so one
        // PageBean carries both paging and the list type.
        params.put("pageNo", Integer.toString(page.getPageNo()));
        params.put("pageSize", Integer.toString(page.getPageSize()));
        params.put("type", Integer.toString(page.getType()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                mListener.dataExchangeFailed(content, RequestType.RT_getNoticeList);
            }

            @Override
            public void onSuccess(String response) {
                mListener.dataExchangeFinish(response, RequestType.RT_getNoticeList);
            }
        });

    }
}
