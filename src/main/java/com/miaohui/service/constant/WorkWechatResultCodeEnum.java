/*
 * Maps Work WeChat API result codes, kept as strings such as "0" or "42001", to their Chinese
 * descriptions. Callers look up a description through getNameByCode.
 */
package com.miaohui.service.constant;

/**
 * 企业微信API全局结果码
 */
public enum WorkWechatResultCodeEnum {
    SYSTEM_BUSY("-1", "系统繁忙"),
    REQUEST_SUCCESSFUL("0", "请求成功"),
    INVALID_SECRET("40001", "不合法的secret参数"),
    INVALID_CORPID("40013", "不合法的CorpID"),
    INVALID_ACCESS_TOKEN("40014", "不合法的access_token"),
    INVALID_PARAMETER("40058", "不合法的参数"),
    MISSING_ACCESS_TOKEN("41001", "缺少access_token参数"),
    ACCESS_TOKEN_EXPIRED("42001", "access_token已过期"),
    MEMBER_NOT_FOUND("46004", "不存在的成员"),
    USERID_NOT_FOUND("60111", "UserID不存在");

    private final String code;
    private final String name;

    WorkWechatResultCodeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据结果码获取其说明，没有该结果码则返回null
     */
    public static String getNameByCode(String code) {
        // This is a linear scan of the ten constants, and "40014" yields the invalid access_token
        // description. A null code matches nothing because equals(null) is false, so it returns
        // null instead of throwing.
        for (WorkWechatResultCodeEnum resultCode : values()) {
            if (resultCode.code.equals(code)) {
                return resultCode.name;
            }
        }
        return null;
    }
}
