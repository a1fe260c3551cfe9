// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

import org.telvimex.kernel.extend.HashMapSO;

/**
 * JSON工具类
 */
public class Jsons {

    /**
     * JSON对象转换为HashMapSO：字符串、数字、布尔值取其文本，嵌套的对象或数组取其JSON文本，null取null
     */
    public static HashMapSO toMapSO(String json) {
        HashMapSO map = new HashMapSO();
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
