// Stand-in for the ad manager SDK (see the README's "Stand-ins").
package com.smart.system.advertisement.config;

/**
 * Stand-in for the ad manager SDK's per-ad configuration. Nothing here reads any field of it.
 */
public class AdConfigData {
}
