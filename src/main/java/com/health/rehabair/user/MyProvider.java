/*
 * Empty FileProvider subclass that gives the app its own provider class name.
 */
package com.health.rehabair.user;

import android.support.v4.content.FileProvider;

public class MyProvider extends FileProvider {
}
