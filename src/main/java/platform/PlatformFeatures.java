package platform;

import java.util.Random;

import kotlin.random.AbstractPlatformRandom;

/** A kotlin.random.Random backed by the java.util.Random that {@link #defaultRandom()} returns. */
public abstract class PlatformFeatures extends AbstractPlatformRandom {
    public abstract Random defaultRandom();

    @Override
    public Random getImpl() {
        return defaultRandom();
    }
}
