package com.tormedex.service;

/**
 * The callback of a load that no screen waits for (the SDK's prepareContent): a failure is logged
 * through the service.
 */
public class ServiceLoadCallback extends PerpareDataService.LoadCallback {

    private final PerpareDataService service;

    private ServiceLoadCallback(PerpareDataService service) {
        super(2, null);
        this.service = service;
    }

    public static ServiceLoadCallback create(PerpareDataService service) {
        return new ServiceLoadCallback(service);
    }

    /**
     * No screen waits for this load, so its start and finish need no action.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onLoadFail(String message, boolean hasLocal) {
        // The "sdk,prepare:" prefix marks the failure as coming from the SDK's prepare step rather
        // than a screen's load.
        PerpareDataService.logLoadFail(service, "916", "sdk,prepare:" + message, null, null);
    }
}
