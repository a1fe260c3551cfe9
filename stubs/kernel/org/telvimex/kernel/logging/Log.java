// Stand-in for the kernel library (org.telvimex.kernel), which no registry serves: only what WorkWechatPresenter calls.
package org.telvimex.kernel.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志，交由java.util.logging输出
 */
public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void error(String message) {
        logger.logp(Level.SEVERE, logger.getName(), null, message);
    }
}
