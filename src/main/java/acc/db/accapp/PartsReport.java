/*
 * Builds the filter screen and SQL for a POS sales report grouped by group, part or material, then
 * opens PartsPreview with the query. startReport binds the filter widgets and fills the pickers.
 * onLoadData declares the report columns. refreshReport reads the widgets, hides the columns that
 * the grouping leaves out and composes one aggregate query. The query converts each item quantity
 * by its unit factor and flips the sign for patterns with TypeMerge 1. Every column is always
 * selected, with empty placeholders when a grouping leaves it out, so the column set the preview
 * reads stays the same.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

public class PartsReport extends BaseReportActivity {
    public GroupsEdit groupsEdit;
    public PartsEdit partsEdit;
    public MaterialsEdit materialsEdit;
    public WaitersEdit waitersEdit;
    public StateBillSpinner stateBillSpinner;
    public PosPatternsEdit posPatternsEdit;

    /**
     * exportCheck allows exported bills; dateCheck adds a per-date breakdown. The three radios
     * pick detail (material), group or part level.
     */
    public CheckBox exportCheck;
    public CheckBox dateCheck;
    public RadioButton detailRadio;

    public RadioButton groupRadio;
    public RadioButton partRadio;

    @Override
    public final void refreshReport(boolean isForeignLanguage) {
        super.refreshReport(isForeignLanguage);

        try {
            boolean flagExport = exportCheck.isChecked();
            boolean flagDate = dateCheck.isChecked();
            boolean flagDetail = detailRadio.isChecked();
            boolean flagGroup = groupRadio.isChecked();
            boolean flagPart = partRadio.isChecked();
            String posPatternsGUID = posPatternsEdit.getGUID();

            // Columns are hidden before ReportPreview.prepareItems runs so the preview skips them;
            // the SQL still returns them as empty strings.
            if (!flagDate)
                findItem("Date").visible = false;

            if (!(flagGroup || flagDetail))
                findItem("GroupName").visible = false;

            if (!(flagPart || flagDetail))
                findItem("PartName").visible = false;

            if (!flagDetail) {
                findItem("Name").visible = false;
            }

            ReportPreview.prepareItems(reportItems);


            // Creator and editor names are joined and grouped only when either of their report
            // columns is checked, which saves two joins otherwise.
            boolean flagUser = isItemChecked("EditorName") || isItemChecked("UserName");
            String nameCol = AppContext.getNameColumn();
            if (isForeignLanguage)
                nameCol = AppContext.getLatinNameColumn();

            dateFrom = dateFromEdit.getDate();
            dateTo = dateToEdit.getDateEnd();

            String groupGUID = groupsEdit.getReportGUID();
            String materialGUID = materialsEdit.getGUID();
            String partGUID = partsEdit.getGUID();
            String userGUID = usersEdit.getGUID();
            // Spinner index 0 adds no state filter; any other index maps to StateBill index minus
            // one, so index 2 filters StateBill 1.
            int stateBill = stateBillSpinner.getIndex();
            String hostGUID = waitersEdit.getGUID();

            setGroupMaterialFilter(groupsEdit, materialsEdit, waitersEdit, null);

            // Each optional column becomes a literal '' when its grouping is off, so it does not
            // split the GROUP BY.
            String sql = " select ";

            if (flagGroup || flagDetail)
                sql = sql + " Groups." + nameCol + " as GroupName, ";
            else
                sql = sql + " '' as GroupName, ";

            if (flagPart || flagDetail)
                sql = sql + " Coalesce(Parts." + nameCol + ", '') as PartName, ";
            else
                sql = sql + " '' as PartName, ";

            if (flagDate)
                sql = sql + " Pos.Date, ";
            else
                sql = sql + " '' as Date, ";

            if (flagDetail)
                sql = sql + " Materials.Code, Materials." + nameCol + " as Name ";
            else
                sql = sql + " '' as Code, '' as Name ";

            // Quantity divided by the factor of the unit slot used. Unity 1 through 4 pick
            // Unit2Fact through Unit5Fact, and anything else divides by 1. For example, 24 in
            // Unity 2 with Unit3Fact 12 gives 2, and with TypeMerge 1 it adds -2.
            sql = sql + " , sum(( ";
            sql = sql + "  PosItems.Qty / ";
            sql = sql + "   Case PosItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5Fact ";
            sql = sql + "     When 3 then Materials.Unit4Fact ";
            sql = sql + "     When 2 then Materials.Unit3Fact ";
            sql = sql + "     When 1 then Materials.Unit2Fact ";
            sql = sql + "     else 1 ";
            sql = sql + "   end) * " + " " + "case PosPatterns.TypeMerge " +
                    "   when 1 then -1 " +
                    "   else 1  end) as Qty ";

            // Price stays 0 here; PartsPreview fills it as Total divided by Qty.
            sql = sql + " , 0 as Price ";
            // Same unit conversion and sign as Qty, multiplied by the line price, so 2 converted
            // units at price 5 add 10 (or -10).
            sql = sql + " , sum(( ";
            sql = sql + "  PosItems.Qty / ";
            sql = sql + "   Case PosItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5Fact ";
            sql = sql + "     When 3 then Materials.Unit4Fact ";
            sql = sql + "     When 2 then Materials.Unit3Fact ";
            sql = sql + "     When 1 then Materials.Unit2Fact ";
            sql = sql + "     else 1 ";
            sql = sql + "   end) * PosItems.Price * " + " " + "case PosPatterns.TypeMerge " +
                    "   when 1 then -1 " +
                    "   else 1  end) as Total ";

            // Unit label matching the slot used for the factor above; it is also in GROUP BY so
            // different units never merge.
            sql = sql + " , Case PosItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5 ";
            sql = sql + "     When 3 then Materials.Unit4 ";
            sql = sql + "     When 2 then Materials.Unit3 ";
            sql = sql + "     When 1 then Materials.Unit2 ";
            sql = sql + "     else Materials.Unity ";
            sql = sql + "   end as Unity ";


            if (flagUser) {
                sql = sql + " , Coalesce(Editor." + nameCol + ", '') as EditorName ";
                sql = sql + " , Coalesce(Users." + nameCol + ", '') as UserName ";
            } else {
                sql = sql + " , '' as EditorName ";
                sql = sql + " , '' as UserName ";
            }

            // Without detail the material GUID is a fixed constant, leaving one row per
            // group/part/unit instead of per material.
            if (flagDetail)
                sql = sql + " , Materials.GUID as MaterialGUID ";
            else
                sql = sql + " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";

            sql = sql + " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

            // The inner joins drop items whose bill, pattern, material or group row is missing.
            // Parts is left-joined, hence the Coalesce on PartName.
            sql = sql + " from PosItems ";
            sql = sql + " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
            sql = sql + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";

            sql = sql + " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
            sql = sql + " inner join Groups on Groups.Guid = Materials.GroupGUID ";
            sql = sql + " left join Parts on Parts.Guid = Materials.PartGUID ";

            sql = sql + " left join Hosts on Hosts.Guid = Pos.HostGUID ";
            if (flagUser) {
                sql = sql + " left join Users on Users.Guid = Pos.UserGUID ";
                sql = sql + " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
            }

            // Bounds come from getDate and getDateEnd on the two date editors, both inclusive.
            sql = sql + " where Pos.Date >= " + "'" + dateFrom + "'";
            sql = sql + " and Pos.Date <= " + "'" + dateTo + "'";

            // Each picker adds its clause only when its GUID differs from the zero GUID constant.
            // The group picker expands through AppState.getGroupGuids into an IN list.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and (Materials.GroupGUID in (" + AppState.getGroupGuids(groupGUID) + ")) ";

            if (!partGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Materials.PartGUID = " + "'" + partGUID + "' ";

            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and PosItems.MaterialGUID = " + "'" + materialGUID + "'";

            // A user matches bills they created or last edited.
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and (Pos.UserGUID = " + "'" + userGUID + "' or Pos.EditorGUID = " + "'" + userGUID + "')";

            if (!hostGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Pos.HostGUID = " + "'" + hostGUID + "' ";

            if (!posPatternsGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql = sql + " and Pos.PosPatternsGUID = " + "'" + posPatternsGUID + "' ";

            sql = sql + posPatternsEdit.posPatternFilter("Pos");

            if (stateBill > 0)
                sql = sql + " and Pos.StateBill = " + Integer.toString(stateBill - 1);

            // Exported bills are excluded unless the export box is ticked; bills in the recycle
            // bin are always excluded.
            if (!flagExport)
                sql = sql + " and Pos.IsExport = 0 ";

            sql = sql + " and (Pos.IsRecycleBin = 0) ";

            // With appType 2 the report is always limited to the logged-in user's bills, on top of
            // any user picker choice.
            if (AppStorage.appType == 2)
                sql = sql + " and (Pos.UserGUID = " + "'" + AppContext.currentUserGuid + "' or Pos.EditorGUID = " + "'" + AppContext.currentUserGuid + "') ";

            String groupFilter = getGroupFilter();
            if (!groupFilter.equals(""))
                sql = sql + " and Materials.GroupGUID in (" + groupFilter + ")";

            // GROUP BY lists each real column the SELECT returns for the chosen options, so the
            // flags here mirror those used above.
            sql = sql + " group by PosItems.Unity ";
            sql = sql + " , Case PosItems.Unity ";
            sql = sql + "     When 4 then Materials.Unit5 ";
            sql = sql + "     When 3 then Materials.Unit4 ";
            sql = sql + "     When 2 then Materials.Unit3 ";
            sql = sql + "     When 1 then Materials.Unit2 ";
            sql = sql + "     else Materials.Unity ";
            sql = sql + "   end  ";

            if (flagGroup || flagDetail)
                sql = sql + " , Groups." + nameCol;

            if (flagPart || flagDetail)
                sql = sql + " , Parts." + nameCol;

            if (flagDetail)
                sql = sql + " , Materials.Code, Materials." + nameCol + ", Materials.GUID ";

            if (flagUser) {
                sql = sql + " , Users." + nameCol;
                sql = sql + " , Editor." + nameCol;
            }

            if (flagDate)
                sql = sql + ", Pos.Date ";

            // Sort follows the finest selected level. With none of detail, group or part checked,
            // no ORDER BY is added.
            if (flagDetail)
                sql = sql + " order by Materials." + nameCol;
            else if (flagGroup)
                sql = sql + " order by Groups." + nameCol;
            else if (flagPart)
                sql = sql + " order by Parts." + nameCol;

            reportType = getLocalized(R.string.th_parts_report);

            Intent intent = new Intent(PartsReport.this,
                    PartsPreview.class);

            // The finished SQL and the language flag travel to PartsPreview through the intent
            // extras.
            putReportExtras(intent, sql, isForeignLanguage);

        } catch (Exception e) {
            ArbGlobal.addError("Acc288", e);
        }
    }

    /**
     * Also sets reportKey as a side effect, so it must run before anything reads that key.
     */
    @Override
    public final int getLayoutId() {
        reportKey = "bills_report";
        return R.layout.groups_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.th_report_parts;
    }

    /**
     * Column order here matches the query's SELECT order, from GroupName through PosGUID, which
     * PartsPreview addresses by index.
     */
    @Override
    public final void onLoadData() {
        addItem(1.5, 2, R.string.th_groups, "GroupName");
        // Outside single-session mode PartName is added with addTextRow instead of as a labelled
        // column, and startReport hides the part filter row.
        if (AppOptions.isSingleSession())
            addItem(1.5, 2, R.string.th_parts, "PartName");
        else
            addTextRow("PartName");
        addDateRow(2);
        addTextRow("Code");
        addItem(1, 2, R.string.th_name, "Name");
        addOptionalRow(R.string.th_qty, "Qty");
        addRowAndGet(R.string.th_value, "Price");
        addRowAndGet(R.string.th_total, "Total");

        // The Unity column is a labelled but hidden item only when getShowUnityCount is 2 or more.
        if (AppOptions.getShowUnityCount() < 2) {
            addTextRow("Unity");
        } else
            addItem(1, 2, R.string.th_units, "Unity").visible = false;

        // Both name columns start hidden; checking either one makes refreshReport add the user
        // joins.
        addItem(1, 2, R.string.th_editors, "EditorName").visible = false;
        addItem(1, 2, R.string.th_users, "UserName").visible = false;
        addTextRow("MaterialGUID");
        addTextRow("PosGUID");
    }

    @Override
    public void startReport(View rootView) {
        super.startReport(rootView);

        waitersEdit = rootView.findViewById(R.id.waitersEdit);
        waitersEdit.setupDefaults(this);

        groupsEdit = rootView.findViewById(R.id.groupsEdit);
        groupsEdit.loadGroups(this, false);

        materialsEdit = rootView.findViewById(R.id.materialsEdit);
        materialsEdit.loadMaterials(this, false);

        partsEdit = rootView.findViewById(R.id.partsEdit);
        partsEdit.loadParts(this);

        stateBillSpinner = rootView.findViewById(R.id.stateBillSpinner);
        stateBillSpinner.loadStateBills(this, true);

        posPatternsEdit = rootView.findViewById(R.id.posPatternEdit);
        posPatternsEdit.loadPosPatterns(this);
        // Applied right after loading so the first query already carries posPatternFilter.
        posPatternsEdit.applyPosPatternFilter();

        exportCheck = rootView.findViewById(R.id.ExportPos);

        dateCheck = rootView.findViewById(R.id.PrintDate);
        detailRadio = rootView.findViewById(R.id.DetailRadio);
        groupRadio = rootView.findViewById(R.id.GroupRadio);
        partRadio = rootView.findViewById(R.id.PartRadio);

        // Only groups with IsView = 1 are listed, sorted by Ord then name.
        String sql = " select GUID, " + AppContext.getNameColumn() + " as Name from Groups " +
                " where IsView = 1 " +
                " order by Ord, " + AppContext.getNameColumn();

        loadItems(AppContext.getDatabase(), sql, "", "",
                "", false, R.id.editText_Groups, R.string.th_group);

        if (!AppOptions.isSingleSession())
            rootView.findViewById(R.id.linearLayout_Part).setVisibility(View.GONE);

    }
}
