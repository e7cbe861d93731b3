// Stand-in for the host (DataFixerUpper): not the real class.
package com.mojang.serialization;

/** Only named by the blocks' codec(); nothing is serialized in the stand-in. */
public abstract class MapCodec<A> {
}
