// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.extend;

import java.util.Map;

/**
 * 键为String、值为Object的Map
 */
public interface MapSO extends Map<String, Object> {
}
