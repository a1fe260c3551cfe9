/*
 * Holds the string codes sent as type and scene when a contact way is configured. TYPE and SCENE
 * constants share codes "1" and "2", so compare codes only within one group.
 */
package com.miaohui.service.constant;

/**
 * 配置客户联系「联系我」方式的参数：联系方式类型type、场景scene
 */
public enum ParamOfTypeAndSceneEnum {
    /** 联系方式类型：1-单人 */
    TYPE_SINGLE_PERSON("1"),
    /** 联系方式类型：2-多人 */
    TYPE_MANY_PEOPLE("2"),
    /** 场景：1-在小程序中联系 */
    SCENE_CONTACT_WITH_MINIPROGRAM("1"),
    /** 场景：2-通过二维码联系 */
    SCENE_CONTACT_WITH_QRCODE("2");

    private final String code;

    ParamOfTypeAndSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
