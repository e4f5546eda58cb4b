package kd.bos.permission.cache.helper;

/**
 * 权限项辅助类
 */
public class PermItemHelper {
}
