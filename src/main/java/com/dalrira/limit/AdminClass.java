package com.dalrira.limit;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that MainActivity asks the user to enable; CheckerService locks the screen
 * through it.
 */
public class AdminClass extends DeviceAdminReceiver {
}
