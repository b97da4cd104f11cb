package ext.recovery.updater;

/**
 * Callback that receives a single string result.
 */
public interface ResultListener {
    void deliver(String str);
}
