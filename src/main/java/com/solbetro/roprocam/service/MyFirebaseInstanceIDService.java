/*
 * Fetches the current Firebase Cloud Messaging token and reports it to a push server by HTTP POST
 * on a background thread. onTokenRefresh asks FirebaseMessaging for the token asynchronously, and
 * its completion callback hands the token to sendRegistrationToServer. That method chooses
 * registration or update by whether a push id is already stored in preferences. Both runnables
 * post the token with firmware and language fields; on a zero retCode they write the push id and
 * token back to preferences, so the first successful registration turns later calls into updates.
 */
package com.solbetro.roprocam.service;

import com.alibaba.fastjson.JSONObject;
import com.exception.MainApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;

import java.util.HashMap;

public class MyFirebaseInstanceIDService {
    static int getTokenCount=3;

    /**
     * Base URL for every push request: the host and port come from the "vendor.push.address"
     * system property, or the given default when it is unset, and each runnable appends its own
     * API path.
     */
    private static String pushServerUrl = "http://" + System.getProperty("vendor.push.address", "push-server.example:8080") + "/DgsServer/";

    /**
     * The token is not available when this returns; it arrives later on the listener.
     */
    public static void onTokenRefresh() {
        // Get updated InstanceID token.

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // Runs on the thread the Task delivers completion to; the network work is
                        // moved to a new thread in sendRegistrationToServer.
                        sendRegistrationToServer(task.getResult());
                    }
                });
    }

    /**
     * Registers the token on the push server, or updates it when a push id is already stored.
     *
     * @param token The new token.
     */
    private static void sendRegistrationToServer(String token) {
        LuLog.i("IDService", "token:" + token);
        String curId = Utils.getValueFromPrefrence(MainApplication.g_application, Utils.pushIdPrefence);
        Utils.getValueFromPrefrence(MainApplication.g_application, Utils.pushTokenPrefence);
        // An absent or empty stored id means no registration has succeeded yet, so the server must
        // first create a user and return its id.
        if (curId == null || "".equals(curId)) {//没有注册过
            LuLog.d("IDService", "新用户注册");
            new Thread(new registTokenThread(token)).start();
        } else {
            // The stored id names the existing server user whose token is replaced.
            new Thread(new updateTokenThread(curId, token)).start();
        }
    }

    static class updateTokenThread implements Runnable {
        private String id;
        private String token;

        public updateTokenThread(String id, String token) {
            this.id = id;
            this.token = token;
        }

        /**
         * Unlike registration, an update is dropped when the device version is missing or
         * malformed: nothing is posted and the preferences stay as they were.
         */
        public void run() {
            String url = pushServerUrl + "push/api/appUserUpdate";

            HashMap<String, String> param = new HashMap<>();
            param.put("id", id);
            param.put("pushToken", token);
            String curDeviceVersion = Utils.getValueFromPrefrence(MainApplication.g_application, Utils.curDeviceVersionPrefence);
            if (!StringUtil.isNotEmpty(curDeviceVersion)) {
                return;
            }
            // The stored version has the form "model_version". For example, "ABC_1.2" gives model
            // "ABC" and version "1.2"; in "A_B_C" only the first two parts are used; a value with
            // no underscore returns below.
            String[] deviceVersion = curDeviceVersion.split("_");
            if (deviceVersion.length < 2) {
                return;
            }
            String firmWareModel = deviceVersion[0];
            String firmWareVersion = deviceVersion[1];
            param.put("firmWareModel", firmWareModel);
            param.put("firmWareVersion", firmWareVersion);
            // endsWith is tested against the language code of the app's current configuration
            // locale, and any language not listed falls to the last branch.
            String language = MainApplication.g_application.getResources().getConfiguration().locale.getLanguage();
            if (language.endsWith("zh"))
                param.put("sysLanguage", "1");//简体中文
            else if (language.endsWith("ru"))
                param.put("sysLanguage", "3");//俄语
            else if (language.endsWith("vi"))
                param.put("sysLanguage", "4");//越语
            else
                param.put("sysLanguage", "2");//英语other


            // This call blocks until the server answers, which is why it runs on its own thread
            // and not on the caller's.
            String result = HttpUtils.submitPostData(url, param, "UTF-8");
            LuLog.d("IDService", "updateTokenThread:" + result);
            if (StringUtil.isNotEmpty(result)) {
                JSONObject resultJson = JSONObject.parseObject(result);
                Integer errCode = (Integer) resultJson.get("retCode");
                // Only a zero retCode saves anything. Any other code leaves the previous id and
                // token in place, so the next token refresh tries the update again.
                if (0 == errCode) {
                    Utils.setValueToPrefrence(MainApplication.g_application, Utils.pushIdPrefence, id);
                    Utils.setValueToPrefrence(MainApplication.g_application, Utils.pushTokenPrefence, token);
                }
            }
        }
    }

    static class registTokenThread implements Runnable {
        private String token;

        public registTokenThread(String token) {
            this.token = token;
        }

        public void run() {
            String url = pushServerUrl + "push/api/appUserRegister";
            HashMap<String, String> param = new HashMap<>();
            param.put("userType", "1");
            param.put("pushToken", token);
            String curDeviceVersion = Utils.getValueFromPrefrence(MainApplication.g_application, Utils.curDeviceVersionPrefence);
            // The firmware fields are optional here, sent only for a version with at least two
            // "_"-separated parts. Registration is still posted without them.
            if (StringUtil.isNotEmpty(curDeviceVersion) && curDeviceVersion.split("_").length >= 2) {
                String[] deviceVersion = curDeviceVersion.split("_");
                String firmWareModel = deviceVersion[0];
                String firmWareVersion = deviceVersion[1];
                param.put("firmWareModel", firmWareModel);
                param.put("firmWareVersion", firmWareVersion);
            }
            String language = MainApplication.g_application.getResources().getConfiguration().locale.getLanguage();
            if (language.endsWith("zh"))
                param.put("sysLanguage", "1");//简体中文
            else if (language.endsWith("ru"))
                param.put("sysLanguage", "3");//俄语
            else if (language.endsWith("vi"))
                param.put("sysLanguage", "4");//越语
            else
                param.put("sysLanguage", "2");//英语other

            String result = HttpUtils.submitPostData(url, param, "UTF-8");
            LuLog.d("IDService", "registTokenThread:" + result);
            if (StringUtil.isNotEmpty(result)) {
                JSONObject resultJson = JSONObject.parseObject(result);
                Integer errCode = (Integer) resultJson.get("retCode");

                if (0 == errCode) {
                    // The server assigns the id and echoes the token. Both are stored as returned,
                    // and the stored id sends later calls down the update path.
                    JSONObject data = resultJson.getJSONObject("data");
                    String id = data.get("id").toString();
                    String regToken = (String) data.get("pushToken");
                    Utils.setValueToPrefrence(MainApplication.g_application, Utils.pushIdPrefence, id);
                    Utils.setValueToPrefrence(MainApplication.g_application, Utils.pushTokenPrefence, regToken);
                }
            }
        }
    }
}
