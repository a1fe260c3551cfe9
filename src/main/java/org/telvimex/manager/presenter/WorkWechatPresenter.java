/*
 * Wraps four Work WeChat server API calls: fetching an access token, creating a "contact me"
 * configuration, reading that configuration's QR code, and looking up a member's userid by phone
 * number. Every call except the token fetch needs the token the first call returns, and
 * getContactWay needs the config id that doConfigContactWay returns. Each method follows the same
 * path: check its inputs, put the token in the URL parameters and the other values in a JSON body,
 * execute the request, parse the reply with Jsons.toMapSO, compare errcode with the success code,
 * then read one field. Any failure is logged, not thrown, and the method returns null. The only
 * shared state is the static logger, and the URL parameters always go through maskUrlParams before
 * they are logged.
 */
package org.telvimex.manager.presenter;

import com.miaohui.service.constant.ParamOfTypeAndSceneEnum;
import com.miaohui.service.constant.WorkWechatResultCodeEnum;
import com.miaohui.service.request.WorkWechatConfigContactWayRequest;
import com.miaohui.service.request.WorkWechatGetAccessTokenRequest;
import com.miaohui.service.request.WorkWechatGetContactWayRequest;
import com.miaohui.service.request.WorkWechatGetUserIdByPhoneNumberRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.extend.HashMapSO;
import org.telvimex.kernel.extend.MapSO;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Collectionx;
import org.telvimex.kernel.util.Validates;

/**
 * 企业微信功能业务逻辑处理
 *
 */
@AnAlias("WorkWechatPresenter")
public class WorkWechatPresenter {
    /**
     * Static logger shared by every method; each failure path in this class reports here instead
     * of throwing.
     */
    private static final Log log = LogFactory.getLog(WorkWechatPresenter.class);

    /**
     * 获取企业微信接口凭证access_token
     * @return 企业微信接口凭证access_token
     */
    public static String doGetWorkWechatAccessToken() {
        // Stays null unless every check below passes, so callers must treat a null return as
        // failure.
        String accessToken = null;
        WorkWechatGetAccessTokenRequest accessTokenRequest = new WorkWechatGetAccessTokenRequest();
        // The catch covers the request, JSON parsing and field reads alike, so any exception in
        // these steps is logged and swallowed, and null is returned.
        try {
            // 请求获取
            String result = accessTokenRequest.execute();
            // 结果转换
            MapSO resultMap = Jsons.toMapSO(result);
            // 结果码
            Object errcodeObj = resultMap.get("errcode");
            // A reply with no errcode at all is logged as a separate error from a reply that
            // carries a non-success code.
            if (Validates.isNotEmpty(errcodeObj)) {
                String errcode = errcodeObj.toString();
                // 判断请求成功，并且接口凭证access_token不为空，则返回接口凭证access_token
                if (WorkWechatResultCodeEnum.REQUEST_SUCCESSFUL.getCode().equals(errcode)) {
                    Object accessTokenObj = resultMap.get("access_token");
                    if (Validates.isNotEmpty(accessTokenObj)) {
                        // Set only when errcode equals the success code and access_token is not
                        // empty; otherwise an error is logged and the result stays null.
                        accessToken = accessTokenObj.toString();
                    } else {
                        log.error("请求企业微信API获取access_token失败：[access_token为空]，返回结果[" +resultMap +"]");
                    }
                } else {
                    // getNameByCode turns the returned code into a readable name so the log shows
                    // the reason, not only the number.
                    log.error("请求企业微信API获取access_token失败：[" +WorkWechatResultCodeEnum.getNameByCode(errcode) +"]，返回结果[" +resultMap +"]");
                }
            } else {
                log.error("请求企业微信API获取access_token错误：[结果码为空]，返回结果[" +resultMap +"]");
            }
        } catch (Exception e) {
            log.error("请求企业微信API获取access_token异常：["+e.getMessage()+"]\n" + e);
        }

        return accessToken;
    }

