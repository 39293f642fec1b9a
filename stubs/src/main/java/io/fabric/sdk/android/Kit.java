// Stand-in for io.fabric.sdk.android.Kit (Fabric), the type Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
