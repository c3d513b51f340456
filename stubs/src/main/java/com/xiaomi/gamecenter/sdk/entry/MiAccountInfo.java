// Stand-in for the Xiaomi game SDK (see the README's "Stand-ins").
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Stand-in for the Xiaomi game SDK's account: the stand-in login signs no one in, so it holds
 * nothing.
 */
public class MiAccountInfo {
}