    /**
     * 配置客户联系「联系我」方式
     *
     * @param accessToken 企业微信接口凭证access_token
     * @param type        联系方式类型：1-单人、2-多人
     * @param scene       场景：联系方式使用场景，1-在小程序中联系，2-通过二维码联系
     * @param user        使用该联系方式的用户userID列表，不能为空，在type为1时只能有一个
     * @param isTemp      是否临时会话模式：true表示使用临时会话模式，false表示不使用
     * @return 联系方式配置id
     */
    public static String doConfigContactWay(String accessToken, String type, String scene, List<String> user, Boolean isTemp) {
        // Null sentinel returned on every failure path, including failed validation.
        String configId = null;
        // 入参校验
        Boolean validate = validateConfigContactWayParams(accessToken, type, scene, user);
        // Validation stops here before any request object or map is built; the validator has
        // already logged which check failed.
        if (!validate) {
            return configId;
        }

        // 配置是否启动临时会话模式
        if (Validates.isEmpty(isTemp)) {
        	// Defaults a null isTemp to FALSE so the later isTemp.toString() has a value; for
        	// example, null becomes "false" in the body.
        	isTemp = Boolean.FALSE;
        }

        WorkWechatConfigContactWayRequest configContactWayRequest = new WorkWechatConfigContactWayRequest();
        // 地址栏请求参数
        TreeMap<String, String> urlParamsMap = new TreeMap<>();
        // The token goes in the URL query parameters, not the body, and it is the only URL
        // parameter.
        urlParamsMap.put("access_token", accessToken);


        // 请求体请求参数
        LinkedHashMap<String, Object> jsonParamsMap = new LinkedHashMap<>();
        // LinkedHashMap keeps the body keys in insertion order: type, scene, user, is_temp.
        jsonParamsMap.put("type", type);
        jsonParamsMap.put("scene", scene);
        jsonParamsMap.put("user", user);
        // is_temp is stored as the string "true" or "false", not as a Boolean.
        jsonParamsMap.put("is_temp", isTemp.toString());

        try {
            // 请求获取
            String result = configContactWayRequest.execute(urlParamsMap, jsonParamsMap);
            // 结果转换
            MapSO resultMap = Jsons.toMapSO(result);
            // 结果码
            Object errcodeObj = resultMap.get("errcode");
            if (Validates.isNotEmpty(errcodeObj)) {
                String errcode = errcodeObj.toString();
                // 判断请求成功，并且联系方式配置configId不为空，则返回联系方式配置configId
                if (WorkWechatResultCodeEnum.REQUEST_SUCCESSFUL.getCode().equals(errcode)) {
                    Object configIdObj = resultMap.get("config_id");
                    if (Validates.isNotEmpty(configIdObj)) {
                        configId = configIdObj.toString();
                    } else {
                        log.error("请求企业微信API 配置客户联系「联系我」方式失败：[config_id为空]，返回结果[" +resultMap +"]");
                        // Only the URL parameters are masked; the body, including the user list,
                        // is logged as it is.
                        log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                    }
                } else {
                    log.error("请求企业微信API 配置客户联系「联系我」方式失败：[" +WorkWechatResultCodeEnum.getNameByCode(errcode) +"]，返回结果[" +resultMap +"]");
                    log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                }
            } else {
                log.error("请求企业微信API 配置客户联系「联系我」方式错误：[结果码为空]，返回结果[" +resultMap +"]");
                log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
            }
        } catch (Exception e) {
            log.error("请求企业微信API 配置客户联系「联系我」方式异常：["+e.getMessage()+"]\n" + e);
            log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
        }

        // Holds config_id only after a successful reply with a non-empty value; getContactWay
        // takes this value as its configId.
        return configId;
    }

    /**
     * 校验配置客户联系「联系我」方式endpoint参数
     *
     * @param accessToken 企业微信接口凭证access_token
     * @param type        联系方式类型：1-单人、2-多人
     * @param scene       场景：联系方式使用场景，1-在小程序中联系，2-通过二维码联系
     * @param user        使用该联系方式的用户userID列表，不能为空，在type为1时只能有一个
     * @return 校验结果，true-正常，false-各种异常
     */
    private static Boolean validateConfigContactWayParams(String accessToken, String type, String scene, List<String> user) {
        // Checks run in a fixed order and stop at the first failure, so only one reason is logged;
        // for example, an empty type together with an empty scene logs only the type message.
        if (Validates.isEmpty(accessToken)) {
            log.error("调用接口凭证 accessToken 不能为空");
            return Boolean.FALSE;
        }
        if (Validates.isEmpty(type)) {
            log.error("联系方式类型 type 不能为空");
            return Boolean.FALSE;
        }
        // type must equal one of the two enum codes by string equality, so any other string fails,
        // including a valid code with extra spaces.
        if (!ParamOfTypeAndSceneEnum.TYPE_SINGLE_PERSON.getCode().equals(type) &&!ParamOfTypeAndSceneEnum.TYPE_MANY_PEOPLE.getCode().equals(type)) {
            log.error("联系方式类型 type 值只能是1或2");
            return Boolean.FALSE;
        }
        if (Validates.isEmpty(scene)) {
            log.error("场景 scene 不能为空");
            return Boolean.FALSE;
        }
        // scene is checked the same way as type, against its two enum codes.
        if (!ParamOfTypeAndSceneEnum.SCENE_CONTACT_WITH_MINIPROGRAM.getCode().equals(scene) && !ParamOfTypeAndSceneEnum.SCENE_CONTACT_WITH_QRCODE.getCode().equals(scene)) {
            log.error("场景 scene 值只能是1或2");
            return Boolean.FALSE;
        }
        // 用户userID列表不能为空集合！
        if (Collectionx.isEmpty(user)) {
            log.error("使用该联系方式的用户userID列表 user 不能为空");
            return Boolean.FALSE;
        }
        // Several users are rejected only for the single-person type: single-person with ["a","b"]
        // returns FALSE, single-person with ["a"] passes, and the many-people type accepts any
        // non-empty list.
        if (user.size() > 1 && ParamOfTypeAndSceneEnum.TYPE_SINGLE_PERSON.getCode().equals(type)) {
            log.error("在type为1时 user 列表元素有且只能有一个");
            return Boolean.FALSE;
        }

        // Reached only when all checks above pass.
        return Boolean.TRUE;
    }


