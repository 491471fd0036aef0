/*
 * Builds and hands off the SQL for a report of materials sold through point-of-sale bills.
 * onLoadData registers the report columns under keys that match the SQL column aliases, and
 * startReport binds the filter widgets and checkboxes that refreshReport reads later.
 * refreshReport turns the filters into either an EXECUTE call to proMaterialsReport, when
 * pricesEnabled is set, or an inline grouped SELECT, and passes the result to a
 * MaterialsPosPreview intent through putReportExtras. Because the filter fields are assigned only
 * in startReport, a refresh before it throws a NullPointerException, which refreshReport's catch
 * logs.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsPosReport extends BaseReportActivity {

    public MaterialsEdit materialFilter;
    public GroupsEdit groupFilter;
    public PartsEdit partFilter ;
    public UsersEdit userFilter;
    public StateBillSpinner stateBillSpinner;

    public TimeEdit startTime, endTime;
    public CustomersEdit customerFilter;
    public TablesEdit tableFilter;
    public WaitersEdit waiterFilter;

    public CheckBox posDetailsCheck, includeExportedCheck, negativeQtyCheck, dateOnlyCheck;

    @Override
    public final int getTitleId() {
        return R.string.menu_item_materials_pos_report;
    }

    @Override
    public final int getLayoutId() {
        // reportKey is set as a side effect, so it is assigned whenever the layout id is
        // requested.
        reportKey = "materials_report";
        return R.layout.activity_materials_pos_report;
    }

    public static final int ZERO =0;

    /**
     * Column keys such as Number, Date, Qty, VATRate, Unity and EditorName are the aliases
     * produced by the inline SQL, and refreshReport looks them up again by key with findItem and
     * isItemChecked, so renaming a key means changing the SQL and those lookups together.
     */
    @Override
    public final void onLoadData() {

        int fullwidth = 1;
        int reducewidth =2;

        addItem(fullwidth,reducewidth,R.string.str_number_total,"Number");
        addItem(fullwidth,reducewidth,R.string.title_pos_day,"NumberDay");
        addDateRow(2);
        addItem(2.0,reducewidth,R.string.title_def_customer,"CustomerName");

        // Table and host columns become plain text rows unless the session is single and appType
        // is neither 6 nor 2. startReport hides the matching filter layouts under similar
        // conditions.
        if (AppOptions.isSingleSession()== false || AppStorage.appType ==6 || AppStorage.appType==2 )
        {
            addTextRow("TableName");
            addTextRow("HostName");
        }
        else
        {
            addItem(1.0,reducewidth,R.string.title_def_table,"TableName");
            addItem(1.0,reducewidth,R.string.title_def_host,"HostName");
        }


        // The material code column is created but starts hidden, as do the disc, extra, VAT and
        // user columns in the branch below.
        addItem(1.5,reducewidth,R.string.title_material_code,"MaterialCode").visible=false;
        addItem(2.0*fullwidth,reducewidth,R.string.title_material_name,"MaterialName");
        addOptionalRow(R.string.title_quantity,"Qty");
        addRowAndGet(R.string.title_price,"Price");
        // When appType is 6, Disc, Extra, Unity and the user names become text rows, and Total is
        // added with addRow instead of addRowAndGet.
        if (AppStorage.appType ==6) {
            addTextRow("Disc");
            addTextRow("Extra");
            addRow(R.string.title_total,"Total");
            addItem(1.0,5,R.string.title_vat,"VAT").visible=false;
            addItem(1.0,5,R.string.title_vat_percent,"VATRate").visible=false;
            addTextRow("Unity");
            addTextRow("EditorName");
            addTextRow("UserName");
        }
        else {
            addRowAndGet(R.string.title_disc,"Disc").visible=false;
            addRowAndGet(R.string.title_extra,"Extra").visible=false;
            addRowAndGet(R.string.title_total,"Total");
            addRowAndGet(R.string.title_vat,"VAT").visible=false;
            addRowAndGet(R.string.title_vat_percent,"VATRate").visible=false;
            // Unity becomes a text row when getShowUnityCount is below 2; otherwise it is a titled
            // column that starts hidden.
            if (AppOptions.getShowUnityCount()<2) {
                addTextRow("Unity");
            }
            else
            {
                addItem(1.0,reducewidth,R.string.title_Unity,"Unity").visible=false;
            }
            addItem(1.0,reducewidth,R.string.str_editor,"EditorName").visible=false;
            addItem(1.0,reducewidth,R.string.title_user,"UserName").visible=false;
        }

        // These keys receive values the SQL returns but that have no titled column: the material
        // GUID, the bill GUID and the unit factor used as the quantity divisor.
        addTextRow("MaterialGUID");
        addTextRow("PosGUID");
        addTextRow("Fact");

    }

    @Override
    public void startReport(View V) {
        // The base class runs first, then each filter widget is located in V and bound to this
        // activity so refreshReport can read its selection.
        super.startReport(V);

        startTime = V.findViewById(R.id.startTime);
        startTime.bindSource(this);
        // The default times of 00:00 and 23:59 are combined with the date edits in refreshReport
        // through getStartDateTime and getEndDateTime.
        startTime.setHourMinute(0, 0);

        endTime = V.findViewById(R.id.endTime);
        endTime.bindSource(this);
        endTime.setHourMinute(23, 59);

        tableFilter = V.findViewById(R.id.tableFilter);
        tableFilter.setupTables(this);

        customerFilter = V.findViewById(R.id.customerFilter);
        customerFilter.loadCustomers(this);
        customerFilter.addPosAccountFilter("00000000-0000-0000-0000-000000000000", false);


        waiterFilter = V.findViewById(R.id.waiterFilter);
        waiterFilter.setupDefaults(this);

        groupFilter =V.findViewById(R.id.groupFilter);
        groupFilter.loadGroups(this,false);

        materialFilter =V.findViewById(R.id.materialFilter);
        materialFilter.loadMaterials(this,false);

        partFilter = V.findViewById(R.id.partFilter);
        partFilter.loadParts(this);

        userFilter = V.findViewById(R.id.userFilter);
        userFilter.setupUsers(this);

        stateBillSpinner=V.findViewById(R.id.stateBillSpinner);
        stateBillSpinner.loadStateBills(this,true);


        includeExportedCheck =V.findViewById(R.id.includeExportedCheck);
        dateOnlyCheck =V.findViewById(R.id.dateOnlyCheck);
        negativeQtyCheck=V.findViewById(R.id.negativeQtyCheck);
        posDetailsCheck=V.findViewById(R.id.posDetailsCheck);
        // posDetailsCheck gets a ClickActionListener with action code 24. The same check later
        // decides both the SQL shape and which columns stay visible.
        posDetailsCheck.setOnClickListener(new ClickActionListener(this,24));

        // The table and host filters are hidden on multi-session setups, matching the text-row
        // choice in onLoadData.
        if (AppOptions.isSingleSession()  == false )
        {
            ReportHelpers.setViewVisibilities(V,R.id.tabletable,View.GONE,R.id.hostlayout,View.GONE);
        }

        // The appType checks are independent. Type 2 hides the host and table layouts plus several
        // others, and type 6 hides the filter and option layouts altogether.
        if (AppStorage.appType ==2)
        {
            ReportHelpers.setViewVisibilities(V,R.id.hostlayout,View.GONE,R.id.tabletable,View.GONE);
            ReportHelpers.setViewVisibilities(V,R.id.aa12,View.GONE,R.id.a2b,View.GONE);
            V.findViewById(R.id.layout_56).setVisibility(View.GONE);
        }

        if (AppStorage.appType ==6  )
        {
            ReportHelpers.setViewVisibilities(V,R.id.layoutFilters,View.GONE,R.id.layout_56,View.GONE);
            ReportHelpers.setViewVisibilities(V,R.id.a2,View.GONE,R.id.layoutOptions,View.GONE);
            ReportHelpers.setViewVisibilities(V,R.id.hostlayout,View.GONE,R.id.aa12,View.GONE);
            ReportHelpers.setViewVisibilities(V,R.id.aa7,View.GONE,R.id.aa3,View.GONE);
        }

        // Patterns must be loaded here, because refreshReport later reads the checked
        // pattern GUIDs.
        loadPatterns("",false,false,true,false,false);

    }

    @Override
    public final void setEndHistory() {
        super.setEndHistory();

        // A non-zero mainGuid preselects that material in the filter. This relies on startReport
        // having already assigned materialFilter.
        if (!mainGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.materialFilter.setGUID(mainGuid);
        }
    }

    @Override
    public final void refreshReport(boolean local) {

        // strFalse is computed once and fills the fixed false arguments of the stored-procedure
        // call.
        String strFalse = SqlQuoting.boolToFlag(false);
        super.refreshReport(local);

        try {
            // Nothing is built or sent when isEmptyGuid reports true for the all-zero GUID.
            if (isEmptyGuid("00000000-0000-0000-0000-000000000000")) return;

            boolean includeExported = includeExportedCheck.isChecked();
            // The date-only check is read into skipZeros. In the inline SQL it keeps Pos.Date as a
            // column and a grouping key when bill details are off.
            boolean skipZeros = dateOnlyCheck.isChecked();
            boolean posDetails = posDetailsCheck.isChecked();
            boolean negativeQty = negativeQtyCheck.isChecked();

            boolean userInfo =isItemChecked( "EditorName") || isItemChecked("UserName");

            // Without bill details every per-bill column is hidden before the rows are copied to
            // ReportPreview, so the preview gets the reduced column set.
            if(posDetails == false)
            {
                findItem("Number").visible=false;
                findItem("NumberDay").visible=false;
                findItem("Date").visible=false;
                findItem("CustomerName").visible=false;
                findItem("TableName").visible=false;
                findItem("HostName").visible=false;


                ReportPreview.copyRowsFromList(reportItems);
            }

            boolean vatRate = isItemChecked("VATRate");

            // The name column is the language-specific one, or the Latin one when local is true.
            // It is spliced into the SELECT, GROUP BY and ORDER BY, so all three change together.
            String appLanguage = AppContext.getNameColumn();
            if (local == true)
                appLanguage = AppContext.getLatinNameColumn();

            dateFrom  = startTime.getStartDateTime(dateFromEdit.getDate());
            dateTo    = endTime.getEndDateTime(dateToEdit.getDateEnd());
            String guidTable = tableFilter.getGUID();
            String guidCustomer = customerFilter.getGUID();
            String guidGroup =groupFilter.getReportGUID();
            String guidMaterial = materialFilter.getGUID();
            String guidPart=partFilter.getGUID();

            String guidEditor= userFilter.getGUID();
            // guidUser comes from usersEdit and guidEditor from userFilter. In the inline SQL the
            // first matches either Pos.UserGUID or Pos.EditorGUID, while the second matches
            // Pos.EditorGUID only.
            String guidUser =  usersEdit.getGUID();
            int BillStatus = stateBillSpinner.getIndex();
            String guidWaiter = waiterFilter.getGUID();

            setGroupMaterialFilter(groupFilter,materialFilter,waiterFilter,tableFilter);

            // For appType 2 the editor filter is forced to the current user, whatever userFilter
            // holds.
            if (AppStorage.appType==2)
            {
                guidEditor=AppContext.currentUserGuid;
            }
            setAccountFilter(customerFilter,null,null,null);



            String sqlString ;

            // report built by the server's stored procedure
            if (pricesEnabled)
            {
                // The procedure parameters are positional, so each appended value must keep its
                // place in this sequence. Inserting or reordering one shifts every later argument.
                sqlString = "EXECUTE proMaterialsReport ";

                sqlString += "'"+ dateFrom +"', '" + dateTo + "' ";
                sqlString += ", " + SqlQuoting.boolToFlag(includeExportedCheck.isChecked());
                sqlString += ", " + SqlQuoting.boolToFlag(posDetailsCheck.isChecked());
                sqlString += ", " + SqlQuoting.boolToFlag(dateOnlyCheck.isChecked());
                sqlString += ", " + strFalse ;
                sqlString += ", " +SqlQuoting.boolToFlag( negativeQtyCheck.isChecked());
                sqlString += ", " +SqlQuoting.boolToFlag( isItemChecked("Unity"));
                sqlString += ", " +SqlQuoting.boolToFlag( userInfo);
                sqlString += ", " + strFalse;
                sqlString += ", " + SqlQuoting.intToString (-1) ;
                sqlString += ", " +SqlQuoting.quotedGuid( guidCustomer);
                sqlString += ", " +SqlQuoting.quotedGuid( guidTable);

                sqlString += ", " +SqlQuoting.quotedGuid( guidGroup);
                sqlString += ", " +SqlQuoting.quotedGuid( guidMaterial);
                sqlString += ", " +SqlQuoting.quotedGuid( waiterFilter.getGUID());
                sqlString += ", " +SqlQuoting.quotedGuid( guidUser);
                sqlString += ", " +SqlQuoting.quotedGuid( guidEditor);
                sqlString += ", " +SqlQuoting.quotedGuid( "00000000-0000-0000-0000-000000000000");
                // The spinner index is shifted down by one, so index 0 is passed as -1 and index 3
                // as 2. The inline branch applies the same shift.
                sqlString += ", " +SqlQuoting.quoteIntOrNull( BillStatus - 1 ) ;
                sqlString += ", " + strFalse;
                // Four localized titles are passed as Unicode text for the procedure to use as
                // labels.
                sqlString += ", " + SqlQuoting.quoteUnicodeText ( getLang(R.string.title_spend));
                sqlString += ", " + SqlQuoting.quoteUnicodeText ( getLang(R.string.title_incoming));
                sqlString += ", " + SqlQuoting.quoteUnicodeText ( getLang(R.string.title_transfer));
                sqlString += ", " + SqlQuoting.quoteUnicodeText ( getLang(R.string.title_export_former));
                sqlString += ", " + SqlQuoting.boolToFlag( local);
                // This flag is true when getCheckedGuids returns any text other than the empty
                // string.
                sqlString += ", " + SqlQuoting.boolToFlag( !getCheckedGuids().equals(""));

                sqlString += ", " + SqlQuoting.boolToFlag( true);
                sqlString += ", " + SqlQuoting.quoteGuidOrDefault ( this.getSelectedGuid() );
                sqlString += ", " + SqlQuoting.intToString (0) ;
                sqlString += ", " + SqlQuoting.intToString (0) ;
            }
            else
            {
                // The inline query is grown in stages from sql01 to sql06. Each stage copies the
                // previous string and appends the select list, aggregates, joins, WHERE, GROUP BY
                // and ORDER BY in that order.
                String sql01 = " select ";

                if (posDetails == true)
                {
                    sql01 += " Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers."+appLanguage+", '') as CustomerName, Coalesce(Tables."+appLanguage+", '') as TableName, Coalesce(Hosts."+appLanguage+", '') as HostName, ";
                }
                else
                {
                    // With bill details off, date-only grouping keeps Pos.Date so each material
                    // gets one row per date. Without it, Date is blank and all dates fold into one
                    // row per material and unit.
                    if ( skipZeros)
                    {
                        sql01 += " '' as Number, '' as NumberDay, Pos.Date, '' as CustomerName, '' as TableName, '' as HostName, ";
                    }
                    else
                    {
                        sql01 += " '' as Number, '' as NumberDay, '' as Date, '' as CustomerName, '' as TableName, '' as HostName, ";
                    }
                }
                sql01 +=" Materials.Code as MaterialCode, Materials."+appLanguage+" as MaterialName ";

                String sql02 = sql01;
                sql02 +=" , sum(( ";

                // The quantity is divided by the factor of the unit the line was sold in, and
                // negated when the pattern's TypeMerge is 1. For example, Qty 24 with Unity 2 and
                // Unit3Fact 12 gives 2, or -2 for a TypeMerge of 1.
                sql02 += "  PosItems.Qty / ";
                sql02 += "   Case PosItems.Unity ";
                sql02 += "     When 4 then Materials.Unit5Fact ";
                sql02 += "     When 3 then Materials.Unit4Fact ";
                sql02 += "     When 2 then Materials.Unit3Fact ";
                sql02 += "     When 1 then Materials.Unit2Fact ";
                sql02 += "     else 1 ";
                sql02 += "   end) *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Qty ";

                // Price is a constant 0 here. The money value comes from Total, the converted
                // quantity times PosItems.Price with the same TypeMerge sign.
                sql02 +=" , 0 as Price ";
                sql02 +=" ,sum(PosItems.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
                sql02 +=" ,sum(PosItems.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra ";

                sql02 +=" , sum( ";
                sql02 += "  (PosItems.Qty / ";
                sql02 += "   Case PosItems.Unity ";
                sql02 += "     When 4 then Materials.Unit5Fact ";
                sql02 += "     When 3 then Materials.Unit4Fact ";
                sql02 += "     When 2 then Materials.Unit3Fact ";
                sql02 += "     When 1 then Materials.Unit2Fact ";
                sql02 += "     else 1 ";
                sql02 += "   end) * PosItems.Price *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total ";

                String sql03=sql02;

                sql03 +=" ,sum(PosItems.VAT) as VAT ";


                // VATCelsius is selected unaggregated, so when VATRate is checked it must also
                // appear in the GROUP BY below, which splits a material's rows by rate.
                if (vatRate == true) {
                    sql03 +=" , PosItems.VATCelsius as VATRate ";
                }
                else
                {
                    sql03 +=" , 0 as VATRate ";
                }
                // The unit name uses the same Unity-to-column mapping as the divisor, and both
                // expressions are repeated verbatim in the GROUP BY.
                sql03 +=" , Case PosItems.Unity ";
                sql03 +="     When 4 then Materials.Unit5 ";
                sql03 +="     When 3 then Materials.Unit4 ";
                sql03 +="     When 2 then Materials.Unit3 ";
                sql03 +="     When 1 then Materials.Unit2 ";
                sql03 +="     else Materials.Unity ";
                sql03 +="   end as Unity ";



                // The user names are selected, and Users is joined twice, once under the alias
                // Editor, only when one of the two user columns is checked. Otherwise blank
                // strings keep the column layout.
                if (userInfo == true)
                {
                    sql03 +=" , Coalesce(Editor."+ appLanguage + ", '') as EditorName ";
                    sql03 +=" , Coalesce(Users."+ appLanguage + ", '') as UserName ";
                }
                else
                {
                    sql03 +=" , '' as EditorName ";
                    sql03 +=" , '' as UserName ";
                }


                sql03 +=" , Materials.GUID as MaterialGUID ";

                // Only with bill details is the real bill GUID selected and grouped. Otherwise a
                // constant literal fills the column without splitting rows by bill.
                if (posDetails == true)
                {
                    sql03 +=" , Pos.GUID as PosGUID ";
                }
                else
                {
                    sql03 +=" , '00000000-0000-0000-0000-000000000000' as PosGUID ";
                }
                sql03 +=",Case PosItems.Unity   When 4 then Materials.Unit5Fact         When 3 then Materials.Unit4Fact         When 2 then Materials.Unit3Fact         When 1 then Materials.Unit2Fact         else 1      end as Fact ";
                sql03 +=" from PosItems ";


                sql03 +=" inner join Pos on Pos.Guid = PosItems.ParentGUID " +
                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                        " inner join Materials on Materials.Guid = PosItems.MaterialGUID " +
                        " left join Customers on Customers.Guid = Pos.CustomerGUID " +
                        " left join Tables on Tables.Guid = Pos.TableGUID " +
                        " left join Hosts on Hosts.Guid = Pos.HostGUID ";

                if(userInfo)
                {
                    sql03 += " left join Users on Users.Guid = Pos.UserGUID " ;
                    sql03 += " left join Users as Editor on Editor.Guid = Pos.EditorGUID " ;
                }

                String sql04 = sql03 ;

                // The bounds are inclusive on both ends and come from the date edits merged with
                // the time pickers.
                sql04 +=" where Pos.DateTime >= '"+ dateFrom + "'";
                sql04 +=" and Pos.DateTime <= '"+ dateTo + "'";


                // Each GUID filter adds its condition only when its value differs from the
                // all-zero GUID.
                if (guidTable.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and Pos.TableGUID = '"+ guidTable + "'";
                }

                if (guidCustomer.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and Pos.CustomerGUID = '"+ guidCustomer + "'";
                }

                if (guidGroup.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    // The group condition uses the IN list returned by AppState.getGroupGuids for
                    // the selected group.
                    sql04 +=" and (Materials.GroupGUID in ("+ AppState.getGroupGuids(guidGroup)  +")) ";
                }

                if (guidPart.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and Materials.PartGUID = '"+ guidPart + "' ";
                }

                if (guidMaterial.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and PosItems.MaterialGUID = '"+ guidMaterial + "'";
                }

                if (guidUser.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and (Pos.UserGUID = '"+ guidUser + "' or Pos.EditorGUID = '"+ guidUser + "')";
                }

                if(guidWaiter.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and Pos.HostGUID = '"+ guidWaiter + "' ";
                }

                // Spinner index 0 adds no state condition. Index n adds Pos.StateBill = n-1.
                if(BillStatus > 0)
                {
                    sql04 +=" and Pos.StateBill = "+ Integer.toString(BillStatus-1);
                }

                if (includeExported == false)
                {
                    sql04 +=" and Pos.IsExport = 0 ";
                }

                // The negative-quantity check keeps only lines whose raw PosItems.Qty is below
                // zero.
                if (negativeQty == true)
                {
                    sql04 +=" and (PosItems.Qty < 0) ";
                }

                // Bills with IsRecycleBin set are always excluded.
                sql04 +=" and (Pos.IsRecycleBin = 0) ";

                String posTypePattern = getPosPatternFilter() ;
                // A non-empty pattern list restricts the bills to those pattern GUIDs.
                if(posTypePattern.equals("") == false)
                {
                    sql04 +=" and Pos.PosPatternsGUID in (" +posTypePattern+ ")";
                }

                if (guidEditor.equals("00000000-0000-0000-0000-000000000000") == false)
                {
                    sql04 +=" and Pos.EditorGUID = '"+ guidEditor + "' ";
                }

                String sql05 = sql04 ;

                // Every non-aggregated column in the SELECT must appear here, so these conditional
                // additions mirror the userInfo, vatRate, posDetails and skipZeros branches of the
                // select list.
                sql05 +=" group by Materials.Code, PosItems.Unity, Materials."+appLanguage+", Materials.GUID ";

                sql05 +=" , Case PosItems.Unity ";
                sql05 +="     When 4 then Materials.Unit5 ";
                sql05 +="     When 3 then Materials.Unit4 ";
                sql05 +="     When 2 then Materials.Unit3 ";
                sql05 +="     When 1 then Materials.Unit2 ";
                sql05 +="     else Materials.Unity ";
                sql05 +="   end  ";

                sql05 +=" , Case PosItems.Unity ";
                sql05 +="     When 4 then Materials.Unit5Fact ";
                sql05 +="     When 3 then Materials.Unit4Fact ";
                sql05 +="     When 2 then Materials.Unit3Fact ";
                sql05 +="     When 1 then Materials.Unit2Fact ";
                sql05 +="     else 1 ";
                sql05 +="   end  ";

                if (userInfo)
                {
                    sql05 +=" , Users."+appLanguage + "";
                    sql05 +=" , Editor."+appLanguage + "";
                }

                if (vatRate == true)
                {
                    sql05 +=" , PosItems.VATCelsius ";
                }

                if (posDetails == true)
                {
                    sql05 +=", Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Customers."+appLanguage+", Tables."+appLanguage+", Hosts."+appLanguage+" ";
                }
                else
                {
                    if (skipZeros == true)
                    {
                        sql05 +=", Pos.Date ";
                    }
                }

                String sql06 = sql05 ;

                // With bill details, rows are ordered by bill number, day number and date before
                // the material name. Otherwise they are ordered by material name alone.
                if (posDetails == true)
                {
                    sql06 +=" order by Pos.Number, Pos.NumberDay, Pos.Date, Materials."+appLanguage ;
                }
                else
                {
                    sql06 +=" order by Materials."+appLanguage ;
                }

                sqlString = sql06 ;
            }

            // reportType is set before putReportExtras, which receives the finished SQL string and
            // the local flag.
            reportType = getLocalized(R.string.title_rep_comprehensive_header);
            Intent intent = new Intent(this, MaterialsPosPreview.class);
            putReportExtras(intent,sqlString,local);
        }
        catch(Exception ex)
        {
            // Any exception during the build, including a filter field that startReport never
            // assigned, is logged under the code Acc289, and no report extras are put.
            ArbGlobal.addError("Acc289",ex);
        }
    }
}
