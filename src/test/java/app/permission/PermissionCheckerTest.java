/*
 * Checks PermissionChecker.hasRequiredPermissions against the permissions the package requests,
 * under Robolectric. It runs once with the packaged manifest as it stands. It runs again after the
 * shadow package manager's package info is given a shorter list, which the checker must then
 * reject.
 */
package app.permission;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void theAppsManifestHasEveryRequiredPermission() {
        // The manifest as built must pass, so any permission the checker requires has to be
        // declared there.
        assertTrue(PermissionChecker.getInstance().hasRequiredPermissions(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void oneMissingPermissionFailsTheCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // getInternalMutablePackageInfo hands back the object the shadow package manager serves,
        // so assigning requestedPermissions below changes what the checker reads for this package.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The test expects this three-entry list to leave out at least one permission the checker
        // requires.
        info.requestedPermissions = new String[]{"android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE"};
        assertFalse(PermissionChecker.getInstance().hasRequiredPermissions(app));
    }
}
