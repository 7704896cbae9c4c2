/*
 * Declares two RPC calls, each mapped by annotation to an operation type: one sends a raw data
 * string for an app-list result, the other sends a device-data report request.
 */
package app.security.devicecheck;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface DeviceDataService {
    @rpc.OperationType(value = "alipay.security.vkeyDFP.appList.get")
    public AppListResult getAppList(String data);

    @rpc.OperationType(value = "alipay.security.vkeyDFP.staticData.report")
    public DeviceDataReportResult reportStaticData(DeviceDataReportRequest request);
}
