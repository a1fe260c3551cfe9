/*
 * Fetches an access token with a GET, since send gets a null body. The corpid and corpsecret
 * settings are read at each call, so system properties set later still apply.
 */
package com.miaohui.service.request;

import java.io.IOException;
import java.util.TreeMap;

/**
 * 获取企业微信接口凭证access_token：GET /cgi-bin/gettoken?corpid=…&corpsecret=…
 */
public class WorkWechatGetAccessTokenRequest extends WorkWechatRequest {

    public String execute() throws IOException, InterruptedException {
        TreeMap<String, String> urlParams = new TreeMap<>();
        urlParams.put("corpid", setting("workwechat.corpid"));
        urlParams.put("corpsecret", setting("workwechat.corpsecret"));
        return send("/cgi-bin/gettoken", urlParams, null);
    }
}
