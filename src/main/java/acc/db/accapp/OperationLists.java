package acc.db.accapp;

/**
 * String-id lists of operation spinners. userStatus: "all", then the UserStatus states 0-4 in the
 * order of RecordUsageStatusReport's StateName case (the spinner index minus one is the state).
 */
public abstract class OperationLists {
    public static final int[] userStatus = { R.string.allOfThem, R.string.v_state_stop, R.string.v_state_call,
            R.string.v_state_waiting, R.string.col_table_name, R.string.v_state_done };
}
