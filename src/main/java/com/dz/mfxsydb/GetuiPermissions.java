/*
 * Holds the permission name string for this app's Getui service.
 */
package com.dz.mfxsydb;

public final class GetuiPermissions {
    public static final class GetuiPermission {
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.dz.mfxsydb";
    }
}