    /**
     * 获取企业已配置的「联系我」方式
     *
     * @param accessToken 企业微信接口凭证access_token
     * @param configId    联系方式的配置id，使用添加客户联系配置配置联系我方式接口获取的联系方式config_id
     * @return 联系方式二维码
     */
    public static String getContactWay(String accessToken, String configId) {
        // Null sentinel; it is returned at once if either argument is empty, before any request is
        // built.
        String qrcode = null;
        // 企业微信接口凭证访问令牌access_token不能为空！
        if (Validates.isEmpty(accessToken)) {
            log.error("调用接口凭证 accessToken 不能为空");
            return qrcode;
        }
        // 联系方式的配置id，使用添加客户联系配置配置联系我方式接口获取的联系方式id不能为空！
        if (Validates.isEmpty(configId)) {
            log.error("联系方式的配置id configId 不能为空");
            return qrcode;
        }

        WorkWechatGetContactWayRequest getContactWayRequest = new WorkWechatGetContactWayRequest();
        // 地址栏请求参数
        TreeMap<String, String> urlParamsMap = new TreeMap<>();
        urlParamsMap.put("access_token", accessToken);

        // 请求体请求参数
        LinkedHashMap<String, Object> jsonParamsMap = new LinkedHashMap<>();
        // The body carries only config_id; the token travels in the URL as in the other calls.
        jsonParamsMap.put("config_id", configId);

        try {
            // 请求获取
            String result = getContactWayRequest.execute(urlParamsMap, jsonParamsMap);
            // 结果转换
            MapSO resultMap = Jsons.toMapSO(result);
            // 结果码
            Object errcodeObj = resultMap.get("errcode");
            if (Validates.isNotEmpty(errcodeObj)) {
                String errcode = errcodeObj.toString();
                // 判断请求成功，并且contact_way中的二维码qr_code不为空，则返回该二维码
                if (WorkWechatResultCodeEnum.REQUEST_SUCCESSFUL.getCode().equals(errcode)) {
                    // The QR code is nested inside the contact_way object, not at the top level of
                    // the reply.
                    Object contactWayObj = resultMap.get("contact_way");
                    if (Validates.isEmpty(contactWayObj)) {
                        log.error("请求企业微信API 获取企业已配置的「联系我」方式失败：[contact_way为空]，返回结果[" +resultMap +"]");
                    } else {
                        // The nested value is turned back into text and parsed again so qr_code
                        // can be read; if that parse throws, the catch below logs it and the
                        // method returns null.
                        HashMapSO contactWay = Jsons.toMapSO(contactWayObj.toString());
                        Object qrcodeObj = contactWay.get("qr_code");
                        if (Validates.isNotEmpty(qrcodeObj)) {
                            qrcode = qrcodeObj.toString();
                        } else {
                            // The log shows the whole top-level reply, so the nested contact_way
                            // content is visible for diagnosis.
                            log.error("请求企业微信API 获取企业已配置的「联系我」方式失败：[qr_code为空]，返回结果[" +resultMap +"]");
                            log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                        }
                    }
                } else {
                    log.error("请求企业微信API 获取企业已配置的「联系我」方式失败：[" +WorkWechatResultCodeEnum.getNameByCode(errcode) +"]，返回结果[" +resultMap +"]");
                    log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                }
            } else {
                log.error("请求企业微信API 获取企业已配置的「联系我」方式错误：[结果码为空]，返回结果[" +resultMap +"]");
                log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
            }
        } catch (Exception e) {
            log.error("请求企业微信API 获取企业已配置的「联系我」方式异常：["+e.getMessage()+"]\n" + e);
            log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
        }

        return qrcode;
    }

