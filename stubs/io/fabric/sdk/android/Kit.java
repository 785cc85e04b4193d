// Stand-in for the Fabric SDK's Kit: a crash/analytics module handed to Fabric.with. Nothing is sent anywhere.
package io.fabric.sdk.android;

public abstract class Kit {
}
