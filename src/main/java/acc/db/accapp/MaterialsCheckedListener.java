/*
 * Forwards a checkbox change on a CardMaterials screen to applyDefaultUnit, passing the mode as
 * the unit slot. Modes 0 to 3 map to themselves, and any other mode, negative included, maps to 4.
 * The checked state itself is not passed on.
 */
package acc.db.accapp;

public final class MaterialsCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final CardMaterials materials;

    public MaterialsCheckedListener(CardMaterials materials, int mode) {
        this.mode = mode;
        this.materials = materials;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0:
                CardMaterials.applyDefaultUnit(materials, 0);
                break;
            case 1:
                CardMaterials.applyDefaultUnit(materials, 1);
                break;
            case 2:
                CardMaterials.applyDefaultUnit(materials, 2);
                break;
            case 3:
                CardMaterials.applyDefaultUnit(materials, 3);
                break;
            default:
                CardMaterials.applyDefaultUnit(materials, 4);
                break;
        }
    }
}
