package acc.db.accapp;

/**
 * Receives a settled count from the materials balance list: the signed difference, the line, the
 * row, the chosen unit and that unit's factor.
 */
public interface InventoryEditListener {
    void setBalance(double difference, BalanceLine line, int position, int unitIndex, double unitFactor);
}
