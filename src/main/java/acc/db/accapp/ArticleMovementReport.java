/*
 * Article movement report screen. startReport binds and fills the filter widgets, setEndHistory
 * can preselect a material, and onLoadData declares the result columns. refreshReport reads the
 * widgets, builds the report SQL and passes it with options to ArticleMovementPreview. With
 * pricesEnabled the SQL is a call to proArticleMovementReport; otherwise it is an inline query
 * over posted bill lines, plus a second query (sql2) of per-material, per-store totals before the
 * start date. The widget fields are only assigned in startReport, so it must run before
 * refreshReport.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class ArticleMovementReport extends BaseReportActivity 
{
 /**
  * Filter widgets, all assigned in startReport from the report view and read back in
  * refreshReport; they stay null until startReport runs.
  */
 public AccountsEdit accountEdit;
 public CustomersEdit customerEdit;
 public GroupsEdit groupEdit;
 public MaterialsEdit materialEdit;
 public UsersEdit userEdit;
 public StoresEdit storeEdit;
 public UnitySpinner unitySpinner;
 public CostEdit costEdit;
 public CurrencySpinner currencySpinner;
 public CheckBox effectPriceCheck;
 public CheckBox previousBalanceCheck;

 @Override
 public final int getTitleId() { return R.string.ArticleMovementReport; }

 @Override
 public final int getLayoutId() { reportKey="article_movement_report"; return R.layout.artile_movement_report; }

 @Override
 public void startReport(View view)
 {
  // The base setup runs first; the date edits and usersEdit read later in refreshReport are not
  // assigned in this class.
  super.startReport(view);
  groupEdit=(GroupsEdit)view.findViewById(R.id.group_edit);
  groupEdit.loadGroups(this, false);
  materialEdit=(MaterialsEdit)view.findViewById(R.id.material_edit);
  materialEdit.loadMaterials(this, false);
  accountEdit=(AccountsEdit)view.findViewById(R.id.account_edit);
  accountEdit.loadAssemblyAccounts(this);
  customerEdit=(CustomersEdit)view.findViewById(R.id.customer_edit);
  customerEdit.loadCustomers(this);
  userEdit=(UsersEdit)view.findViewById(R.id.user_edit);
  userEdit.setupUsers(this);
  storeEdit=(StoresEdit)view.findViewById(R.id.store_edit);
  storeEdit.loadViewStores(this);
  unitySpinner=(UnitySpinner)view.findViewById(R.id.unity_spinner);
  unitySpinner.loadUnits(this);
  costEdit=(CostEdit)view.findViewById(R.id.cost_edit);
  costEdit.loadCostCenters(this);
  currencySpinner=(CurrencySpinner)view.findViewById(R.id.currencies_spinner);
  currencySpinner.loadCurrencies(this, false, false);
  effectPriceCheck=(CheckBox)view.findViewById(R.id.effect_price_check);
  previousBalanceCheck=(CheckBox)view.findViewById(R.id.previous_balance_check);
  // Labels are shown only when the matching option holds; the widgets themselves were already
  // loaded above regardless of these checks.
  if (AppOptions.isPartCurrency)
  {
   view.findViewById(R.id.currencies_label).setVisibility(View.VISIBLE);
  }
  // The same getShowUnityCount test decides in onLoadData whether Unity is added with addTextRow
  // or as a hidden item.
  if (AppOptions.getShowUnityCount()<2)
  {
   view.findViewById(R.id.units_label).setVisibility(View.VISIBLE);
  }
  if (AppOptions.isReportAllowed())
  {
   view.findViewById(R.id.cost_label).setVisibility(View.VISIBLE);
  }
  else
  {
   // When reports are not allowed the cost widget's tag is cleared, and onLoadData adds CostName
   // with addTextRow instead of as a Cost item.
   costEdit.setTag(null);
  }
  loadPatterns("", true, false, false, false, false);
 }

 @Override
 public final void setEndHistory()
 {
  super.setEndHistory();
  // mainGuid takes precedence: when it is set the method returns, so materialGuid cannot overwrite
  // it; materialGuid is used only when mainGuid is the all-zero GUID.
  if (!mainGuid.equals("00000000-0000-0000-0000-000000000000"))
  {
   materialEdit.setGUID(mainGuid);
   return;
  }
  if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
  {
   materialEdit.setGUID(materialGuid);
  }
 }

 @Override
 public final void onLoadData() 
 { 
  // Rows are declared in the same order as the columns of the inline query in refreshReport, from
  // MaterialCode through CurrencyVal, so a new column must be added in both places in the same
  // position.
  addItem(1.5, 2, R.string.MaterialCode, "MaterialCode").visible=false;
  addItem(2, 2, R.string.MaterialName, "MaterialName");
  addDateRow(2);
  addTextRow("BillNumber");
  addTextRow("BillsPatternsGUID");
  addTextRow("IsInput");
  addItem(2, 2, R.string.Description, "BillName");
  addItem(2, 2, R.string.Customer, "CustomerName").visible=false;
  if (AppOptions.getShowUnityCount()<2)
  {
   addTextRow("Unity");
  }
  else
  {
   addItem(1, 2, R.string.Unit, "Unity").visible=false;
  }
  addOptionalRow(R.string.QtyIn, "QtyIn");
  addRowAndGet(R.string.PriceIn, "PriceIn"); 
  addOptionalRow(R.string.QtyOut, "QtyOut");
  addRowAndGet(R.string.PriceOut, "PriceOut");
  addOptionalRow(R.string.Balance, "Balance");
  addRowAndGet(R.string.Price, "Price"); 
  addItem(1, 2, R.string.Store, "StoreName").visible=false;
  // Mirrors the cost handling in startReport: with reports allowed, CostName is a Cost item;
  // otherwise it goes through addTextRow.
  if (AppOptions.isReportAllowed())
  {
   addItem(1, 2, R.string.Cost, "CostName").visible=false;
  }
  else 
  {
   addTextRow("CostName");
  }
  addItem(1, 2, R.string.UserName, "UserName").visible=false;  
  addTextRow("MaterialGUID"); 
  addTextRow("BillGUID"); 
  addTextRow("StoreGUID");
  addTextRow("BillTotal"); 
  addTextRow("BillTotalNet"); 
  addTextRow("VAT");
  addTextRow("IsAffectCostPrice"); 
  addTextRow("BackColor"); 
  addTextRow("FontColor");
  addTextRow("CurrencyGUID"); 
  addTextRow("CurrencyVal"); 
 }
 
 @Override
 public final void refreshReport(boolean openDirect)
 {
  super.refreshReport(openDirect);
  try
  {
   String currGuid=currencySpinner.getGUID();
   // With no currency chosen the method returns after the base refresh, so no SQL is built and no
   // preview opens.
   if (isDefaultGuid(currGuid)) {return;}
   String langColmn=AppContext.getNameColumn();
   // openDirect switches every name column in the inline query (materials, patterns, customers,
   // stores, cost, users) to the Latin name column; it also goes to the procedure as a flag.
   if (openDirect)
   {
    langColmn=AppContext.getLatinNameColumn();
   }
   dateFrom=dateFromEdit.getDateBegin();
   dateTo=dateToEdit.getDateEnd();
   String groupGuid=groupEdit.getReportGUID();
   // This local shadows the materialGuid field used in setEndHistory; here the value comes from
   // the widget.
   String materialGuid=materialEdit.getGUID();
   String storeGuid=storeEdit.getReportGUID();
   // Two user filters are kept apart: userGuid from the inherited usersEdit filters
   // Bills.UserGUID, EditorGuid from userEdit filters Bills.EditorGUID.
   String userGuid=usersEdit.getGUID();
   String EditorGuid=userEdit.getGUID();
   String costGuid=costEdit.getReportGUID();
   String accountGuid=accountEdit.getGUID();
   String customerGuid=customerEdit.getGUID();
   String unity=unitySpinner.getUnity();
   int idx=unitySpinner.getIndex();
   boolean isPreviousBalance=previousBalanceCheck.isChecked();
   String sql;
   String sql2="";
   setGroupFilter(groupEdit,materialEdit,currencySpinner,costEdit);
   if (pricesEnabled)
   {
    // Arguments are positional, so their order must match the procedure's parameter list; the
    // dates are put in quotes as they are.
    sql="EXECUTE proArticleMovementReport '"+dateFrom+"', '"+dateTo+"' ";
    sql+=", "+SqlQuoting.quotedGuid(accountGuid);
    sql+=", "+SqlQuoting.quotedGuid(customerGuid);
    sql+=", "+SqlQuoting.quotedGuid(storeGuid);
    sql+=", "+SqlQuoting.quotedGuid(groupGuid);
    sql+=", "+SqlQuoting.quotedGuid(materialGuid);
    sql+=", "+SqlQuoting.quotedGuid(userGuid);
    sql+=", "+SqlQuoting.quotedGuid(costGuid);
    sql+=", "+SqlQuoting.quotedGuid(currGuid);
    sql+=", "+SqlQuoting.boolToFlag(openDirect);
    sql+=", "+SqlQuoting.quoteUnicodeText(getCheckedPatternGuids());
    sql+=", 1";
    sql+=", "+SqlQuoting.quoteUnicodeText(getLang(R.string.Material));
    // The spinner index is passed less one, so index 1 is sent as 0.
    sql += ", " + Integer.toString(idx - 1);
    sql += ", " + SqlQuoting.quotedGuid("00000000-0000-0000-0000-000000000000");
    sql+=", "+SqlQuoting.boolToFlag(isPreviousBalance);
    sql+=", "+SqlQuoting.quotedGuid(EditorGuid);
   }
   else
   {
    // Inline path. Quantities are divided by the factor of the unit picked in the spinner; for
    // example with unity 2 the divisor is Unit3Fact, so Qty 24 with Unit3Fact 12 gives QtyIn 2.
    // Input lines fill QtyIn/PriceIn and give 0 for the out columns, output lines the reverse.
    sql=" select Materials.Code as MaterialCode, Materials."+langColmn+" as MaterialName, ";
    sql+="Bills.Date, Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, ";
    sql+="BillsPatterns."+langColmn+" as BillName, Coalesce(Customers."+langColmn+", '') as CustomerName, ";
    sql+=" Case "+unity+"   ";
    sql+="When 1 then Materials.Unit2    ";
    sql+="When 2 then Materials.Unit3    ";
    sql+="When 3 then Materials.Unit4    ";
    sql+="When 4 then Materials.Unit5    ";
    sql+="else Materials.Unity ";
    sql+=" end as Unity, ";
    sql+=" Case BillsPatterns.IsInput    ";
    sql+="When 1 then BillItems.Qty    ";
    sql+="else 0  ";
    sql+="end "; 
    sql+=" / "; 
    sql+="Case "+unity+"   ";
    sql+="When 1 then Materials.Unit2Fact    ";
    sql+="When 2 then Materials.Unit3Fact    ";
    sql+="When 3 then Materials.Unit4Fact    ";
    sql+="When 4 then Materials.Unit5Fact    ";
    sql+="else 1  ";
    sql+="end  as QtyIn, "; 
    sql+=" Case "+unity+"       "; 
    sql+="When 1 then Materials.Unit2Fact        "; 
    sql+="When 2 then Materials.Unit3Fact        "; 
    sql+="When 3 then Materials.Unit4Fact        "; 
    sql+="When 4 then Materials.Unit5Fact        "; 
    sql+="else 1 ";
    sql+=" end ";
    // PriceIn adds the line's (Extra - Disc) spread over its quantity in base units to Price,
    // divides by the line's own unit factor, then scales by the selected unit factor. Example:
    // Price 5, Qty 24, Extra 0, Disc 12, line unity 0 (factor 1), selected factor 12: 5 +
    // (0-12)/(24/1) = 4.5, then 4.5/1*12 = 54.
    sql+=" *(Case BillsPatterns.IsInput    "; 
    sql+="When 1 then BillItems.Price +        "+
         "case BillItems.Qty             "+
         "When 0 then 0             "+
         "else (BillItems.Extra-BillItems.Disc)/                "+
         "(BillItems.Qty/                   "+
         "case BillItems.Unity                         "+
         "when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end                        "+
         "when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end                        "+
         "when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end                        "+
         "when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end                    "+
         "else 1            "+
         "end           "+
         ")        "+
         "end    ";
    sql+="else 0  ";
    sql+="end   "; 
    sql+="/  "; 
    sql+="case BillItems.Unity    "; 
    sql+="When 1 then Materials.Unit2Fact    "; 
    sql+="When 2 then Materials.Unit3Fact    ";
    sql+="When 3 then Materials.Unit4Fact    ";
    sql+="When 4 then Materials.Unit5Fact    ";
    sql+="else 1  ";
    sql+="end ) as PriceIn,  ";
    sql+="Case BillsPatterns.IsInput    ";
    sql+="When 0 then BillItems.Qty    ";
    sql+="else 0  ";
    sql+="end ";
    sql+=" / ";
    sql+="Case "+unity+"   ";
    sql+="When 1 then Materials.Unit2Fact    ";
    sql+="When 2 then Materials.Unit3Fact    ";
    sql+="When 3 then Materials.Unit4Fact    ";
    sql+="When 4 then Materials.Unit5Fact    ";
    sql+="else 1  ";
    sql+="end  as QtyOut, ";
    sql+=" Case "+unity+"   ";
    sql+="When 1 then Materials.Unit2Fact    ";  
    sql+="When 2 then Materials.Unit3Fact    ";  
    sql+="When 3 then Materials.Unit4Fact    ";  
    sql+="When 4 then Materials.Unit5Fact    ";   
    sql+="else 1  ";  
    sql+="end "; 
    // PriceOut uses the same formula as PriceIn, but only for lines whose pattern has IsInput 0.
    sql+=" *(  Case BillsPatterns.IsInput    When 0 then BillItems.Price  "+
         "+case BillItems.Qty       "+
         "When 0 then 0       "+
         "else (BillItems.Extra-BillItems.Disc)/       "+
         "(BillItems.Qty/case BillItems.Unity         "+
         "when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end        "+
         "when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end        "+
         "when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end        "+
         "when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end        "+
         "else 1       "+
         "end)     "+
         "end    ";
    sql+="else 0  ";
    sql+="end ";
    sql+="/  ";
    sql+="case BillItems.Unity    ";
    sql+="When 1 then Materials.Unit2Fact    ";
    sql+="When 2 then Materials.Unit3Fact    ";
    sql+="When 3 then Materials.Unit4Fact    ";
    sql+="When 4 then Materials.Unit5Fact    ";  
    sql+="else 1  ";
    sql+="end ) as PriceOut, ";
    // Balance, Price and the two colour columns are returned as 0 here so every row carries all
    // columns that onLoadData declares.
    sql+=" 0 as Balance, 0 as Price ,";
    sql+=" Stores."+langColmn+" as StoreName , Coalesce(Cost."+langColmn+" ,'') as CostName ,";
    sql+=" Coalesce(Users."+langColmn+", '') as UserName ,";
    sql+=" Materials.GUID as MaterialGUID, Bills.Guid as BillGUID,";
    sql+=" BillItems.StoreGUID as StoreGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet , BillItems.VAT ,";
    sql+=" BillsPatterns.IsAffectCostPrice, 0 as BackColor, 0 as FontColor, Bills.CurrencyGUID, Bills.CurrencyVal ";  
    sql+=" from BillItems ";
    sql+=" inner join Bills on Bills.Guid = BillItems.ParentGUID ";
    sql+=" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
    sql+=" inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
    sql+=" inner join Stores on Stores.Guid = BillItems.StoreGUID ";
    // Users, Cost and Customers are left joins with Coalesce to an empty name, so lines without a
    // user, cost or customer still appear; Stores is an inner join, so a line needs a matching
    // store.
    sql+=" left join Users on Users.Guid = Bills.UserGUID ";
    sql+=" left join Cost on Cost.GUID = BillItems.CostGUID ";
    sql+=" left join Customers on Customers.GUID = Bills.CustGUID ";
    // Only posted bills outside the recycle bin within the date range are read; each optional
    // filter below is added only when its widget holds a GUID other than the all-zero GUID.
    sql+=" where Bills.Date >= '"+dateFrom+"'";
    sql+=" and Bills.Date <= '"+dateTo+"'";
    sql+=" and (Bills.IsRecycleBin = 0) ";
    sql+=" and (Bills.IsPosted = 1) ";
    // Group, store and cost filters are expanded by AppState into a list for IN, so a chosen node
    // can match more than one GUID.
    if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     String groupsLst=AppState.getGroupGuids(groupGuid);
     sql+=" and (Materials.GroupGUID in ("+groupsLst+")) ";
    }
    if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     sql+=" and BillItems.MaterialGUID = '"+materialGuid+"'";
    }
    if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     String storeLst=AppState.getStoreGuids(storeGuid, true);
     sql+=" and (BillItems.StoreGUID in ("+storeLst+")) ";
    }
    if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
     sql+=" and Bills.UserGUID = '"+userGuid+"'";
    if (!EditorGuid.equals("00000000-0000-0000-0000-000000000000"))
     sql+=" and Bills.EditorGUID = '"+EditorGuid+"'";
    if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     String costsLst=AppState.getCostGuids(costGuid, true);
     sql+=" and (BillItems.CostGUID in ("+costsLst+")) ";
    }
    if (!customerGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     sql+=" and (Bills.CustGUID = '"+customerGuid+"')";
    }
    if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     String accountLst=AccountUtils.getAccountGuidsSql(accountGuid);
     // The account list comes from AccountUtils; when it is empty the account filter is left out.
     if (!accountLst.equals("")) sql+=" and Bills.CustAccGUID in ("+accountLst+")";   
    }
    String pats=getCheckedPatternGuidsQuoted();
    if (!pats.equals("")) sql+=" and BillsPatternsGUID in ("+pats+")"; 
    // Rows whose selected unit factor is 0 are excluded, which keeps the divisions by that factor
    // in QtyIn and QtyOut from dividing by zero.
    sql+="and (Case "+unitySpinner.getUnity()+" ";
    sql+="   When 1 then Materials.Unit2Fact  ";
    sql+="  When 2 then Materials.Unit3Fact  ";
    sql+="  When 3 then Materials.Unit4Fact  ";
    sql+="  When 4 then Materials.Unit5Fact  ";
    sql+="  else 1 ";
    sql+=" end <> 0)";
    // Sorted by material, then store, then date, number and pattern order, which groups rows the
    // same way sql2 groups its totals.
    sql+=" order by Materials."+langColmn+", Stores."+langColmn+", Bills.Date, Bills.Number, BillsPatterns.Ord";
    // sql2 totals movement before dateFrom per material and store. It applies the posted and
    // recycle bin conditions and only the store, cost, group and material filters.
    String sql2Where=" where Bills.Date < '"+dateFrom+"'";
    sql2Where+=" and (Bills.IsRecycleBin = 0) and (Bills.IsPosted = 1) ";
    if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
    {String storeLst=AppState.getStoreGuids(storeGuid, true);sql2Where+=" and (BillItems.StoreGUID in ("+storeLst+")) ";}
    if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
    {String costsLst=AppState.getCostGuids(costGuid, true);sql2Where+=" and (BillItems.CostGUID in ("+costsLst+")) ";}
    if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
    {String groupsLst=AppState.getGroupGuids(groupGuid);sql2Where+=" and (Materials.GroupGUID in ("+groupsLst+")) ";}
    // Per material and store: QtyIn and QtyOut are raw line quantities and TotalIn is the sum of
    // Qty*Price for input lines; unlike the main query, nothing here is divided by a unit factor.
    sql2=" select Materials.GUID as MaterialGUID, ";
    sql2+=" sum(  Case BillsPatterns.IsInput    ";
    sql2+="When 1 then BillItems.Qty    ";
    sql2+="else 0  ";
    sql2+="end) as QtyIn, ";
    sql2+=" sum(  Case BillsPatterns.IsInput    ";
    sql2+="When 1 then BillItems.Qty    ";
    sql2+="else 0  end *  Case BillsPatterns.IsInput    ";
    sql2+="When 1 then BillItems.Price    ";
    sql2+="else 0  ";
    sql2+="end) as TotalIn, ";
    sql2+=" sum(  Case BillsPatterns.IsInput    ";
    sql2+="When 0 then BillItems.Qty    ";
    sql2+="else 0  ";
    sql2+="end) as QtyOut, ";
    sql2+=" BillItems.StoreGUID as StoreGUID ";
    sql2+=" from BillItems ";
    sql2+=" inner join Bills on Bills.Guid = BillItems.ParentGUID ";
    sql2+=" inner join BillsPatterns";
    sql2+=" on BillsPatterns.Guid = BillsPatternsGUID ";
    sql2+=" inner join Materials on Materials.Guid = BillItems.MaterialGUID ";  
    sql2+=sql2Where;
    // The material filter is appended after sql2Where and just before the group by clause.
    if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
    {
     sql2+=" and BillItems.MaterialGUID = '"+materialGuid+"'";
    }
    sql2+=" group";
    sql2+=" by Materials.GUID, BillItems.StoreGUID ";
   }
   reportType=getLang(R.string.ArticleMovement);
   Intent intent=new Intent(this, ArticleMovementPreview.class);
   // sql2 stays empty on the procedure path; the preview receives it either way, along with both
   // check boxes and the currency.
   intent.putExtra("sql2", sql2);
   intent.putExtra("isEffectPrice", effectPriceCheck.isChecked());
   intent.putExtra("isPreviousBalance", isPreviousBalance);
   intent.putExtra("CurrencyGUID", currGuid);
   // putReportExtras attaches the main SQL and the openDirect flag to the intent.
   putReportExtras(intent, sql, openDirect);
  }
  catch(Exception ex)
  {
   // Any failure while building the report is logged under the code Acc212, and no preview is
   // opened.
   ArbGlobal.addError("Acc212", ex);
  }
 }
}
