package com.nortaren.mobile;

/**
 * Costanti dei permessi dichiarati in AndroidManifest.
 * */
public final class Manifest
{
    public static final class permission
    {
        /**
         * Must equal the permission name declared in AndroidManifest; changing one requires
         * changing the other.
         */
        public static final String MAPS_RECEIVE="com.nortaren.mobile.permission.MAPS_RECEIVE";
    }
}
