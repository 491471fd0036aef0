/*
 * Relays list callbacks to the CardAccounts screen. A selected row is shown through showRowData. A
 * refresh reads the type spinner's number, applies it with changeType, then reloads items for that
 * type.
 */
package acc.db.accapp;

public final class CardAccountsCallback implements ItemSelectListener, Refreshable {
    public final CardAccounts owner;

    public CardAccountsCallback(CardAccounts owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AccountRow row, String searchBy) {
        CardAccounts self = this.owner;
        int selectedType = CardAccounts.DEFAULT_TYPE;
        self.showRowData(row);
    }

    @Override
    public void refresh() {
        CardAccounts self = this.owner;
        int selectedType = self.typeSpinner.getNumber();
        self.changeType(selectedType);
        self.reloadItems(selectedType);
    }
}
