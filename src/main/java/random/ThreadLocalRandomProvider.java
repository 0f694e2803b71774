package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import platform.PlatformFeatures;

public final class ThreadLocalRandomProvider extends PlatformFeatures {
    @Override
    public final Random defaultRandom() {
        // The returned instance belongs to the calling thread. Do not cache it or share it across
        // threads. Calling setSeed on it throws.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
