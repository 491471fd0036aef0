package arb.mhm.arbstandard;

/**
 * Constants of the library: sleepThread is the number of loop passes that stand for one
 * millisecond when ArbGlobal.sleepThread is called on the main thread, where it may not sleep;
 * isMesSleepThread logs those calls.
 */
public class ArbConst {
    public static int sleepThread = 100;
    public static boolean isMesSleepThread = false;
}
