/*
 * Holds one installed app for the selection list: its label, icon and package info, plus whether
 * the user has checked it.
 */
package com.dalrira.limit;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppView {
    public String name;
    public boolean enabled;
    public Drawable icon;
    public ApplicationInfo info;

    public AppView(String name, boolean enabled, Drawable icon, ApplicationInfo info) {
        this.name = name;
        this.enabled = enabled;
        this.icon = icon;
        this.info = info;
    }
}
