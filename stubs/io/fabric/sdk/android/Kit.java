// Stands in for Fabric's kit base class (Fabric is not served): a library that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
