/*
 * Lets the user pick the accounts for the roles named by the view ids: cash box, bank, expenses,
 * revenue, percent and others. onCreate wires the header and binds six AccountsEdit pickers. It
 * then fills each picker's list and calls loadSettings to select the stored GUIDs.
 * onSettingsLoaded works the other way, copying the check box and each picker's GUID back into the
 * shared fields and AppOptions. Both methods pair the same widget with the same field, so a change
 * to one pairing must be mirrored in the other.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingAccounts extends SettingsActivity {

    public CheckBox enabledCheck;
    /**
     * Pickers 1–4 list main accounts and pickers 5–6 list leaf accounts, as chosen in onCreate.
     */
    public AccountsEdit accBox1,accBox2,accBox3,accBox4,accBox5,accBox6;




    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_accounts);

        try {
            ImageView imgDone = (ImageView) findViewById(R.id.button_header_right);
            imgDone.setOnClickListener(new CardActionClickListener(this, 2));


            TextView txtTitle = (TextView) findViewById(R.id.text_header_title);
            txtTitle.setText(R.string.set_accounts);
            txtTitle.setOnClickListener(new MenuClickListener(6));
            txtTitle.setOnLongClickListener(new LongClickConfirmListener(this,1));

            setLayoutColorAndLang();

            enabledCheck  = (CheckBox) findViewById(R.id.check_sales_accounts);

            accBox1  = (AccountsEdit) findViewById(R.id.view_acc_main_cashbox);
            accBox2  = (AccountsEdit) findViewById(R.id.view_acc_main_bank);
            accBox3  = (AccountsEdit) findViewById(R.id.view_acc_main_expenses);
            accBox4  = (AccountsEdit) findViewById(R.id.view_acc_main_revenue);
            accBox5  = (AccountsEdit) findViewById(R.id.view_acc_main_percent);
            accBox6  = (AccountsEdit) findViewById(R.id.view_acc_main_others);

            accBox1.loadMainAccounts(this);
            accBox2.loadMainAccounts(this);
            accBox3.loadMainAccounts(this);
            accBox4.loadMainAccounts(this);
            accBox5.loadLeafAccounts(this);
            accBox6.loadLeafAccounts(this);

            // Without the discount permission the two leaf-account pickers stay visible but
            // disabled, so the user cannot change their stored GUIDs.
            if(!AppStorage.discountAllowed) {
                accBox5.setEnabled(false);
                accBox6.setEnabled(false);
            }

            // Must follow the findViewById calls above, since loadSettings dereferences every
            // widget field; any exception here is logged as Acc330 and errorSettingClose is
            // called.
            loadSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }


    @Override
    public final void onSettingsLoaded() {
        try {
            isShowBalancesQuick = enabledCheck.isChecked();
            accountBox = accBox1.getGUID();
            ArbGlobal.addMes("Set AccBox: "+accountBox);
            accountBank = accBox2.getGUID();
            accountExpenses = accBox3.getGUID();
            accountRevenue = accBox4.getGUID();
            AppOptions.accountPercent = accBox5.getGUID();
            AppOptions.accountOthers = accBox6.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }


    public final void loadSettings() {
        enabledCheck.setChecked(isShowBalancesQuick);
        ArbGlobal.addMes("GET AccBox: "+accountBox);
        accBox1.setGUID(accountBox);
        accBox2.setGUID(accountBank);
        accBox3.setGUID(accountExpenses);
        accBox4.setGUID(accountRevenue);
        accBox5.setGUID(AppOptions.accountPercent);
        accBox6.setGUID(AppOptions.accountOthers);
    }

}
