/*
 * Checks whether the host app's manifest requests a fixed set of network and phone-state
 * permissions, and whether a type string is on a one-entry list. Both lists are filled by the
 * constructor, and a shared instance is handed out through a holder class.
 */
package app.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 描述：微信支付权限检查
 */
public final class PermissionChecker
{
    private ArrayList requiredPermissions = new ArrayList();
    private ArrayList supportedTypes = new ArrayList();

    public static PermissionChecker getInstance()
    {
        return PermissionHolder.INSTANCE;
    }

    public final boolean hasRequiredPermissions(Context context)
    {
        boolean flag = false;
        try
        {
            // Flag 4096 is PackageManager.GET_PERMISSIONS. If the app requests no permissions the
            // array is null, the loop throws, and the catch turns that into false.
            String rep[] = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
            Iterator iterator = requiredPermissions.iterator();
            int i = 0;
            while (iterator.hasNext())
            {
                String permission = (String) iterator.next();
                for (String requested : rep)
                {
                    if (requested.equalsIgnoreCase(permission))
                    {
                        i++;
                        break;
                    }
                }
            }
            // The break means each required permission adds at most one to i, so equality means
            // all four were found, compared case-insensitively.
            return i == requiredPermissions.size();
        }
        catch (Exception exception)
        {
        }
        return flag;
    }

    public final boolean isSupportedType(String type)
    {
        return supportedTypes.contains(type);
    }

    public PermissionChecker()
    {
        requiredPermissions.add("android.permission.INTERNET");
        requiredPermissions.add("android.permission.ACCESS_NETWORK_STATE");
        requiredPermissions.add("android.permission.READ_PHONE_STATE");
        requiredPermissions.add("android.permission.ACCESS_WIFI_STATE");
        // isSupportedType accepts only "13", with an exact, case-sensitive match.
        supportedTypes.add("13");
    }

}
