/*
 * Compile-only stand-in for the phone's own framework (Android 5 with its maker's additions),
 * which supplies the real class at run time. It declares only the members that the app calls;
 * bodies are as in a platform SDK's stubs. Not shipped: see README.md.
 */
package android.app;

public class AlarmStats {
    public int getSize() { throw new RuntimeException("Stub!"); }
    public String[] getTargetArray() { throw new RuntimeException("Stub!"); }
    public int[] getTypeArray() { throw new RuntimeException("Stub!"); }
    public long[] getWhenArray() { throw new RuntimeException("Stub!"); }
    public long[] getIntervalArray() { throw new RuntimeException("Stub!"); }
    public long[] getRunningTimeArray() { throw new RuntimeException("Stub!"); }
    public int[] getWakeupNumArray() { throw new RuntimeException("Stub!"); }
}
