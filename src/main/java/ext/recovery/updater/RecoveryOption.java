/*
 * Holds one recovery option's display label and its checked state, stored as a boxed Boolean that
 * setChecked replaces.
 */
package ext.recovery.updater;

public final class RecoveryOption {
    public Boolean checked;
    public CharSequence label;

    public RecoveryOption(String label, boolean checked) {
        this.label = label;
        this.checked = Boolean.valueOf(checked);
    }

    public final void setChecked(boolean check) {
        this.checked = Boolean.valueOf(check);
    }
}
