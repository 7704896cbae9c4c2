/*
 * Lazy holder: INSTANCE is created when this class is first loaded.
 */
package app.permission;

/**
 * 描述：权限检查单例
 */
final class PermissionHolder
{

    static final PermissionChecker INSTANCE = new PermissionChecker();


}
