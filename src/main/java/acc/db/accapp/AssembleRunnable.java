/*
 * Runnable that, for any kind, resets the form of the given AssembleOperation when run.
 */
package acc.db.accapp;

public final class AssembleRunnable implements Runnable {
    public final AssembleOperation operation;
    public final int kind;

    public AssembleRunnable(AssembleOperation operation, int kind) {
        this.kind = kind;
        this.operation = operation;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                operation.resetForm();
                return;
        }
    }
}
