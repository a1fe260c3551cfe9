/*
 * Posts the mobile lookup to /cgi-bin/user/getuserid through WorkWechatRequest.post and returns
 * the raw JSON reply text.
 */
package com.miaohui.service.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * 根据企业微信成员手机号获取userid：POST /cgi-bin/user/getuserid
 */
public class WorkWechatGetUserIdByPhoneNumberRequest extends WorkWechatRequest {

    public String execute(TreeMap<String, String> urlParams, LinkedHashMap<String, Object> jsonParams) throws IOException, InterruptedException {
        return post("/cgi-bin/user/getuserid", urlParams, jsonParams);
    }
}
