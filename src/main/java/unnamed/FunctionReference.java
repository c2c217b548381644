/*
 * Extends Kotlin's Lambda with the owner class, name, signature string and flags of a referenced
 * function. The arity goes to Lambda, and the rest stays in public final fields.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;

/** A function object that names the function it refers to. */
public abstract class FunctionReference extends Lambda<Object> {
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public FunctionReference(final int arity, final Class owner, final String name, final String signature, final int flags) {
        super(arity);
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
