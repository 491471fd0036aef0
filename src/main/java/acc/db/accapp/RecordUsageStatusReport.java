/*
 * Builds the SQL for a report of user status changes over a date range and hands it, with the
 * report options, to RecordUsageStatusPreview through an Intent. onLoadData declares the report
 * columns. startReport binds the state spinner and the card field and moves the start date.
 * refreshReport reads those widgets plus the inherited date and user edits to assemble the query.
 * Each UserStatus row is joined to any Pos, PosBonds, Bills or Bonds record with the same GUID as
 * its CardGUID. The card field accepts either a GUID or a number, and only one of the two becomes
 * a filter.
 */
package acc.db.accapp;

import acc.db.acclib.OperationSpinner;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

public class RecordUsageStatusReport extends BaseReportActivity {

    public OperationSpinner statusSpinner;
    public ArbDBEditText cardEdit;

    @Override
    public final int getLayoutId() {
        // Setting reportKey here is a side effect of asking for the layout, so the key is set
        // whenever the layout id has been fetched.
        reportKey = "record_usage_status";
        return R.layout.record_usage_status;
    }

    @Override
    public final int getTitleId() {
        return R.string.record_usage_status_title;
    }

    @Override
    public final void onLoadData() {
        // Each column name passed here and below matches an alias in the select built by
        // refreshReport, such as Number, StateName or UserName, so the two lists have to be
        // changed together.
        addItem(1.0, 2, R.string.col_number, "Number");
        addItem(1.0, 2, R.string.col_table_name, "TableID");
        addDateRow(1.0);
        addItem(1.0, 8, R.string.col_time, "Time");
        addItem(1.0, 2, R.string.col_state_name, "StateName");
        addItem(2.0, 2, R.string.col_notes, "Notes");
        addItem(1.0, 2, R.string.account_name_title, "UserName");
        addTextRow("CardGUID");
        addTextRow("UserGUID");
        addTextRow("GUID");
        addTextRow("State");
        addTextRow("PosNumber");
        addTextRow("PosName");
        addTextRow("PosBondsNumber");
        addTextRow("PosBondsName");
        addTextRow("BillNumber");
        addTextRow("BillName");
        addTextRow("BondsNumber");
        addTextRow("BondsName");
        addTextRow("PosGUID");
        addTextRow("PosBondsGUID");
        addTextRow("BillGUID");
        addTextRow("BondsGUID");
    }

    public void clickCancel(View view) {
        finish();
    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();
        // The inherited billGuid is copied into the card field only when it differs from the
        // all-zero GUID. refreshReport then reads that text as a card GUID filter.
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            cardEdit.setText(billGuid);
        }
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        // start the period at the first day of the current month
        Calendar today = Calendar.getInstance();
        dateFromEdit.setYearMonthDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        statusSpinner = (OperationSpinner) view.findViewById(R.id.StateSpinner);
        try {
            // A failure to fill the spinner is logged as Acc229 and startReport goes on, so
            // cardEdit is still bound.
            statusSpinner.loadItems(this, null, OperationLists.userStatus);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        cardEdit = (ArbDBEditText) view.findViewById(R.id.cardNumberEdit);
    }

