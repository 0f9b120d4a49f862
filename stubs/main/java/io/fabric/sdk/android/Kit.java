// Stand-in for Fabric's Kit (io.fabric.sdk.android): a part Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
