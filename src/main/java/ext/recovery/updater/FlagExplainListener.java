package ext.recovery.updater;

/**
 * Callback that explains a version flag: "ref", "test", "beta", "rc" or "final".
 */
public interface FlagExplainListener {
    void explainFlag(String flag);
}
