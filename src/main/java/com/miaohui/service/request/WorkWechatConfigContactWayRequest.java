/*
 * Sends the add_contact_way POST through WorkWechatRequest.post: urlParams become the query string
 * and jsonParams the JSON body. The reply text is returned unparsed.
 */
package com.miaohui.service.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * 配置客户联系「联系我」方式：POST /cgi-bin/externalcontact/add_contact_way
 */
public class WorkWechatConfigContactWayRequest extends WorkWechatRequest {

    public String execute(TreeMap<String, String> urlParams, LinkedHashMap<String, Object> jsonParams) throws IOException, InterruptedException {
        return post("/cgi-bin/externalcontact/add_contact_way", urlParams, jsonParams);
    }
}
