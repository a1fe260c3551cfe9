// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.extend;

import java.util.HashMap;

/**
 * 键为String、值为Object的HashMap
 */
public class HashMapSO extends HashMap<String, Object> implements MapSO {
}
