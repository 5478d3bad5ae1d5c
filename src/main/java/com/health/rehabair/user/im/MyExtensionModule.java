package com.health.rehabair.user.im;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The chat's input-area module, registered by RCAppContext in place of the default one.
 */
public class MyExtensionModule extends DefaultExtensionModule {
}
