/*
 * Sends the get_contact_way POST through WorkWechatRequest.post, with urlParams as the query
 * string and jsonParams as the JSON body, and returns the reply unparsed.
 */
package com.miaohui.service.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * 获取企业已配置的「联系我」方式：POST /cgi-bin/externalcontact/get_contact_way
 */
public class WorkWechatGetContactWayRequest extends WorkWechatRequest {

    public String execute(TreeMap<String, String> urlParams, LinkedHashMap<String, Object> jsonParams) throws IOException, InterruptedException {
        return post("/cgi-bin/externalcontact/get_contact_way", urlParams, jsonParams);
    }
}
