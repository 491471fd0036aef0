/*
 * Dispatches clicks on cells of a POS items grid according to a fixed action code. Every branch
 * except action 2 reads the row index from the view's tag. A click on an unselected row only
 * selects it, and a further click on the selected row performs the action: color, size, expiry or
 * unit choice, quantity down or up, bonus or quantity from the host's default, or toggling a mark.
 * Exceptions are logged rather than thrown in every branch except action 2.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class GridClickListener implements View.OnClickListener
{
    /**
     * Shared with the host screen. This listener reads items, the selection flags and host from
     * it, and writes selectedIndex, quantities, maxIndex and guidSlots.
     */
    public final PosItemsAdapter grid;
    /**
     * 0 color, 1 decrease, 2 edit, 3 expiry, 4 increase, 5 bonus, 6 quantity, 7 mark toggle, 8
     * size; any other value means unit choice.
     */
    public final int action;

    public GridClickListener(PosItemsAdapter grid, int action)
    {
        this.action = action;
        this.grid = grid;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action)
        {
            case 0:
            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    ArbGlobal.addMes("color_click");
                    if (grid.host != null)
                    {
                        // Each cell's tag must hold its row index as an Integer. A missing tag
                        // throws on unboxing and is logged.
                        int index = (Integer) view.getTag();

                        if (!grid.items[index].selected)
                        {
                            grid.onItemSelected(index);
                        } else
                        {
                            // On the second click, rows with an empty partGuid or the all-zero
                            // guid are ignored.
                            if (index >= 0 && !grid.items[index].partGuid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                grid.selectedIndex = index;
                                String colorGUID = AppContext.getDatabase().getValueGuid("Materials", "ColorGUID", "GUID = '" + grid.items[index].partGuid + "'");
                                // When Materials.ColorGUID for the part is the all-zero GUID, the
                                // row editor opens; any other value goes to the host, which lists
                                // color options.
                                if (colorGUID.equals("00000000-0000-0000-0000-000000000000"))
                                {
                                    grid.clickEdit(view);
                                } else
                                {
                                    grid.host.loadColorOptions(colorGUID, grid.items[index].partGuid);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc219", e);
                }

                return;


            }
            // This branch has no host check and uses the grid field directly. A click on the
            // already-selected row lowers its quantity through decreaseQty.
            case 1:
                try
                {
                    int index = (Integer) view.getTag();
                    if (!grid.items[index].selected)
                    {
                        grid.onItemSelected(index);
                    } else
                    {
                        grid.selectedIndex = index;
                        grid.decreaseQty();
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc974", e);
                }
                return;
            // Opens the row editor at once, with no selection step and no try block, so an
            // exception here reaches the caller.
            case 2:
                grid.clickEdit(view);
                return;
            case 3:

            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    ArbGlobal.addMes("expiry_click");
                    if (grid.host != null)
                    {
                        int index = (Integer) view.getTag();

                        if (!grid.items[index].selected)
                        {
                            grid.onItemSelected(index);
                        } else
                        {

                            if (index >= 0 && !grid.items[index].partGuid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                grid.selectedIndex = index;
                                // A row not yet printed opens the editor; a printed row gets the
                                // expiry options for its part.
                                if (!grid.items[index].isPrinted)
                                {
                                    grid.clickEdit(view);
                                } else
                                {
                                    grid.host.loadExpiryOptions(grid.items[index].partGuid);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc219", e);
                }
                return;
            }

            case 4:
                try
                {
                    int index = (Integer) view.getTag();
                    if (!grid.items[index].selected)
                    {
                        grid.onItemSelected(index);
                    } else
                    {
                        grid.selectedIndex = index;
                        grid.increaseQty();
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc975", e);
                }
                return;

            case 5:

            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    if (grid.host != null)
                    {
                        // With showBonus off, the click does nothing.
                        if (grid.showBonus)
                        {
                            int index = (Integer) view.getTag();
                            if (!grid.items[index].selected)
                            {
                                grid.onItemSelected(index);
                            } else
                            {
                                if (index >= 0 && !grid.items[index].guid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                                {
                                    grid.selectedIndex = index;
                                    double qty = grid.host.getDefaultQuantity();
                                    // A nonzero default quantity is applied as the bonus directly.
                                    // For example, a default of 2 sets bonusQty to 2 and
                                    // recalculates the row. Zero opens the
                                    // quantity editor instead.
                                    if (qty != 0)
                                    {
                                        grid.items[index].bonusQty = qty;
                                        grid.items[index].applyRemainder(grid.lockedRows, grid.showFieldT);
                                        grid.refresh();
                                    } else
                                    {
                                        grid.clickEdit(view);
                                    }
                                    // onSubmit runs whether the bonus was set directly or the
                                    // editor was opened.
                                    grid.onSubmit();
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc219", e);
                }
                return;
            }

            case 6:
            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    if (grid.host != null)
                    {
                        int index = (Integer) view.getTag();
                        if (!grid.items[index].selected)
                        {
                            grid.onItemSelected(index);
                        } else
                        {
                            double qty = grid.host.getDefaultQuantity();
                            // Here the guid check guards only the direct assignment, so with a
                            // zero default the editor opens for any selected row.
                            if (qty != 0)
                            {
                                if (index >= 0 && grid.items[index] != null && !grid.items[index].guid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                                {
                                    // The default replaces the row quantity rather than adding to
                                    // it: a row with qty 3 and a default of 2 ends with qty 2.
                                    grid.items[index].qty = qty;
                                    grid.items[index].applyRemainder(grid.lockedRows, grid.showFieldT);
                                    grid.refresh();
                                }
                            } else
                            {
                                grid.clickEdit(view);
                            }
                            grid.onSubmit();
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc069", e);
                }
                return;
            }

            case 7:
            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    int index = (Integer) view.getTag();
                    if (!grid.items[index].selected)
                    {
                        grid.onItemSelected(index);
                    } else
                    {

                        grid.selectedIndex = index;
                        if (index >= 0 && !grid.items[index].guid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                        {
                            String guid = grid.items[index].guid;
                            // guidSlots is a fixed array. Unmarking overwrites the slot with the
                            // zero GUID and leaves maxIndex unchanged.
                            String[] ids = grid.guidSlots;

                            try
                            {
                                // Toggle the mark of this item
                                int find = grid.findItemIndex(guid);
                                // -1 means the item is not marked, and its guid is then stored at
                                // ++maxIndex, so maxIndex is the last used slot (4 becomes 5).
                                // When the array is full the store throws; the exception is logged
                                // as Acc221 and the steps below still run.
                                if (find != -1)
                                {
                                    ids[find] = "00000000-0000-0000-0000-000000000000";
                                } else
                                {
                                    ids[++grid.maxIndex] = guid;
                                }
                            } catch (Exception e)
                            {
                                ArbGlobal.addError("Acc221", e);
                            }
                            // Reset, refresh and submit run after both marking and unmarking, even
                            // when the toggle threw.
                            grid.onReset();
                            grid.refresh();
                            grid.onSubmit();
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc217", e);
                }
                return;
            }

            case 8:
            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    ArbGlobal.addMes("size_click");
                    if (grid.host != null)
                    {
                        int index = (Integer) view.getTag();

                        if (!grid.items[index].selected)
                        {
                            grid.onItemSelected(index);
                        } else
                        {
                            if (index >= 0 && !grid.items[index].partGuid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                grid.selectedIndex = index;
                                // Works like the color branch but is driven by Materials.SizeGUID
                                // and the host's size options.
                                String sizeGUID = AppContext.getDatabase().getValueGuid("Materials", "SizeGUID", "GUID = '" + grid.items[index].partGuid + "'");
                                if (sizeGUID.equals("00000000-0000-0000-0000-000000000000"))
                                {
                                    grid.clickEdit(view);
                                } else
                                {
                                    grid.host.loadSizeOptions(sizeGUID, grid.items[index].partGuid);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc219", e);
                }

                return;
            }

            default:
            {
                PosItemsAdapter grid = this.grid;
                try
                {
                    if (grid.host != null)
                    {
                        int index = (Integer) view.getTag();

                        if (!grid.items[index].selected)
                        {
                            grid.onItemSelected(index);
                        } else
                        {

                            if (index >= 0 && !grid.items[index].guid.equals("") && !grid.items[index].guid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                grid.selectedIndex = index;
                                // When showUnitChoice returns false, the row editor opens instead;
                                // it gets 1.0 and the row index.
                                if (!grid.host.showUnitChoice(null, grid.items[index].partGuid, 1.0, index))
                                {
                                    grid.clickEdit(view);
                                }
                            }
                        }
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("Acc219", e);
                }
                return;
            }
        }
    }
}
