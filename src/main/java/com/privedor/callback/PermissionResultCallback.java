package com.privedor.callback;

import java.util.ArrayList;

/**
 * Receives the permissions granted out of a request that was only partly granted.
 */
public interface PermissionResultCallback {
    /**
     * grantedPermissions lists only the permissions that were granted.
     */
    void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);
}