    @Override
    public final void refreshReport(boolean newReport) {
        super.refreshReport(newReport);
        try {
            String fieldName = newReport ? AppContext.getLatinNameColumn() : AppContext.getNameColumn();
            String from = dateFromEdit.getDate();
            String to = dateToEdit.getDateEnd();
            String userGUID = usersEdit.getGUID();
            String cardText = this.cardEdit.getStr();
            boolean cardIsGuid = ArbSQLGlobal.isValueGUID(cardText);
            // the field holds either a card GUID or a card number
            int number = this.cardEdit.getInt();
            // Exactly one card filter stays active. GUID text keeps cardText and forces number to
            // 0; any other text clears cardText and keeps the value from getInt. For example, "15"
            // gives number 15 and cardText "", while a GUID gives number 0 and keeps the GUID.
            if( !cardIsGuid ) cardText = "";
            else number = 0;

            // The Case maps State 0 to 4 to translated labels and any other value to an empty
            // StateName. The inner join drops status rows with no matching Users row. The left
            // joins keep rows with no matching card, and Coalesce turns the missing number, name
            // and GUID into 0, '' and the all-zero GUID.
            String sql =
                " select  '' as Number, UserStatus.Notes as Notes, UserStatus.State, UserStatus.TableID, UserStatus.CardGUID, UserStatus.UserGUID, UserStatus.ModifiedDate as Date, UserStatus.ModifiedDate, UserStatus.ModifiedDate as Time, UserStatus.GUID " +

                " , Case State " +
                "     When " + Integer.toString(0) + " then '" + AppContext.translate(R.string.v_state_stop) + "'" +
                "     When " + Integer.toString(1) + " then '" + AppContext.translate(R.string.v_state_call) + "'" +
                "     When " + Integer.toString(2) + " then '" + AppContext.translate(R.string.v_state_waiting) + "'" +
                "     When " + Integer.toString(3) + " then '" + AppContext.translate(R.string.col_table_name) + "'" +
                "     When " + Integer.toString(4) + " then '" + AppContext.translate(R.string.v_state_done) + "'" +
                "     else '' " +
                "   end as StateName " +

                " , Users." + fieldName + " as UserName " +

                " , Coalesce(Pos.Number, 0) as PosNumber  " +
                " , Coalesce(PosPatterns.Name, '') as PosName  " +

                " , Coalesce(PosBonds.Number, 0) as PosBondsNumber  " +
                " , Coalesce(PosBondsPatterns.Name, '') as PosBondsName  " +

                " , Coalesce(Bills.Number , 0) as BillNumber  " +
                " , Coalesce(BillsPatterns.Name, '') as BillName  " +

                " , Coalesce(Bonds.Number, 0) as BondsNumber  " +
                " , Coalesce(BondsPatterns.Name, '') as BondsName  " +

                " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID  " +
                " , Coalesce(PosBonds.Guid, '00000000-0000-0000-0000-000000000000') as PosBondsGUID  " +
                " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID  " +
                " , Coalesce(Bonds.Guid, '00000000-0000-0000-0000-000000000000') as BondsGUID " +

                " from UserStatus " +
                " inner join Users on Users.Guid = UserStatus.UserGUID " +
                " left join Pos on Pos.Guid = UserStatus.CardGUID " +
                " left join PosBonds on PosBonds.Guid = UserStatus.CardGUID " +
                " left join Bills on Bills.Guid = UserStatus.CardGUID " +
                " left join Bonds on Bonds.Guid = UserStatus.CardGUID " +
                " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                " left join PosBondsPatterns on PosBondsPatterns.Guid = PosBonds.BondsPatternsGUID " +
                " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ";

            String where = " where UserStatus.ModifiedDate >= '" + from + "' ";
            where += " and UserStatus.ModifiedDate <= '" + to + "' ";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and UserStatus.UserGUID = '" + userGUID + "' ";

            // Spinner index 0 gives state -1 and adds no state filter, while index 3, for example,
            // filters on State 2. So the spinner entries after the first line up with the codes in
            // the Case above.
            int state = statusSpinner.getIndex() - 1;
            if (state != -1) {
                where += " and UserStatus.State = " + Integer.toString(state) + " ";
            }

            // A number matches if any of the four joined card tables has it, so one number can
            // return rows for different kinds of card.
            if(number != 0) {
                where += " and ((Coalesce(Pos.Number, 0) = "      + Integer.toString(number) + ")"
                       +   " or (Coalesce(PosBonds.Number, 0) = " + Integer.toString(number) + ")"
                       +   " or (Coalesce(Bonds.Number, 0) = "    + Integer.toString(number) + ")"
                       +   " or (Coalesce(Bills.Number, 0) = "    + Integer.toString(number) + ")) ";
            }

            if (!cardText.equals(""))
                where += " and ((Pos.GUID = '" + cardText + "') or (PosBonds.GUID = '" + cardText + "') or (Bonds.GUID = '" + cardText + "') or (Bills.GUID = '" + cardText + "')) ";

            sql += where;

            sql += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";

            Intent i = new Intent(this, RecordUsageStatusPreview.class);
            putReportExtras(i,sql,newReport);
        } catch (Exception err) {
            ArbGlobal.addError("Acc296",err);
        }
    }

}
