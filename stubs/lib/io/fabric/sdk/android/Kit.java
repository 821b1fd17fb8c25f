/* Stand-in for the Fabric SDK (a closed crash/analytics service that cannot be had here):
 * the base type of the kits handed to Fabric.with. */
package io.fabric.sdk.android;

public abstract class Kit {
}
