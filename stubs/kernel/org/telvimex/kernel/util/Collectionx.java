// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.util;

import java.util.Collection;

/**
 * 集合工具类
 */
public class Collectionx {

    /**
     * 为null或没有元素则为空
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
