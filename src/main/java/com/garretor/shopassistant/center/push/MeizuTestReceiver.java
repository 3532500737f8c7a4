/*
 * Registers a push receiver that takes all its behaviour from the library's base receiver.
 */
package com.garretor.shopassistant.center.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver{

}
