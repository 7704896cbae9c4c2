/*
 * Declares one RPC call that sends an error-log string and returns a string.
 */
package app.security.errorlog;

public interface ErrorLogService {
    @rpc.OperationType(value = "alipay.security.errorLog.collect")
    public String collectErrorLog(String errorLog);
}
