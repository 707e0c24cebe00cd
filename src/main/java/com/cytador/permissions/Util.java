package com.cytador.permissions;

/**
 * Permission request settings shared with Unity's scripts.
 */
public class Util {
    public static final int APPLICATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * The Unity object that receives permission results; Unity's scripts set it, and it stays
     * empty until they do.
     */
    public static String permissionsGameObjectName = "";
}
