// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 类的别名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnAlias {
    String value();
}
