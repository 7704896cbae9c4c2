/*
 * Declares two RPC calls that take the same request type and return the same result type, each
 * mapped by its annotation to its own operation type.
 */
package app.security.devicecheck;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListCmdResult;

public interface AppListCmdService {
    @rpc.OperationType(value = "alipay.security.vkeyDFP.appListCmd.get")
    public AppListCmdResult getAppListCmd(AppListCmdRequest appListCmdRequest);

    @rpc.OperationType(value = "alipay.security.vkeyDFP.appListCmd.reGet")
    public AppListCmdResult reGetAppListCmd(AppListCmdRequest appListCmdRequest);
}