    /**
     * 根据企业微信成员手机号获取其对应的userid
     *
     * @param accessToken 企业微信接口凭证access_token
     * @param mobile      企业微信成员手机号
     * @return 企业微信成员手机号对应的userid
     */
    public static String getUserIdByPhoneNumber(String accessToken, String mobile) {
        // Null sentinel; an empty token or an empty mobile returns it before any request is built.
        String userId = null;
        // 企业微信接口凭证访问令牌access_token不能为空！
        if (Validates.isEmpty(accessToken)) {
            log.error("调用接口凭证 accessToken 不能为空");
            return userId;
        }
        // 企业微信成员手机号不能为空！
        if (Validates.isEmpty(mobile)) {
            log.error("企业成员手机号码 mobile 不能为空");
            return userId;
        }

        WorkWechatGetUserIdByPhoneNumberRequest getUserIdByPhoneNumberRequest = new WorkWechatGetUserIdByPhoneNumberRequest();

        // 地址栏请求参数
        TreeMap<String, String> urlParamsMap = new TreeMap<>();
        urlParamsMap.put("access_token", accessToken);

        // 请求体请求参数
        LinkedHashMap<String, Object> jsonParamsMap = new LinkedHashMap<>();
        // The phone number is sent in the JSON body, not the URL, so it appears unmasked in the
        // failure logs below.
        jsonParamsMap.put("mobile", mobile);

        try {
            // 请求获取
            String result = getUserIdByPhoneNumberRequest.execute(urlParamsMap, jsonParamsMap);
            // 结果转换
            MapSO resultMap = Jsons.toMapSO(result);
            // 结果码
            Object errcodeObj = resultMap.get("errcode");
            if (Validates.isNotEmpty(errcodeObj)) {
                String errcode = errcodeObj.toString();
                // 判断请求成功，并且微信成员手机号对应的userid不为空，则返回微信成员手机号对应的userid
                if (WorkWechatResultCodeEnum.REQUEST_SUCCESSFUL.getCode().equals(errcode)) {
                    Object userIdObj = resultMap.get("userid");
                    if (Validates.isNotEmpty(userIdObj)) {
                        // Set only when errcode is the success code and userid is not empty.
                        userId = userIdObj.toString();
                    } else {
                        log.error("请求企业微信API 根据企业微信成员手机号获取userid方式失败：[userid为空]，返回结果[" +resultMap +"]");
                        log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                    }
                } else {
                    log.error("请求企业微信API 根据企业微信成员手机号获取userid方式失败：[" +WorkWechatResultCodeEnum.getNameByCode(errcode) +"]，返回结果[" +resultMap +"]");
                    log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
                }
            } else {
                log.error("请求企业微信API 根据企业微信成员手机号获取userid方式错误：[结果码为空]，返回结果[" +resultMap +"]");
                log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
            }
        } catch (Exception e) {
            log.error("请求企业微信API 根据企业微信成员手机号获取userid方式异常：["+e.getMessage()+"]\n" + e);
            log.error("地址栏请求参数[" +maskUrlParams(urlParamsMap) +"]，请求体请求参数[" +jsonParamsMap +"]");
        }

        return userId;
    }

    /**
     * 复制地址栏请求参数，并隐藏其中的接口凭证access_token，用于日志输出
     */
    private static TreeMap<String, String> maskUrlParams(TreeMap<String, String> urlParamsMap) {
        // Works on a copy so the caller's map is left untouched; for example, {access_token=abc}
        // is logged as {access_token=***}.
        TreeMap<String, String> masked = new TreeMap<>(urlParamsMap);
        // A map without the key comes back as an unchanged copy.
        if (masked.containsKey("access_token")) {
            masked.put("access_token", "***");
        }
        return masked;
    }


    /**
     * Runs the calls in their required order: token, then config id, then QR code, then userid. If
     * a step returns null, the next step's own empty checks log the problem and return null in
     * turn.
     */
    public static void main(String[] args) {
        // 获取企业微信接口凭证access_token
        String accessToken = WorkWechatPresenter.doGetWorkWechatAccessToken();
        System.out.println(accessToken);

        // 配置客户联系「联系我」方式
        List<String> users = new ArrayList<>();
        users.add("demo_user");
        // Uses the single-person type with exactly one user, so the size check passes, and turns
        // temporary-session mode on.
        String configId = WorkWechatPresenter.doConfigContactWay(accessToken, ParamOfTypeAndSceneEnum.TYPE_SINGLE_PERSON.getCode(), ParamOfTypeAndSceneEnum.SCENE_CONTACT_WITH_QRCODE.getCode(), users, Boolean.TRUE);
        System.out.println(configId);
        // 获取企业已配置的「联系我」方式
        String qrcode = WorkWechatPresenter.getContactWay(accessToken, configId);
        System.out.println(qrcode);

        // 根据手机号获取userid
        String userId = WorkWechatPresenter.getUserIdByPhoneNumber(accessToken, "13800000000");
        System.out.println(userId);
    }
}
