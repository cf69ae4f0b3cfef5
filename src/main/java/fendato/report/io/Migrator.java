package fendato.report.io;

import fendato.report.ChartDescriptor;
import fendato.report.ChartLens;
import fendato.report.Margin;
import fendato.report.PageLayout;
import fendato.report.PreviewView;
import fendato.report.Previewer;
import fendato.report.ReportEnv;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.Size;
import fendato.report.StyleFont;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.report.filter.SortOrder;
import fendato.report.internal.ChartXElement;
import fendato.report.internal.CrosstabAttr;
import fendato.report.internal.DatasetAttr;
import fendato.report.internal.GroupAttr;
import fendato.report.internal.PaperSize;
import fendato.report.internal.ReportLog;
import fendato.report.internal.RunningTotalAttr;
import fendato.report.internal.SectionXElement;
import fendato.report.internal.SubreportXElement;
import fendato.report.internal.TableXElement;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.io.crystal.MigratorLog;
import fendato.report.lens.AttributeChartLens;
import fendato.report.lens.DefaultSectionLens;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.JDBCSelection;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XJoin;
import fendato.uql.path.XSelection;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides the ability to migrate from Crystal Reports to
 * StyleReport.
 */
public class Migrator
{
   /**
    * Open the main report.
    */
   public native void openMainreport();

   /**
    * Open a Crystal report file specified by the parameter 'ReportPath'.
    * @param ReportPath - the full file name of a crystal report file(*.rpt).
    * @return boolean value - if the file 'ReportPath' failed to open, return
    * 'false', otherwise return 'true'.
    */
   public native boolean openMainreport(String ReportPath);

   /**
    * Close the Crystal report file which has been opened.
    */
   public native void closeMainreport();

   /**
    * Open a crystal report file specified by the parameter 'ReportPath' and
    * all objects of the specified report file are ready to get.
    * @param ReportPath - the full file name of a crystal report file(*.rpt).
    * @return boolean value - if the file 'ReportPath' failed to open, return
    * 'false', otherwise return 'true'.
    */
   public native boolean openReport(String ReportPath);

   /**
    * To get the attributes of the current Crystal report file. The name of
    * attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getReportAttr(String AttrName);

   /**
    * To get all areas of the current Crystal report file. Always get area
    * attributes after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getAreas();

   /**
    * To get the count of all areas of the current Crystal report file.
    * @return the number of all areas
    */
   public native long getAreaCount();

   /**
    * To move to next area, and the current area points to this area. Always get
    * area attributes and fields after this function has been called.
    * @return the kind of this area
    */
   public native long getNextArea();

   /**
    * To get the attributes of current area. The name of attributes are listed in
    * Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getAreaAttr(String AttrName);

   /**
    * To get all sections of the current area. Always get section attributes
    * after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getSections();

   /**
    * To get the count of all sections of the current sections.
    * @return the number of all sections
    */
   public native long getSectionCount();

   /**
    * To move to next section, and the current section points to this section.
    * Always get section attributes and fields after this function has been
    * called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextSection();

   /**
    * To get the attributes of current section. The name of attributes are listed
    * in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSectionAttr(String AttrName);

   /**
    * To get all databases of the current crystal report file. Always get database
    * tables after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getDatabase();

   /**
    * To get all database tables of the current database. Always get database
    * table attributes and fields definitions after this function has been
    * called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getDatabaseTables();

   /**
    * To get the count of all database tables of the current crystal report.
    * @return the number of all database tables
    */
   public native long getDatabaseTableCount();

   /**
    * To move to next database table, and the current database table points to
    * this database table. Always get database table attributes after this
    * function has been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextDatabaseTable();

   /**
    * To get the attributes of current database table. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getDatabaseTableAttr(String AttrName);

   /**
    * To get all database fields definitions of the current database table.
    * Always get database field definitions attributes after this function has
    * been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getDatabaseFieldDefinitions();

   /**
    * To get the count of all database field definitions of the
    * current database table.
    * @return the number of all database field definitions
    */
   public native long getDatabaseFieldDefinitionCount();

   /**
    * To move to next database field definitions, and the current database
    * field definitions points to this database field definitions. Always get
    * database field definitions attributes after this function has been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextDatabaseFieldDefinition();

   /**
    * To get the attributes of current database field definitions. The name of
    * attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getDatabaseFieldDefinitionAttr(String AttrName);

   //To get table links of current database.
   /**
    * To get all table links of the current crystal report file. Always get
    * table link fields  after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getTableLinks();

   /**
    * To get the count of all table links of the current crystal report.
    * @return the number of all table links
    */
   public native long getTableLinkCount();

   /**
    * To move to next table link, and the current table link points to this
    * table link. Always get table link attributes after this function has been
    * called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextTableLink();

   /**
    * To get the attributes of current table link. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getTableLinkAttr(String AttrName);

   /**
    * To get the detailed table link fields of current table link.
    * @param FieldKind the detailed table link fields are in this kind.
    * @return the count of the detailed table link fields.
    */
   public native long getTableLinkFields(String FieldKind);

   /**
    * To move to the next detailed table link field of current table link. Always
    * get the attribute of this detailed table link fields after this function
    * has been called.
    * @return the DatabaseFieldName of this field.
    */
   public native String getNextTableLinkField();

   //To get all report objects of the current section.
   /**
    * To get all all objects of current section. Always get objects of section
    * after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getReportObjects();

   /**
    * To get the count of all objects of current section.
    * @return the number of all objects of current section.
    */
   public native long getReportObjectCount();

   /**
    * To move to next object of section, and the current object points to this
    * object. Always get the attribute of this object after this function has
    * been called.
    * @return the kind of current object.
    */
   public native long getNextReportObject();

   /**
    * To get the attributes of current report object. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getReportObjectAttr(String AttrName);

   //To get all attributes and fields of the current object.
   /**
    * To get all attributes of the current field object. These attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getFieldObjectAttr(String AttrName);

   /**
    * To get all attributes of the current object in crystal is TextObject.
    * These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getTextObjectAttr(String AttrName);

   /**
    * To get all field definitions of the current field object.
    * @return the kind of current field definitions
    */
   public native long getFieldDefinition();

   /**
    * To get all attributes of the current object in crystal is DatabaseField.
    * These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getFieldDefinitionAttr(String AttrName);

   /**
    * To get all attributes of the current object in crystal is
    * SQLExpressionField. These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSQLExpressionFieldDefinitionAttr(String AttrName);

   /**
    * To get all attributes of the current object in crystal is
    * FormulaField. These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getFormulaFieldDefinitionAttr(String AttrName);

   /**
    * To get all attributes of the current object in crystal is
    * ParameterField. These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getParameterFieldDefinitionAttr(String AttrName);

   /**
    * To get all running total field definitions. Always get attributes of all
    * running total fields after this methods has been called.
    * @return the function succesfully returns 'true' or fails 'false'
    */
   public native boolean getRunningTotalFieldDefinitions();

   /**
    * To get the count of all running total field definitions.
    * @return the count of all running total field definitions
    */
   public native long getRunningTotalFieldDefinitionCount();

   /**
    * To move to next running total field, and the current running total field
    * points to this running total field. Always get running total field
    * attributes after this function has been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextRunningTotalFieldDefinition();

   /**
    * To get the attributes of current running total field definitions. The name
    * of attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getRunningTotalFieldDefinitionAttr(String AttrName);

   /**
    * To get all group name field definitions. Always get attributes of all
    * group name fields after this methods has been called.
    * @return the function succesfully returns 'true' or fails 'false'
    */
   public native boolean getGroupNameFieldDefinitions();

   /**
    * To get the count of all group name field definitions.
    * @return the count of all group name field definitions
    */
   public native long getGroupNameFieldDefinitionCount();

   /**
    * To move to next group name field, and the current group name field
    * points to this group name field. Always get group name field
    * attributes after this function has been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextGroupNameFieldDefinition();

   /**
    * To get the attributes of current group name field definitions. The name
    * of attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getGroupNameFieldDefinitionAttr(String AttrName);

   /**
    * To get all summary definitions. Always get attributes of all
    * summary field after this methods has been called.
    * @return the function succesfully returns 'true' or fails 'false'
    */
   public native boolean getSummaryFieldDefinitions();

   /**
    * To get the count of all summary definitions.
    * @return the count of all summary field definitions
    */
   public native long getSummaryFieldDefinitionCount();

   /**
    * To move to next summary field, and the current summary field
    * points to this summary field. Always get summary field
    * attributes after this function has been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextSummaryFieldDefinition();

   /**
    * To get the attributes of current summary field definitions. The name
    * of attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSummaryFieldDefinitionAttr(String AttrName);

   //To get LineObject of the current section.
   /**
    * Get all attributes of current line object. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getLineObjectAttr(String AttrName);

   //To get BoxObject of the current section.
   /**
    * Get all attributes of current box object. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getBoxObjectAttr(String AttrName);

   //To get SpecialVarField of the current section
   /**
    * To get all attributes of the current object in crystal is SpecialVarField.
    * These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSpecialVarFieldDefinitionAttr(String AttrName);

   //To get GraphObject of the current section.
   /**
    * To get all attributes of the current object in crystal is GraphObject.
    * These attributes are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getGraphObjectAttr(String AttrName);

   /**
    * To get all graph condition field attribute.
    * @return the function succesfully returns 'true' or fails 'false'
    */
   public native boolean getGraphConditionFields();

   /**
    * To get the count of all graph condition fields.
    * @return the count of all graph condition fields
    */
   public native long getGraphConditionFieldCount();

   /**
    * To move to next graph condition field. Always get graph condition
    * field attributes after this function has been called.
    * @return the item index of this field
    */
   public native long getNextGraphConditionField();

   /**
    * To get the name of current graph condition field.
    * @return the name of field
    */
   public native String getCurGraphConditionFieldName();

   /**
    * To get all graph summary field definitions. Always get attributes of all
    * graph summary field after this methods has been called.
    * @return the function succesfully returns 'true' or fails 'false'
    */
   public native boolean getGraphSummaryFields();

   /**
    * To get the count of all graph summary field definitions.
    * @return the count of all graph summary fields
    */
   public native long getGraphSummaryFieldCount();

   /**
    * To move to next graph summary field, and the current graph summary field
    * points to this graph summary field. Always get graph summary field attributes
    * after this function has been called.
    * @return the name of this field
    */
   public native String getNextGraphSummaryField();

   //To get CrossTabObject of the current section.
   /**
    * Get all attributes of current crosstab object. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getCrossTabObjectAttr(String AttrName);

   /**
   * To get all row or column groups of the current crosstab.
   * @param GroupKind the detailed group numbers are in this kind: "Row","Column"
   * @return the function succesfully returns 'true' or fails 'false'
   */
   public native boolean getCrossTabGroups(String GroupKind);

   /**
   * To get the count of all row or column groups.
   * @return the count of crosstab group
   */
   public native long getCrossTabGroupCount();

   /**
   * To move to next row or column group, and the current crosstab group points
   * to this crosstab group. Always get group attributes after this function
   * has been called.
   * @return true/false. true represents the function succesfully returns.
   */
   public native boolean getNextCrossTabGroup();

   /**
    * To get attributes of current crosstab group. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getCrossTabGroupAttr(String AttrName);

   /**
   * To get the summary fields of current crosstab.
   * @return the function succesfully returns 'true' or fails 'false'
   */
   public native boolean getCrossTabSummaryFields();

   //To get BlobField object of the current section.
   /**
    * To get all attributes of the current blobField object. These attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getBlobFieldObjectAttr(String AttrName);

   //To get Map object of the current section.
   /**
    * To get all attributes of the current map object. These attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getMapObjectAttr(String AttrName);

   //To get OleObject object of the current section.
   /**
    * To get all attributes of the current OleObject object. These attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getOleObjectAttr(String AttrName);

   //To get OlapGrid object of the current section.
   /**
    * To get all attributes of the current OlapGrid object. These attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getOlapGridObjectAttr(String AttrName);

   //To get SubreportObject of the current section.
   /**
    * Get all attributes of current subreport object. The name of attributes are
    * listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSubreportObjectAttr(String AttrName);

   //To get subreport links of current subreport object.
   /**
    * To get all links of the current subreport object. Always get
    * subreport link attributes after this function has been called.
    * @return boolean value - the function succesfully returns 'true' or fails
    * 'false'.
    */
   public native boolean getSubreportLinks();

   /**
    * To get the count of all links of the current subreport object.
    * @return the number of all subreport links
    */
   public native long getSubreportLinkCount();

   /**
    * To move to next subreport link, and the current subreport link points to
    * this link. Always get subreport link attributes after this function has
    * been called.
    * @return true/false. true represents the function succesfully returns.
    */
   public native boolean getNextSubreportLink();

   /**
    * To get the attributes of current subreport link. The name of attributes
    * are listed in Crystal Report.
    * @param AttrName - the name of an attribute.
    * @return the value of this attribute.
    */
   public native String getSubreportLinkAttr(String AttrName);

   /**
    * To open a subreport in crystal report.
    */
   public native void openSubreport();


   /**
    * To close current subreport.
    */
   public native void closeSubreport();

   /**
    * Migrate a Crystal Reports file to a StyleReport file.
    * @param inputFile, the Crystal Reports file name (with full path).
    * @param outputFile, the StyleReport file name (with ".srt" suffix, full path).
    * @return a StyleSheet migrated from the inputFile specified. Null is returned
    * if an error occurs.
    */
   public StyleSheet migrate(String inputFile, String outputFile) {
      // Open the report.
      if(!openMainreport(inputFile)) {
         MigratorLog.print("");
         MigratorLog.print("Fatal Error: Open Crystal Report " + inputFile +
            " Failed! The reason may be the following:", true);
         MigratorLog.print("  1. The Report file to be migrated doesn't exist.", true);
         MigratorLog.print("  2. Crystal Reports RDC 8 is not installed.", true);
         return null;
      }
      // null is returned only when the report cannot be opened; later problems are logged as
      // warnings.
      StyleSheet stylesheet = new StyleSheet();
      MigratorLog.print("");
      MigratorLog.print("----- Migrating from " + inputFile + " to " +  outputFile + " -----");

      JDBCQuery q = new JDBCQuery();
      JDBCDataSource ds = new JDBCDataSource();
      StyleSheet style = parseReport(stylesheet, outputFile, ds, q);
      saveReport(style, outputFile, ds, q);
      closeMainreport();
      return style;
   }

   /**
    * Parse the currently opened crystal report into a stylesheet.
    * @param stylesheet the stylesheet to fill
    * @param outputFile Path of outputFile
    * @param ds the datasource to fill
    * @param q the query to fill
    * @return converted StyleReport StyleSheet
    */
   public StyleSheet parseReport(StyleSheet stylesheet, String outputFile,
                                 JDBCDataSource ds, JDBCQuery q)
   {
      // The report short name is lowercased and has ".srt" removed. It keys rSNMap so generated
      // datasource and query names derive from the file.
      String rsn = new File(outputFile).getName().toLowerCase();

      if(rsn.endsWith(".srt")) {
         rsn = rsn.substring(0, rsn.length()-4);
      }

      rSNMap.put(stylesheet, rsn);

      String paperSize = getReportAttr("PaperSize");
      setPageSize(stylesheet, paperSize);

      SectionBand rh = new SectionBand(stylesheet);
      SectionBand ph = new SectionBand(stylesheet);
      Vector gh = new Vector();
      SectionBand detail = new SectionBand(stylesheet);
      Vector gf = new Vector();
      SectionBand pf = new SectionBand(stylesheet);
      SectionBand rf = new SectionBand(stylesheet);
      int fahigh=0;

      String dataQuery = createDatasourceQuery(stylesheet, ds, q);
      GroupAttr groupAttr = new GroupAttr();

      // Add report area
      getAreas();
      long areaCount = getAreaCount();

      Vector formulaCols = new Vector();
      for(int j=0;j<areaCount;j++) {
         Vector groupBands = null;
         SectionBand sect = null;
         int kind = (int)getNextArea();
         currentType = "Area";
         currentName = getAreaAttr("Name");
         switch(kind) {
         case 1: // Report Header
            groupBands = null;
            sect = rh;
            break;
         case 2: // Page Header
            groupBands = null;
            sect = ph;
            break;
         case 3: { // Group Header
            String groupName = getAreaAttr("GroupConditionField");
            int type = MigratorUtil.getNameFieldType(groupName);
            switch(type) {
            case 1: // database field
               groupName = MigratorUtil.getGroupName(groupName);
               break;
            case 2: // formula field
               String formulaName=MigratorUtil.getFormulaName(groupName);
               groupName = formulaName;
               // Formula groups are registered in formulaCols so that addFormulaField does not add
               // the same formula column again.
               groupAttr.addFormulaCol(formulaName, MigratorUtil.genFormulaText(formulaName));
               formulaCols.addElement(formulaName);
               break;
            default:
               groupName = MigratorUtil.getGroupName(groupName);
               break;
            }

            if(groupName.length() <= 0) {
               MigratorUtil.Warning(currentType + " " + currentName + ": section" +
                  " group method not supported by StyleReport.");
            }

            String gn = groupName;
            int tmp = 0;
            // make the group column name unique when several groups use
            // the same field
            while(MigratorUtil.hasGroupColumn(groupAttr, groupName)) {
               groupName = gn + "_" + (tmp++);
            }

            // A renamed group column must exist as a formula column, or the group would refer to
            // an unknown column.
            if(!gn.equals(groupName)) {
               groupAttr.addFormulaCol(groupName, MigratorUtil.genFormulaText(groupName));
               formulaCols.addElement(groupName);
            }

            String[] commaCat = new String[1];
            commaCat[0] = groupName;
            groupAttr.addGroupCol(commaCat);
            groupAttr.setGroupOrder(commaCat, new SortOrder(MigratorUtil.GetSortingMethod(getAreaAttr("SortDirection"), currentType, currentName)));

            groupBands = gh;
            sect = new SectionBand(stylesheet);
            break;
         }
         case 5: // Group Footer
            groupBands = gf;
            sect = new SectionBand(stylesheet);
            break;
         case 4: // Detail
            groupBands = null;
            sect = detail;
            break;
         case 7: // Page Footer
            groupBands = null;
            sect = pf;
            break;
         case 8: // Report Footer
            groupBands = null;
            sect = rf;
            break;
         default:
            break;
         }

         // Check if this area is hidden
         if(getAreaAttr("HideForDrillDown").equalsIgnoreCase("true") ||
            getAreaAttr("Suppress").equalsIgnoreCase("true"))
         {
            sect.setVisible(false);
         }

         // Add sections to this area
         int y = 0;
         Color color1 = null;
         getSections();
         long sectionCount = getSectionCount();
         boolean allSame = true;
         for(int i = 0; i < sectionCount; i++) {
            getNextSection();
            currentType = "Section";
            currentName = getSectionAttr("Name");
            getReportObjects();

            // Section height is taken from the height attribute
            String b_str = getSectionAttr("height");
            int b = 0;

            // A height that cannot be parsed counts as 0, so later sections move up.
            try {
               b = Math.round(Integer.parseInt(b_str) * HRATE);
            }
            catch(NumberFormatException ex) {
            }

            Color nc = MigratorUtil
               .getJavaColor(getSectionAttr("BackColor"));

            if(color1 == null) {
               color1 = nc;
            }
            else if(!color1.equals(nc)) {
               allSame = false;
            }

            // now get the report objects in current section
            long objectCount = getReportObjectCount();

            for(int m = 0; m < objectCount; m++) {
               long k = getNextReportObject();
               if(k == 1) { // field object
                  boolean shadow = getFieldObjectAttr("HasDropShadow").
                     equals("true");
                  Rectangle bounds = getBounds(getFieldObjectAttr("left"),
                     getFieldObjectAttr("top"), getFieldObjectAttr("width"),
                     getFieldObjectAttr("height"), y, shadow);

                  long fieldType = getFieldDefinition();
                  currentName = getFieldObjectAttr("Name");

                  if (fieldType == 1)
                  {
                     currentType = "DatabaseField";
                     addDatabaseFieldDefinition(sect, bounds);
                  }
                  else if (fieldType == 5)
                  {
                     currentType = "GroupNameField";
                     addGroupNameField(sect, bounds);
                  }
                  else if (fieldType == 3)
                  {
                     currentType = "SummaryField";
                     addSummaryField(groupAttr, sect, bounds);
                  }
                  else if (fieldType == 4)
                  {
                     currentType = "SpecialVarField";
                     addSpecialVarField(sect, bounds, stylesheet);
                  }
                  else if (fieldType == 2)
                  {
                     currentType = "FormulaField";
                     addFormulaField(groupAttr, sect, bounds, formulaCols);
                  }
                  else if(fieldType == 6)
                  {
                     currentType = "ParameterField";
                     addParameterField(sect, bounds);
                  }
                  else if(fieldType == 7)
                  {
                     currentType = "RunningTotalField";
                     addRunningTotalField(sect, bounds, stylesheet);
                  }
                  else if(fieldType == 8)
                  {
                     currentType = "SQLExpressionField";
                     addSQLExpressionField(sect, bounds);
                  }
               }
               else if(k == 7) {
                  currentType = "GraphObject";
                  currentName = getGraphObjectAttr("Name");
                  addGraphObject(stylesheet, sect, y,
                                 dataQuery);
               }
               else if(k == 8) {
                  currentType = "CrossTabObject";
                  currentName = getCrossTabObjectAttr("Name");
                  addCrossTabObject(stylesheet, sect, y, dataQuery);
               }
               else if(k == 3) {
                  currentType = "LineObject";
                  currentName = getLineObjectAttr("Name");
                  addLineObject(sect, y);
               }
               else if(k == 4) {
                  currentType = "BoxObject";
                  currentName = getBoxObjectAttr("Name");
                  addBoxObject(sect, y);
               }
               else if(k == 2) {
                  currentType = "TextObject";
                  currentName = getTextObjectAttr("Name");
                  addTextObject(sect, y);
               }
               else if(k == 9) {
                  currentType = "BlobObject";
                  currentName = getBlobFieldObjectAttr("Name");
                  addBlobFieldObject(sect, y);
               }
               else if(k == 10) {
                  currentType = "MapObject";
                  currentName = getMapObjectAttr("Name");
                  addMapObject(sect, y);
               }
               else if(k == 11) {
                  currentType = "OlapObject";
                  currentName = getOlapGridObjectAttr("Name");
                  addOlapGridObject(sect, y);
               }
               else if(k == 6) {
                  currentType = "OleObject";
                  currentName = getOleObjectAttr("Name");
                  addOleObject(sect, y);
               }
               else if(k == 5) {
                  currentType = "SubreportObject";
                  currentName = getSubreportObjectAttr("Name");
                  // Each subreport gets its own file name from the output name plus subSuffix and
                  // a running number.
                  addSubreportObject(stylesheet, sect, y,
                                     MigratorUtil.genSubFileName(outputFile, subSuffix+subNum++));
               }
            } // end of report object adding

            // The next section starts below this one; y stays in HRATE-scaled twips.
            y += b + BAND_SPACE;
         } // end of section adding

         // The page footer height is remembered so setReportAttr can add it to the bottom margin.
         if(kind == 7) { // page footer
            fahigh = y;
         }

         // For a single-section area, the suppress flag of that section hides the whole area.
         if(getAreaAttr("Suppress").equals("true") ||
            (sectionCount == 1 && getSectionAttr("Suppress").equals("true")))
         {
            sect.setVisible(false);
         }

         // Section height goes from scaled twips to inches. y sums each section's height in twips
         // times HRATE, plus BAND_SPACE. For example, 1440 twips * 1.3 = 1872, and 1872 / 20 / 72
         // = 1.3 inches.
         sect.setHeight(y*1.0f/MigratorUtil.TWIP / RESOLUTION); // s.r. uses inch as unit
         if(groupBands != null) {
            groupBands.addElement(sect);
         }

         // The area background is set only when every section has the same non-null color.
         if(color1 != null && allSame) {
            sect.setBackground(color1);
         }
      }

      // Create SectionElementDef(one level section)
      SectionXElement ref;
      SectionBand dummyDetail = new SectionBand(stylesheet);
      dummyDetail.setVisible(false);

      // If report header exists, add to stylesheet
      if(rh.getElementCount() != 0) {
         ref = new SectionXElement(stylesheet);
         DefaultSectionLens lens1 = new DefaultSectionLens(dummyDetail, rh, dummyDetail);
         ref.setSection(lens1);
         stylesheet.addElement(ref);
      }

      // The page header and report footer become the outermost level of the nested section. This
      // is why group number n sits n levels below the returned lens. The page header repeats on
      // each page.
      ph.setRepeatHeader(true);
      gh.insertElementAt(ph, 0);
      gf.addElement(rf);
      ref = new SectionXElement(stylesheet);
      DefaultSectionLens lens = getSectionLens(gh, detail, gf);
      ref.setSection(lens);
      ref.setFilter(groupAttr);
      ref.setProperty("query", dataQuery);
      String sectionName = stylesheet.addElement(ref);

      // The page footer is added as a footer element and is only kept when it has content.
      if (pf.getElementCount() != 0)
      {
        ref = new SectionXElement(stylesheet);
        DefaultSectionLens btmlens = new DefaultSectionLens(dummyDetail, pf, dummyDetail);
        ref.setSection(btmlens);
        stylesheet.addFooterElement(ref);
      }

      // This must run after the section element is added, because running totals refer to its name
      // and to the lens nesting.
      saveRunningTotalField(stylesheet, sectionName, lens);
      setReportAttr(stylesheet, fahigh);

      return stylesheet;
   }

   void addSpecialVarField(SectionBand sectionBand, Rectangle rect,
                           StyleSheet stylesheet)
   {
      String svfName  = getSpecialVarFieldDefinitionAttr("Name");
      String bindName = sectionBand.addTextBox(svfName, 0, 0, rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);
      String char1 = null, char2 = null;
      // A type that cannot be parsed keeps 7, the page number "{P}".
      int spType = 7;
      try {
         spType = Integer.parseInt(getSpecialVarFieldDefinitionAttr(
            "SpecialVarType"));
      }
      catch(NumberFormatException e) {
      }

      switch(spType) {
      case 0:
      case 1:
         char1 = "d = new Date();";
         char2 = "\ntext = d.toString();";
         textBoxElementDef.setScript(char1+char2);
         break;
      case 2:
      case 3:
         char1 = "text = docInfo['report.modified'];";
         textBoxElementDef.setScript(char1);
         break;
      case 4:
         char1 = "d = new Date();";
         char2 = "\ntext = d.toString();";
         textBoxElementDef.setScript(char1+char2);
         break;
      case 5:
         char1 = "d = new Date();";
         char2 = "\ntext = d.toString();";
         textBoxElementDef.setScript(char1+char2);
         break;
      case 7:
         textBoxElementDef.setText("{P}");
         break;
      case 10:
         // Title, comments and author are copied into stylesheet properties so the scripts can
         // read them from docInfo.
         stylesheet.setProperty("report.title", getReportAttr("ReportTitle"));
         char1 = "text = docInfo['report.title'];";
         textBoxElementDef.setScript(char1);
         break;
      case 11:
         stylesheet.setProperty("report.comments", getReportAttr("ReportComments"));
         char1 = "text = docInfo['report.comments'];";
         textBoxElementDef.setScript(char1);
         break;
      case 15:
         stylesheet.setProperty("report.author", getReportAttr("ReportAuthor"));
         char1 = "text = docInfo['report.author'];";
         textBoxElementDef.setScript(char1);
         break;
      case 16:
         char1 = "text = docInfo['report.created'];";
         textBoxElementDef.setScript(char1);
         break;
      default:
         break;
      }
   }

   void addSummaryField(GroupAttr groupAttr, SectionBand sectionBand,
                        Rectangle rect)
   {
      String name = getSummaryFieldDefinitionAttr("Name");
      String columnName = MigratorUtil.getSummaryName(name);
      String bindName = sectionBand.addTextBox(columnName, 0, 0, rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);

      // An unsupported summary still gets a text box, but it stays unbound.
      if(columnName.length() <= 0) {
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
            " summary field definition " + name + " is not supported " +
            "by Style Report.");
      }
      else {
         sectionBand.setBinding(bindName, columnName);
      }

      boolean hasColumn = false;
      String cols[] = groupAttr.getSummaryCols();
      for(int j=0;j<cols.length;j++) {
         if(cols[j].equals(columnName)) {
            hasColumn = true;
         }
      }

      // A summary column is added once. The formula index count-1 ties the formula to the column
      // just appended.
      if(!hasColumn) {
         groupAttr.addSummaryCol(columnName);

         String summaryType = getSummaryFieldDefinitionAttr("SummaryType");
         // The formula is read from the summary definition currently selected by the native
         // cursor.
         groupAttr.setFormula(groupAttr.getSummaryColCount()-1, getFormula(summaryType));
      }
   }

   void addGroupNameField(SectionBand sectionBand, Rectangle rect) {
      String name = getGroupNameFieldDefinitionAttr("Name");
      String columnName = MigratorUtil.getGroupName(name);
      String bindName = sectionBand.addTextBox(columnName, 0, 0, rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);

      if(columnName.length() <= 0) {
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
            " group field definition " + columnName + " is not supported " +
            "by Style Report.");
      }
      else {
         sectionBand.setBinding(bindName, columnName);
      }
   }

   void addDatabaseFieldDefinition(SectionBand sectionBand, Rectangle rect)
   {
      String name = getDatabaseFieldDefinitionAttr("databaseFieldName");
      String bindName = sectionBand.addTextBox(name, 0, 0, rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);
      sectionBand.setBinding(bindName, name);
   }

   void addCrossTabObject(StyleSheet stylesheet, SectionBand sectionBand,
                          int y, String query)
   {
      Rectangle bounds = getBounds(getCrossTabObjectAttr("left"), getCrossTabObjectAttr("top")
                                   ,getCrossTabObjectAttr("width"),getCrossTabObjectAttr("height"),
                                   y, false);
      CrosstabAttr crosstabAttr = new CrosstabAttr();

      getCrossTabGroups("Row");
      int rgcount = (int)getCrossTabGroupCount();
      for(int i=0;i<rgcount;i++) {
         getNextCrossTabGroup();
         String field = getCrossTabGroupAttr("Field");
         int ft = MigratorUtil.getNameFieldType(field);
         String colName = MigratorUtil.getGroupName(field);
         // An unsupported group still has its order and background applied under an empty name.
         if(colName.length() == 0) {
            MigratorUtil.Warning(currentType + " " + currentName + ":" + " can't be " +
                                 "supported by StyleReport because " +
                                 "only datasource fields can be used as row "
                                 + "definition!");
         }
         else {
            crosstabAttr.addRowHeader(colName);

            if(ft == 2) { // formula field
               crosstabAttr.addFormulaCol(colName, MigratorUtil.genFormulaText(colName));
            }
         }

         // Only the first row group's sort direction is used for all row headers.
         if(i == 0) {
            crosstabAttr.setRowOrder(MigratorUtil.GetSortingMethod(getCrossTabGroupAttr("SortDirection"), currentType,
               currentName));
         }

         Color headerColor = MigratorUtil.
            getJavaColor(getCrossTabGroupAttr("BackColor"));
         if(headerColor != null) {
            crosstabAttr.setRowBackground(colName, headerColor);
         }
      }

      getCrossTabGroups("Column");
      int cgcount = (int)getCrossTabGroupCount();
      for(int i=0;i<cgcount;i++) {
         getNextCrossTabGroup();
         String field = getCrossTabGroupAttr("Field");
         int ft = MigratorUtil.getNameFieldType(field);
         String colName = MigratorUtil.getGroupName(field);
         if(colName.length() == 0) {
            MigratorUtil.Warning(currentType + " " + currentName + ":" +
                                 " can't be supported by StyleReport because " +
                                 "only datasource fields can be used as column "
                                 + "definition!");
         }
         else {
            crosstabAttr.addColHeader(colName);

            if(ft == 2) { // formula field
               crosstabAttr.addFormulaCol(colName, MigratorUtil.genFormulaText(colName));
            }
         }

         // Only the first column group's sort direction is used for all column headers.
         if(i == 0) {
            crosstabAttr.setColOrder(MigratorUtil.GetSortingMethod(getCrossTabGroupAttr("SortDirection"), currentType,
               currentName));
         }

         Color headerColor = MigratorUtil.
            getJavaColor(getCrossTabGroupAttr("BackColor"));
         if(headerColor != null) {
            crosstabAttr.setColBackground(colName, headerColor);
         }
      }

      getCrossTabSummaryFields();
      // The count is read from the summary-definition cursor that getCrossTabSummaryFields sets
      // up. Each summary overwrites the single summary column and formula, so the last one wins.
      int sucount = (int)getSummaryFieldDefinitionCount();
      for(int i=0;i<sucount;i++) {
         getNextSummaryFieldDefinition();
         int summaryKind = 1;

         try {
            summaryKind = Integer.parseInt(getSummaryFieldDefinitionAttr("SummarizedFieldKind"));
         }
         catch(NumberFormatException ex) {
         }

         String field = getSummaryFieldDefinitionAttr("SummarizedField");
         String colName = MigratorUtil.getSummaryName(field);

         crosstabAttr.setSummaryCol(colName);
         if(summaryKind == 2) {
            crosstabAttr.addFormulaCol(colName, MigratorUtil.genFormulaText(colName));
         }
         crosstabAttr.setFormula(getFormula(getSummaryFieldDefinitionAttr(
            "SummaryType")));
      }

      crosstabAttr.setRepeatRowLabels(getCrossTabObjectAttr(
         "EnableRepeatRowLabels").equals("true"));
      crosstabAttr.setSuppressRowGrandTotal(getCrossTabObjectAttr(
         "EnableSuppressRowGrandTotals").equals("true"));
      crosstabAttr.setSuppressColumnGrandTotal(getCrossTabObjectAttr(
         "EnableSuppressColumnGrandTotals").equals("true"));

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " Due to Crystal's bug, GrandTotal background color " +
                           "may be lost.");

      TableXElement tableRef = new TableXElement(stylesheet);
      tableRef.setProperty("query", query);
      tableRef.setFilter(crosstabAttr);
      tableRef.setLayout(4);
      // With a known paper size, the crosstab is widened from its left edge toward the page width.
      // Paper size and margins are in inches, times 72 for points.
      String pageSize = stylesheet.getProperty("PageSize");
      if(pageSize != null) {
         Size pageSizes = PaperSize.getSize(pageSize);
         Margin margin = stylesheet.getMargin();
         bounds.width = (int) ((pageSizes.width-margin.right-margin.left)*72.0 -
                               bounds.x);
      }
      sectionBand.addElement(tableRef, bounds);
   }

   void addLineObject(SectionBand sectionBand, int y) {
      // -10 marks an end point that could not be parsed.
      double x1 = -10;
      double y1 = -10;
      double x2 = -10;
      double y2 = -10;

      try {
         x1 = Double.valueOf(getLineObjectAttr("left")).doubleValue()/MigratorUtil.TWIP;
      }
      catch(NumberFormatException ex) {
      }

      try {
         x2 = Double.valueOf(getLineObjectAttr("right")).doubleValue()/MigratorUtil.TWIP;
      }
      catch(NumberFormatException ex) {
      }

      try {
         y1 = (Double.valueOf(getLineObjectAttr("top")).doubleValue()*HRATE + y)/MigratorUtil.TWIP;
      }
      catch(NumberFormatException ex) {
      }

      try {
         y2 = (Double.valueOf(getLineObjectAttr("bottom")).doubleValue() *
               HRATE + y)/MigratorUtil.TWIP;
      }
      catch(NumberFormatException ex) {
      }

      // a missing end point takes the value of the other one
      if(x1 == -10)
         x1 = x2;
      if(x2 == -10)
         x2 = x1;
      if(y1 == -10)
         y1 = y2;
      if(y2 == -10)
         y2 = y1;

      PageLayout.Shape l = new PageLayout.Line(x1, y1, x2, y2);
      l.setColor(MigratorUtil.getJavaColor(getLineObjectAttr("LineColor")));
      l.setStyle(MigratorUtil.getLineStyle(getLineObjectAttr("LineStyle"),
         getLineObjectAttr("LineThickness"), currentType, currentName));
      sectionBand.addShape(l);
   }

   void addBoxObject(SectionBand sectionBand, int y){
      double x = 0;
      double y1 = 0;
      double width = 0;
      double height = 0;

      // One bad value stops the remaining conversions, leaving them at 0.
      try{
         x = Double.valueOf(getBoxObjectAttr("left")).doubleValue()/MigratorUtil.TWIP;
         y1 = (Double.valueOf(getBoxObjectAttr("top")).doubleValue()*HRATE + y)/MigratorUtil.TWIP;
         width = (Double.valueOf(getBoxObjectAttr("right")).doubleValue())/MigratorUtil.TWIP - x;
         height = (Double.valueOf(getBoxObjectAttr("bottom")).doubleValue()*HRATE + y)/MigratorUtil.TWIP - y1;
      }catch(NumberFormatException ex)
      {}

      PageLayout.Rectangle rec = new PageLayout.Rectangle(x, y1,
         width, height);
      rec.setColor(MigratorUtil.getJavaColor(getBoxObjectAttr("LineColor")));
      rec.setFillColor(MigratorUtil.getJavaColor(
         getBoxObjectAttr("FillColor")));
      rec.setStyle(MigratorUtil.getLineStyle(getBoxObjectAttr("LineStyle"),
         getBoxObjectAttr("LineThickness"), currentType, currentName));

      sectionBand.addShape(rec);

      MigratorUtil.Warning(currentType + " " + currentName + ":" + " fill color" +
                           " & rounding are not supported in Style Report");
   }

   void addTextObject(SectionBand sectionBand, int y) {
      boolean shadow = getTextObjectAttr("HasDropShadow").equals("true");
      Rectangle bounds = getBounds(getTextObjectAttr("left"), getTextObjectAttr("top")
         ,getTextObjectAttr("width"),getTextObjectAttr("height"), y, shadow);
      String text = getTextObjectAttr("text");
      String bindname = sectionBand.addTextBox(text, 0, 0, bounds);

      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindname);

      textBoxElementDef.setShadow(shadow);
      textBoxElementDef.setForeground(MigratorUtil.getJavaColor(getTextObjectAttr("TextColor")));
      textBoxElementDef.setBackground(MigratorUtil.getJavaColor(getTextObjectAttr("BackColor")));
      String top_line_Style = getTextObjectAttr("TopLineStyle");

      String left_line_Style = getTextObjectAttr("LeftLineStyle");
      String bottom_line_Style = getTextObjectAttr("BottomLineStyle");
      String right_line_Style = getTextObjectAttr("RightLineStyle");
      textBoxElementDef.setBorders(new Insets(
         MigratorUtil.getLineStyle(top_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(left_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(bottom_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(right_line_Style, currentType, currentName)));

      String alignmentStr = getTextObjectAttr("HorAlignment");

      int alignment;

      try {
         alignment = Integer.parseInt(alignmentStr);
         // top-aligned combined with the horizontal alignment
         alignment = 8 |
            MigratorUtil.getTextAlignment(alignment);
         textBoxElementDef.setTextAlignment(alignment);
      }
      catch(NumberFormatException ex){
      }

      textBoxElementDef.setFont(getTextFont());
      // trim the bias
      textBoxElementDef.setPadding(new Insets(-3,0,0,0));
   }

   void addSQLExpressionField(SectionBand sectionBand, Rectangle rect) {
      // When unsupported objects are discarded, nothing is placed and no warning is logged.
      if(discardUnsupport) {
         return;
      }

      String name = getSQLExpressionFieldDefinitionAttr("name");

      sectionBand.addTextBox(
         "SQLExpressionFieldDefinition: "+name,
         4099, 0, rect);

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addRunningTotalField(SectionBand sectionBand, Rectangle rect,
                             StyleSheet stylesheet)
   {
      String name = getRunningTotalFieldDefinitionAttr("name");
      String totalName = MigratorUtil.getRunningTotalName(name);
      String bindName = sectionBand.addTextBox(totalName, 0, 0,
         rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);
      // The text is read at run time from the running total registered by saveRunningTotalField
      // under the same name.
      textBoxElementDef.setScript("text = runningTotal['" + totalName +
         "'];");
      textBoxElementDef.setProperty("runningTotal", totalName);
   }

   void addParameterField(SectionBand sectionBand, Rectangle rect) {
      if(discardUnsupport) {
         return;
      }

      String name = getParameterFieldDefinitionAttr("name");

      sectionBand.addTextBox("ParameterFieldDefinition: "+name, 4099, 0, rect);

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addFormulaField(GroupAttr group, SectionBand sectionBand,
                        Rectangle rect, Vector formulaCols)
   {
      if(discardUnsupport) {
         return;
      }

      String name = getFormulaFieldDefinitionAttr("name");
      String colName = MigratorUtil.getFormulaName(name);
      String bindName = sectionBand.addTextBox(colName, 0, 0,
                                                         rect);
      TextBoxElementDef textBoxElementDef =
         (TextBoxElementDef)sectionBand.getElement(bindName);
      setFieldObjectAttr(textBoxElementDef, sectionBand);

      String text = getFormulaFieldDefinitionAttr("Text");
      text = MigratorUtil.getFormulaText(text);

      // A formula column is added to the group filter only once per report and shared with group
      // headers.
      if(formulaCols.contains(colName)) {
         sectionBand.setBinding(bindName, colName);
      }
      else {
         group.addFormulaCol(colName,
            MigratorUtil.genFormulaText(colName));
         sectionBand.setBinding(bindName, colName);
         formulaCols.addElement(colName);
      }
   }

   void addBlobFieldObject(SectionBand sectionBand, int y) {
      if(discardUnsupport) {
         return;
      }

      Rectangle bounds = getBounds(getBlobFieldObjectAttr("left"),
         getBlobFieldObjectAttr("top"),getBlobFieldObjectAttr("width"),
         getBlobFieldObjectAttr("height"), y, false);
      String name = getBlobFieldObjectAttr("name");

      sectionBand.addTextBox("BlobFieldObject: "+name, 4099,
                             0, bounds);

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addMapObject(SectionBand sectionBand, int y) {
      if(discardUnsupport) {
         return;
      }

      Rectangle bounds = getBounds(getMapObjectAttr("left"),
         getMapObjectAttr("top"), getMapObjectAttr("width"),
         getMapObjectAttr("height"), y, false);
      String name = getMapObjectAttr("name");

      sectionBand.addTextBox("MapObject: "+name, 4099, 0,
                             bounds);

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addOlapGridObject(SectionBand sectionBand, int y) {
      if(discardUnsupport) {
         return;
      }

      Rectangle bounds = getBounds(getOlapGridObjectAttr("left"),
         getOlapGridObjectAttr("top"), getOlapGridObjectAttr("width"),
         getOlapGridObjectAttr("height"), y, false);
      String name = getOlapGridObjectAttr("name");

      sectionBand.addTextBox("OlapGridObject: "+name, 4099,
                             0, bounds);

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addOleObject(SectionBand sectionBand, int y){
      if(discardUnsupport) {
         return;
      }

      Rectangle bounds = getBounds(getOleObjectAttr("left"),
         getOleObjectAttr("top"),getOleObjectAttr("width"),
         getOleObjectAttr("height"), y, false);
      String name = getOleObjectAttr("name");

      sectionBand.addTextBox("OleObject: "+name, 4099,
                             0, bounds );

      MigratorUtil.Warning(currentType + " " + currentName + ":" +
                           " is not supported in StyleReport.");
   }

   void addGraphObject(StyleSheet stylesheet, SectionBand sectionBand,
                       int y, String query)
   {
      Rectangle bounds = getBounds(getGraphObjectAttr("left"),getGraphObjectAttr("top"),
         getGraphObjectAttr("width"),
                        getGraphObjectAttr("height"),y, false);

      ChartXElement chartRef = new ChartXElement(stylesheet);
      AttributeChartLens chart =
                  (AttributeChartLens)chartRef.getChart();
      chartRef.setProperty("query", query);
      DatasetAttr datasetAttr = (DatasetAttr)chartRef.getFilter();
      // A chart element without an existing filter or descriptor gets fresh ones, which are set
      // back below.
      if(datasetAttr == null){
          datasetAttr = new DatasetAttr();
      }

      ChartDescriptor cd = chartRef.getChartDescriptor();
      if(cd == null) {
         cd = new ChartDescriptor();
      }

      getGraphConditionFields();
      long conditionCount = getGraphConditionFieldCount();
      Vector categories = new Vector();
      for(int i=0;i<conditionCount;i++) {
         getNextGraphConditionField();
         String fieldName = getCurGraphConditionFieldName();
         int ft = MigratorUtil.getNameFieldType(fieldName);
         String colName = MigratorUtil.getConditionName(fieldName);
         if(ft == 2) { // formula field
            datasetAttr.addFormulaCol(colName, MigratorUtil.genFormulaText(colName));
         }
         categories.addElement(colName);
      }

      Vector values = new Vector();
      Vector formulas = new Vector();
      getGraphSummaryFields();
      conditionCount = getGraphSummaryFieldCount();
      for(int i=0;i<conditionCount;i++) {
         getNextGraphSummaryField();
         String fieldName = getSummaryFieldDefinitionAttr("SummarizedField");
         int ft = MigratorUtil.getNameFieldType(fieldName);
         String valueColName = MigratorUtil.getSummaryName(fieldName);
         if(ft == 2){ // formula field
            datasetAttr.addFormulaCol(valueColName, MigratorUtil.genFormulaText(valueColName));
         }
         values.addElement(valueColName);
         formulas.addElement(getFormula(getSummaryFieldDefinitionAttr(
            "SummaryType")));
      }

      setChartAttr(chart, datasetAttr, categories,
                   values, formulas);

      chartRef.setFilter(datasetAttr);
      chartRef.setChartDescriptor(cd);
      sectionBand.addElement(chartRef, bounds);
   }

   void addSubreportObject(StyleSheet mainreportStyleSheet, SectionBand sectionBand,
                           int y, String subStyleSheetFile)
   {
      rSN++;
      Rectangle bounds = getBounds(getSubreportObjectAttr("left"), getSubreportObjectAttr("top")
                                   ,getSubreportObjectAttr("width")
                                   ,getSubreportObjectAttr("height"), y, false);
      // linkMap is shared with the nested parseReport of the subreport, so it must be cleared and
      // filled before that call.
      linkMap.clear();
      linkOrder.removeAllElements();
      getSubreportLinks();
      int linkCount = (int)getSubreportLinkCount();
      String [][] linkParas = new String[linkCount][2];
      // To save all mainreport fields
      for(int j=0;j<linkCount;j++) {
         getNextSubreportLink();
         String field = getSubreportLinkAttr("MainReportField");
         String linkGroup = MigratorUtil.getGroupName(field);
         String linkName = MigratorUtil.getLinkName(field);
         linkMap.put(linkName, "");
         linkOrder.addElement(linkName);

         linkParas[j][0] = "var" + j;
         linkParas[j][1] = linkGroup;
      }

      openSubreport();
      StyleSheet substylesheet = new StyleSheet();
      JDBCQuery q = new JDBCQuery();
      JDBCDataSource ds = new JDBCDataSource();
      // Parsing the subreport runs through the same native cursors, so the main report's current
      // object state is replaced until closeSubreport.
      parseReport(substylesheet, subStyleSheetFile, ds, q);
      Enumeration linkKeys = linkMap.keys();
      UniformSQL sql = q.getSQLDefinition();
      XSelection sel = sql.getSelection();
      Vector subFields = new Vector();

      // Selected columns are compared by bare column name. For example, "nwind.Orders.OrderID"
      // becomes "OrderID".
      for(int j=0;j<sel.getColumnCount();j++) {
         String cname = sel.getColumn(j);
         int idx = cname.lastIndexOf('.');
         if(idx >= 0) {
            cname = cname.substring(idx + 1);
         }

         subFields.addElement(cname);
      }

      // cycle for all links
      while(linkKeys.hasMoreElements()) {
         String linkKey = (String)linkKeys.nextElement();
         String linkValue = (String)linkMap.get(linkKey);

         // Only links that found no matching column here are resolved again. The suffix after
         // NO_AUTO_LINK is the index recorded in createDatasourceQuery.
         if(linkValue.startsWith(NO_AUTO_LINK)) {
            int sequence = -1;
            String sub = linkValue.substring(NO_AUTO_LINK.length());
            try {
               sequence = Integer.parseInt(sub);
            }
            catch(NumberFormatException ex) {
            }

            if(sequence >= 0) {
               // Restarts the link cursor and steps sequence+1 times, so the current link is the
               // one at that index.
               getSubreportLinks();
               for(int j=0;j<sequence+1;j++) {
                  getNextSubreportLink();
               }
               String field = getSubreportLinkAttr("SubReportField");
               // Is this a database field ?
               if(subFields.contains(field)) {
                  XBinaryCondition xbcon = new XBinaryCondition(
                      new XExpression(field, "Field"),
                      new XExpression("$(var"+ sub +")",
                      "Other"), "=");
                  sql.combineWhereByAnd(xbcon);

                  // A resolved link binds varN to the subreport field instead of the main report
                  // group name.
                  linkParas[sequence][1] = field;
               }
               else {
                  MigratorUtil.Warning("Subreport " + currentName + " has a" +
                     " link other than DatabaseFieldDefinitions named " + field +
                     ", which is not supported by Style Report.");
               }
            }
         }
      }

      saveReport(substylesheet, subStyleSheetFile, ds, q);

      File f = new File(subStyleSheetFile);

      SubreportXElement subRef = new SubreportXElement(mainreportStyleSheet);
      try {
         subRef.setResource("/" + f.getName());
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
      for(int j=0;j<linkParas.length;j++) {
         // Links whose group name is empty get no parameter link.
         if(linkParas[j].length == 2 && linkParas[j][1].length() > 0) {
            subRef.setParameterLink(linkParas[j][0], linkParas[j][1]);
         }
      }
      sectionBand.addElement(subRef, bounds);

      closeSubreport();
   }

   /**
    * Takes right/bottom edges instead of width/height and applies no HRATE scaling.
    */
   Rectangle getBounds2(String LeftStr, String TopStr, String RightStr,
                        String BottomStr, int y, boolean shadow)
   {
      int left = 0;
      int top = 0;
      int width = 0;
      int height = 0;

      try {
         left = Math.round(Integer.parseInt(LeftStr)*1f/MigratorUtil.TWIP);
         top = Math.round(Integer.parseInt(TopStr)*1f/MigratorUtil.TWIP);
         width = Math.round((Integer.parseInt(RightStr)-Integer.parseInt(LeftStr))*1f/MigratorUtil.TWIP);
         height = Math.round((Integer.parseInt(BottomStr)-Integer.parseInt(TopStr))*1f/MigratorUtil.TWIP);
         top = Math.round((Integer.parseInt(TopStr)+y)*1f/MigratorUtil.TWIP);
         if(shadow)
            height += SHADOWSIZE;
      }
      catch(NumberFormatException ex) {
      }

      return new Rectangle(left, top, width, height);
   }

   /**
    * Converts twips to points (/20). Vertical values are scaled by HRATE and offset by y, which is
    * already in scaled twips. For example, top=720 with y=0 gives round(720*1.3/20)=47. A bad
    * number leaves every remaining value at 0.
    */
   Rectangle getBounds(String LeftStr, String TopStr, String WidthStr,
                       String HeightStr, int y, boolean shadow)
   {
      int left = 0;
      int top = 0;
      int width = 0;
      int height = 0;

      try {
         left = Math.round(Integer.parseInt(LeftStr)*1f/MigratorUtil.TWIP);
         width = Math.round(Integer.parseInt(WidthStr)*1f/MigratorUtil.TWIP);
         // vertical positions and heights are scaled by HRATE
         height = Math.round((Integer.parseInt(HeightStr))*HRATE/MigratorUtil.TWIP);
         top = Math.round((Integer.parseInt(TopStr)*HRATE+y)*1f/MigratorUtil.TWIP);
      }
      catch(NumberFormatException ex){
      }

      if(shadow)
         height += SHADOWSIZE;

      return new Rectangle(left, top, width, height);
   }

   void setReportAttr(StyleSheet stylesheet, int fahigh) {
      String top_margin_sr = getReportAttr("TopMargin");
      String left_margin_sr = getReportAttr("LeftMargin");
      String bottom_margin_sr = getReportAttr("BottomMargin");
      String right_margin_sr = getReportAttr("RightMargin");

      try{
         double top_margin = Long.parseLong(top_margin_sr)*1.0/MigratorUtil.TWIP/RESOLUTION;
         double left_margin = Long.parseLong(left_margin_sr)*1.0/MigratorUtil.TWIP/RESOLUTION;
         double bottom_margin = Long.parseLong(bottom_margin_sr)*1.0/MigratorUtil.TWIP/RESOLUTION;
         double right_margin = Long.parseLong(right_margin_sr)*1.0/MigratorUtil.TWIP/RESOLUTION;
         // Margins are in twips. 1440 / 20 / 72 = 1 inch, and the page footer height is added on
         // top of that.
         bottom_margin = bottom_margin+fahigh*1.0/MigratorUtil.TWIP/RESOLUTION;
         stylesheet.setMargin(new Margin(top_margin, left_margin, bottom_margin,
                                         right_margin));
         stylesheet.setHeaderFromEdge(0);
         // The footer is placed at the enlarged bottom margin so it sits inside the space reserved
         // for it.
         stylesheet.setFooterFromEdge(bottom_margin);
      }
      catch(NumberFormatException ex) {
      }

      String paperOrientation = getReportAttr("PaperOrientation");
      setPageOrientation(stylesheet, paperOrientation);
   }

   /**
    * Set the page orientation for a stylesheet from a paper orientation
    * attribute value.
    * @param style the stylesheet
    * @param orientation the paper orientation returned by
    * Migrator.getReportAttr("PaperOrientation")
    */
   void setPageOrientation(StyleSheet style, String orientation) {
      // Only 2 selects landscape; anything else, including bad input, is portrait.
      try{
         int orient = Integer.parseInt(orientation);
         switch(orient){
         case 2: // landscape
            style.setProperty("Orientation", "Landscape");
            break;
         default:
            style.setProperty("Orientation", "Portrait");
         }
      }
      catch(NumberFormatException ex) {
         style.setProperty("Orientation", "Portrait");
      }
   }

   void setPageSize(StyleSheet stylesheet, String pageSize){
      // Null or empty defaults to Letter. A non-numeric value sets no page size at all.
      if(pageSize==null || pageSize.length() == 0){
         stylesheet.setProperty("PageSize", "Letter [8.5x11 in]");
         return;
      }

      try {
         switch(Integer.parseInt(pageSize)) {
         case 0:
         case 1:
            stylesheet.setProperty("PageSize", "Letter [8.5x11 in]");
            break;
         case 3:
         case 17:
            stylesheet.setProperty("PageSize", "Tabloid [11x17 in]");
            break;
         case 4:
            stylesheet.setProperty("PageSize", "Ledger [17x11 in]");
            break;
         case 5:
            stylesheet.setProperty("PageSize", "Legal [8.5x14 in]");
            break;
         case 6:
            stylesheet.setProperty("PageSize", "Statement [5.5x8.5 in]");
            break;
         case 7:
            stylesheet.setProperty("PageSize", "Executive [7.25x10.5 in]");
            break;
         case 8:
            stylesheet.setProperty("PageSize", "A3 [297x420 mm]");
            break;
         case 9:
         case 10:
            stylesheet.setProperty("PageSize", "A4 [210x297 mm]");
            break;
         case 11:
            stylesheet.setProperty("PageSize", "A5 [148x210 mm]");
            break;
         case 12:
            stylesheet.setProperty("PageSize", "B4 [250x353 mm]");
            break;
         case 13:
            stylesheet.setProperty("PageSize", "B5 [182x257 mm]");
            break;
         case 14:
            stylesheet.setProperty("PageSize", "Folio [8.5x13 in]");
            break;
         case 15:
            stylesheet.setProperty("PageSize", "Quarto [215x275 mm]");
            break;
         default:
            stylesheet.setProperty("PageSize", "Letter [8.5x11 in]");
            break;
         }
      }
      catch(NumberFormatException ex){
      }
   }

   void setChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                     Vector categories, Vector values, Vector formulas)
   {
      String graphType = getGraphObjectAttr("GraphType");
      // Falls back to style 1 when the graph type or direction cannot be parsed.
      int style = ChartLens.CHART_BAR;
      try {
         int direction = Integer.parseInt(getGraphObjectAttr("GraphDirection"));
         style = getChartType(Integer.parseInt(graphType), direction);
      }
      catch(NumberFormatException e){
      }

      chartLens.setStyle(style);

      switch (style)
      {
         case ChartLens.CHART_BAR:
            setBarChartAttr(chartLens, datasetAttr, categories, values,
                            formulas);
            break;
         case ChartLens.CHART_STACKBAR:
            setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                                 formulas);
            break;
         case ChartLens.CHART_BAR3D:
            setBar3DChartAttr(chartLens, datasetAttr, categories, values,
                              formulas);
            break;
         case ChartLens.CHART_PIE:
            setPieChartAttr(chartLens, datasetAttr, categories, values,
                            formulas);
            break;
         case ChartLens.CHART_PIE3D:
            setPie3DChartAttr(chartLens, datasetAttr, categories, values,
                              formulas);
            break;
         case ChartLens.NO_LABEL | ChartLens.CHART_PIE:
            setPieNolabelChartAttr(chartLens, datasetAttr, categories, values,
                                   formulas);
            break;
         case ChartLens.NO_LABEL | ChartLens.CHART_PIE3D:
            setPie3DNolabelChartAttr(chartLens, datasetAttr, categories, values,
                                     formulas);
            break;
         case 5122:
         case 5378:
            setLineChartAttr(chartLens, datasetAttr, categories, values,
                             formulas);
            break;
         case ChartLens.CHART_STACKAREA:
            setStackAreaChartAttr(chartLens, datasetAttr, categories, values,
                                  formulas);
            break;
         case ChartLens.CHART_BAR3D3D:
            setBar3D3DChartAttr(chartLens, datasetAttr, categories, values,
                                formulas);
            break;
         case ChartLens.INVERTED_CHART | ChartLens.CHART_BAR:
            setInvertedBarChartAttr(chartLens, datasetAttr, categories, values,
                                    formulas);
            break;
         case ChartLens.CHART_STACKBAR3D:
            setStackBar3DChartAttr(chartLens, datasetAttr, categories, values,
                                   formulas);
            break;
         case ChartLens.INVERTED_CHART | ChartLens.CHART_STACKBAR:
            setInvertedStackBarChartAttr(chartLens, datasetAttr, categories,
                                         values, formulas);
            break;
         case 4106:
            setStockChartAttr(chartLens, datasetAttr, categories, values,
                              formulas);
            break;
         case 1041:
            setRadarChartAttr(chartLens, datasetAttr, categories, values,
                              formulas);
            break;
      }

      chartLens.setLegendPosition(getLegendPosition());
   }

   void setBarChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                        Vector categories, Vector values, Vector formulas)
   {
      setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                           formulas);
   }

   void setBar3DChartAttr(AttributeChartLens chartLens,
                          DatasetAttr datasetAttr, Vector categories,
                          Vector values, Vector formulas)
   {

      setBarChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setBar3D3DChartAttr(AttributeChartLens chartLens,
                            DatasetAttr datasetAttr, Vector categories,
                            Vector values, Vector formulas)
   {
      setBarChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setInvertedBarChartAttr(AttributeChartLens chartLens,
                                DatasetAttr datasetAttr, Vector categories,
                                Vector values, Vector formulas)
   {
      setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                           formulas);
   }

   void setStackBarChartAttr(AttributeChartLens chartLens,
                             DatasetAttr datasetAttr, Vector categories,
                             Vector values, Vector formulas)
   {
      // With one category, the values become column-major summaries grouped by it. With two, the
      // first is the label, the second is the dataset label, and only the first value is used.
      // With no category or more than two, nothing is bound.
      int num = categories.size();
      switch(num) {
      case 1:
         String[] commaCat = new String[1];
         commaCat[0] = (String)categories.elementAt(0);
         datasetAttr.addGroupCol(commaCat);

         for(int j=0;j<values.size();j++) {
            datasetAttr.addSummaryCol((String)values.elementAt(j));
            datasetAttr.setFormula(j, (String)formulas.elementAt(j));
         }

         datasetAttr.setRowMajor(false);
         break;
      case 2:
         datasetAttr.setLabelColumn((String)categories.elementAt(0));
         datasetAttr.setDatasetLabelColumn((String)categories.elementAt(1));

         datasetAttr.setSummaryColumn((String)values.elementAt(0));
         datasetAttr.setFormula((String)formulas.elementAt(0));

         datasetAttr.setRowMajor(true);
         break;
      default:
         break;
      }

      String AutoRangeFlag = getGraphObjectAttr("AutoRangeDataAxis");
      // Only an explicit "false" applies the Crystal axis range; otherwise the minimum is pinned
      // to 0. A bad max or min leaves the later setter unapplied.
      if(AutoRangeFlag.equals("false")) {
         String max = getGraphObjectAttr("MaxDataAxisValue");
         String min = getGraphObjectAttr("MinDataAxisValue");
         try {
            chartLens.setMaximum(Double.valueOf(max));
            chartLens.setMinimum(Double.valueOf(min));
         }
         catch(NumberFormatException ex) {
         }
      }
      else {
         chartLens.setMinimum(new Double(0));
      }

      chartLens.setXTitle(getGraphObjectAttr("XAxisTitle"));
      chartLens.setYTitle(getGraphObjectAttr("YAxisTitle"));
      chartLens.setTitleFont(getGraphFont("Title"));
   }

   void setStackBar3DChartAttr(AttributeChartLens chartLens,
                               DatasetAttr datasetAttr, Vector categories,
                               Vector values, Vector formulas)
   {
      setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                           formulas);
   }

   void setInvertedStackBarChartAttr(AttributeChartLens chartLens,
                                     DatasetAttr datasetAttr, Vector categories,
                                     Vector values, Vector formulas)
   {
      setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                           formulas);
   }

   /**
    * Expects at least one category and one value; empty vectors throw
    * ArrayIndexOutOfBoundsException.
    */
   void setPieChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                        Vector categories, Vector values, Vector formulas)
   {
      String[] commaCat = new String[1];
      commaCat[0] = (String)categories.elementAt(0);
      datasetAttr.addGroupCol(commaCat);

      datasetAttr.addSummaryCol((String)values.elementAt(0));
      datasetAttr.setFormula(0, (String)formulas.elementAt(0));

      datasetAttr.setRowMajor(false);
   }

   void setPie3DChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                          Vector categories, Vector values, Vector formulas)
   {
      setPieChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setPieNolabelChartAttr(AttributeChartLens chartLens,
                               DatasetAttr datasetAttr, Vector categories,
                               Vector values, Vector formulas)
   {
      setPieChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setPie3DNolabelChartAttr(AttributeChartLens chartLens,
                                 DatasetAttr datasetAttr, Vector categories,
                                 Vector values, Vector formulas)
   {
      setPieChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setLineChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                         Vector categories, Vector values, Vector formulas)
   {
      setBarChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   void setStackAreaChartAttr(AttributeChartLens chartLens,
                              DatasetAttr datasetAttr, Vector categories,
                              Vector values, Vector formulas)
   {
      setBarChartAttr(chartLens, datasetAttr, categories, values, formulas);
   }

   /**
    * Expects at least one category; every value becomes a summary column.
    */
   void setStockChartAttr(AttributeChartLens chartLens, DatasetAttr datasetAttr,
                          Vector categories, Vector values, Vector formulas)
   {
      String[] commaCat = new String[1];
      commaCat[0] = (String)categories.elementAt(0);
      datasetAttr.addGroupCol(commaCat);

      for(int j=0;j<values.size();j++) {
         datasetAttr.addSummaryCol((String)values.elementAt(j));
         datasetAttr.setFormula(j, (String)formulas.elementAt(j));
      }
      datasetAttr.setRowMajor(false);

      String AutoRangeFlag = getGraphObjectAttr("AutoRangeDataAxis");
      if(AutoRangeFlag.equals("false")) {
         String max = getGraphObjectAttr("MaxDataAxisValue");
         String min = getGraphObjectAttr("MinDataAxisValue");
         try {
            chartLens.setMaximum(Double.valueOf(max));
            chartLens.setMinimum(Double.valueOf(min));
         }
         catch(NumberFormatException ex) {
         }
      }
      else {
         chartLens.setMinimum(new Double(0));
      }

      chartLens.setXTitle(getGraphObjectAttr("XAxisTitle"));
      chartLens.setYTitle(getGraphObjectAttr("YAxisTitle"));

      chartLens.setTitleFont(getGraphFont("Title"));
   }

   void setRadarChartAttr(AttributeChartLens chartLens,
                          DatasetAttr datasetAttr, Vector categories,
                          Vector values, Vector formulas)
   {
      setStackBarChartAttr(chartLens, datasetAttr, categories, values,
                           formulas);
   }

   void setFieldObjectAttr(TextBoxElementDef textBoxElementDef,
                           SectionBand sectionBand)
   {
      textBoxElementDef.setForeground(MigratorUtil
                                      .getJavaColor(getFieldObjectAttr("TextColor")));
      textBoxElementDef.setBackground(MigratorUtil
                                      .getJavaColor(getFieldObjectAttr("BackColor")));
      String top_line_Style = getFieldObjectAttr("TopLineStyle");

      String left_line_Style = getFieldObjectAttr("LeftLineStyle");
      String bottom_line_Style = getFieldObjectAttr("BottomLineStyle");
      String right_line_Style = getFieldObjectAttr("RightLineStyle");
      textBoxElementDef.setBorders(new Insets(
         MigratorUtil.getLineStyle(top_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(left_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(bottom_line_Style, currentType, currentName),
         MigratorUtil.getLineStyle(right_line_Style, currentType, currentName)));

      String alignmentStr = getFieldObjectAttr("HorAlignment");
      int alignment;

      try{
         alignment = Integer.parseInt(alignmentStr);
         // top-aligned combined with the horizontal alignment
         alignment = 8 |
            MigratorUtil.getTextAlignment(alignment);
         textBoxElementDef.setTextAlignment(alignment);
      }
      catch(NumberFormatException ex){
      }

      String shadow = getFieldObjectAttr("HasDropShadow");
      textBoxElementDef.setShadow(shadow.equals("true"));
      textBoxElementDef.setFont(getFieldFont());
      // trim the bias
      textBoxElementDef.setPadding(new Insets(-3,0,0,0));
   }

   String createDatasourceQuery(StyleSheet stylesheet, JDBCDataSource ds,
                                JDBCQuery q)
   {
      getDatabase();
      getDatabaseTables();
      getTableLinks();

      int dscount = (int)getDatabaseTableCount();
      int crtlkcount=(int)getTableLinkCount();

      // The registry file properties are set before getRegistry so that the registries read those
      // files.
      if(datasourceFile != null && datasourceFile.length() > 0) {
         ReportEnv.setProperty("datasource.registry.file",datasourceFile);
      }

      if(queryFile != null && queryFile.length() > 0) {
         ReportEnv.setProperty("query.registry.file",queryFile);
      }

      DataSourceRegistry dsreg = DataSourceRegistry.getRegistry();
      QueryRegistry qreg = QueryRegistry.getRegistry();

      Hashtable tableLocationMap = new Hashtable();
      String jdbcsource = null;
      String jdbcStr = null;
      String url = null;
      StringBuffer sb = null;
      UniformSQL uniformSQL = new UniformSQL();
      JDBCSelection sel = new JDBCSelection();

      boolean merge = mergeEqual;

      Vector columns = new Vector();

      for(int i=0;i<dscount;i++) {
         getNextDatabaseTable();
         String tname = getDatabaseTableAttr("name"); // table name, such as "orders" of "nwind.mdb"
         jdbcsource = getDatabaseTableAttr("logOnServerName");

         if(jdbcsource != null && jdbcsource.length() > 0) {
            jdbcStr = getDatabaseTableAttr("location");
         }
         else {
            jdbcsource = "defaultDatasource";
            MigratorUtil.Warning("the DSN used doesn't indicate a datasource!" +
                                 " To make the generated report work, create a new DSN indicating " +
                                 getDatabaseTableAttr("location") + " as the " + "datasource," +
                                 " and modify the datasource name " + "in the" +
                                 " QueryBuilder." , true);

            jdbcStr = getDatabaseTableAttr("sublocation");
            // A table without a server name never merges with existing datasources or queries.
            merge = false;
         }

         if(url == null) {
            url = jdbcsource;
         }
         else if(!url.equals(jdbcsource)) {
            MigratorUtil.Warning("Crystal report has more than one data source: " +
                                 url + " and " + jdbcsource + ".");
         }

         // Make sure the same table isn't added twice
         boolean addedTable = false;

         // Hashtable.contains checks values, not keys. Two table names with the same location
         // share one FROM entry, while both names still map to that location for joins.
         if(tableLocationMap.contains(jdbcStr)) {
            addedTable = true;
         }

         tableLocationMap.put(tname, jdbcStr);

         if(!addedTable) {
            uniformSQL.addTable(jdbcStr);

            getDatabaseFieldDefinitions();
            int dfdcount=(int)getDatabaseFieldDefinitionCount();

            for(int m=0;m<dfdcount;m++) {
               getNextDatabaseFieldDefinition();
               String column = getDatabaseFieldDefinitionAttr("databaseFieldName");
               // Columns are deduplicated case-insensitively across all tables. A column name
               // already seen in an earlier table is not selected again.
               if(!columns.contains(column.toLowerCase())) {
                  columns.addElement(column.toLowerCase());

                  sb = new StringBuffer(100);
                  sb.append(jdbcStr); // Source Table Name, such as 'nwind.Orders'
                  sb.append(".");
                  sb.append(column);
                  String columnName = sb.toString();
                  sel.addColumn(columnName);
                  sel.setTable(columnName, jdbcStr);
                  String type = getDatabaseFieldDefinitionAttr("ValueType");
                  if(type.length() > 0) {
                     sel.setType(columnName, getColType(type));
                  }
               }
            }
         }
      }

      uniformSQL.setSelection(sel);

      for(int i=0;i<crtlkcount;i++) {
         getNextTableLink();
         int joinType = 4;
         try {
            joinType = Integer.parseInt(getTableLinkAttr("JoinType"));
         }
         catch(NumberFormatException e) {
         }

         String sourceTable = getTableLinkAttr("SourceTable");
         jdbcStr = (String)tableLocationMap.get(sourceTable);
         String sourceTableStr = jdbcStr;
         String destinationTable = getTableLinkAttr("DestinationTable");
         jdbcStr = (String)tableLocationMap.get(destinationTable);
         String destinationTableStr = jdbcStr;
         Vector sourceFieldsVec = new Vector();
         Vector destinationFieldsVec = new Vector();
         long sourceFieldCount = getTableLinkFields("Source");
         for(int m=0;m<sourceFieldCount;m++){
            getNextTableLinkField();
            String fieldName = getDatabaseFieldDefinitionAttr("DatabaseFieldName");
            sourceFieldsVec.addElement(fieldName);
         }

         long destinationFieldCount = getTableLinkFields("Destination");
         for(int m=0;m<destinationFieldCount;m++){
            getNextTableLinkField();
            String fieldName = getDatabaseFieldDefinitionAttr("DatabaseFieldName");
            destinationFieldsVec.addElement(fieldName);
         }

         // Source and destination link fields are paired by position, so both lists are expected
         // to have the same length and order.
         for(int m=0;m<sourceFieldCount;m++){
            XJoin join = new XJoin(
               new XExpression(sourceTableStr+"."+(String)sourceFieldsVec.elementAt(m), "Field"),
               new XExpression(destinationTableStr+"."+(String)destinationFieldsVec.elementAt(m), "Field"),
               MigratorUtil.getJoinType(joinType, currentType, currentName));
            uniformSQL.addJoin(join);
         }
      }

      // linkMap holds the subreport link names filled in by addSubreportObject before this
      // subreport is parsed. A key that matches a selected column case-insensitively gets an
      // automatic where-condition against $(varN). Otherwise it is marked NO_AUTO_LINK plus N, so
      // the caller can resolve it from the subreport's own field.
      // cycle for all links
      for(int autoLink = 0; autoLink < linkOrder.size(); autoLink++) {
         String key = (String)linkOrder.elementAt(autoLink);
         // a repeated link name is handled at its first index
         if(linkOrder.indexOf(key) != autoLink) {
            continue;
         }
         String column = (String)linkMap.get(key);

         if(column.length() <= 0) {
            // go through all columns to see if we can find a match
            for(int i=0;i<sel.getColumnCount();i++) {
               String col = sel.getColumn(i);

               if(col.equalsIgnoreCase(key)) {
                  column = col;
                  linkMap.put(key, column);
                  break;
               }
            }
         }

         // If subreport field is equal to the field key in linkMap,
         // then do automatic join.
         if(column.length() > 0) {
            XBinaryCondition xbcon = new XBinaryCondition(
                new XExpression(column, "Field"),
                new XExpression("$(var"+ autoLink +")",
                "Other"), "=");
            uniformSQL.combineWhereByAnd(xbcon);
         }
         else {
            linkMap.put(key, NO_AUTO_LINK + autoLink);
         }
         // N is the key's link index, matched or not.
      }

      // The name suffix increases until no registered datasource has that name. For example,
      // "_CR_report_0" becomes "_CR_report_1".
      DSName = dsPrefix + (String)rSNMap.get(stylesheet) + "_" + dsNum;
      while(dsreg.getDataSource(DSName) != null) {
         dsNum++;

         DSName = dsPrefix + MigratorUtil.getFileMainName((String)
                           rSNMap.get(stylesheet)) + "_" + dsNum;
      }

      ds.setName(DSName);
      ds.setURL("jdbc:odbc:" + jdbcsource);
      ds.setRequireLogin(false);

      JDBCDataSource newds = ds;

      // When an equal datasource already exists, the new one is renamed DO_NOT_SAVE so saveReport
      // skips it, and the query points at the existing one.
      if(merge) {
         String[] datasources = dsreg.getDataSourceNames();
         for(int i = 0; i < datasources.length; i++) {
            if(ds.equals(dsreg.getDataSource(datasources[i]))) {
               ds.setName(DO_NOT_SAVE);
               newds = (JDBCDataSource) dsreg.getDataSource(datasources[i]);
               break;
            }
         }
      }

      String queryName = qPrefix + (String)rSNMap.get(stylesheet) + "_" + qNum;
      while(qreg.getQuery(queryName) != null) {
         qNum++;
         queryName = qPrefix + MigratorUtil.getFileMainName((String)
                           rSNMap.get(stylesheet)) + "_" + qNum;
      }

      q.setName(queryName);
      q.setDataSource(newds);
      q.setSQLDefinition(uniformSQL);

      // An equal existing query is reused by name, and the new query is marked so it is not saved.
      if(merge) {
         String[] queries = qreg.getQueryNames();
         for(int i = 0; i < queries.length; i++) {
            if(q.equals(qreg.getQuery(queries[i]))) {
               q.setName(DO_NOT_SAVE);
               return queries[i];
            }
         }
      }

      return queryName;
   }

   /**
    * Map a Crystal value type code to a column type name.
    */
   String getColType(String type) {
      String colType = "string";

      try {
         int typei = Integer.parseInt(type);

         switch(typei) {
         case 1:
         case 2:
            colType = "byte";
            break;

         case 3:
         case 4:
            colType = "short";
            break;

         case 5:
         case 6:
            colType = "integer";
            break;

         case 7:
         case 8:
            colType = "double";
            break;

         case 9:
            colType = "boolean";
            break;

         case 10:
            colType = "date";
            break;

         case 11:
         case 16:
            colType = "time";
            break;

         case 12:
            colType = "string";
            break;

         default:
            colType = "userDefined";
         }
      }
      catch(NumberFormatException e) {
      }

      return colType;
   }

   void saveRunningTotalField(StyleSheet stylesheet, String sectionElementStr, 
                                        SectionLens lens){
    getRunningTotalFieldDefinitions();

    currentType = "RunningTotalObject";

    // The count is re-read from the native side on every pass.
    for(long j=0;j<getRunningTotalFieldDefinitionCount();j++){
       getNextRunningTotalFieldDefinition();

       currentName = getRunningTotalFieldDefinitionAttr("Name");

       RunningTotalAttr attr = new RunningTotalAttr();
       String totalName = MigratorUtil.getRunningTotalName(
          getRunningTotalFieldDefinitionAttr("Name"));
       attr.setName(totalName);
       attr.setDataElement(sectionElementStr);
       attr.setSummaryColumn(MigratorUtil.getGroupName(
          getRunningTotalFieldDefinitionAttr("SummarizedField")));
       String summaryCommand = getRunningTotalSummaryType(totalName);
       // Empty strings mean the setting is left at its default.
       if(summaryCommand.length()>0)
          attr.setSummaryCommand(summaryCommand);

       String evaluateOn = getRunningTotalEvaluate(totalName, lens);
       if(evaluateOn.length() > 0)
          attr.setEvaluateOnChange(evaluateOn);

       String resetAt = getRunningTotalReset(totalName, lens);
       if(resetAt.length() > 0)
          attr.setResetOnChange(resetAt);

       stylesheet.addRunningTotal(attr);
    }
      }

   /**
    * Any parse failure, including a bad group number, leaves the result as "", which means no
    * reset.
    */
   String getRunningTotalReset(String totalName, SectionLens lens) {
      String bandName = "";
         try{
         int resetCondition = Integer.parseInt(
             getRunningTotalFieldDefinitionAttr("ResetCondition"));
         switch(resetCondition){
         case 0: // never
            break;
         case 1: // field
            bandName = MigratorUtil.getGroupName(getRunningTotalFieldDefinitionAttr(
               "ResetConditionField"));
            break;
         case 2: // group
            bandName = getRunningTotalFieldDefinitionAttr("ResetGroupNumber");

            bandName = getSectionBind(lens, Integer.parseInt(bandName));
            break;
         case 3: // formula
            MigratorUtil.Warning(currentType + " " + currentName + ":" +
               " has unsupported reset type: 'Reset using a formula: " +
               getRunningTotalFieldDefinitionAttr("ResetConditionFormula") + "'");
            break;
         default:
            break;
            }
      }catch(NumberFormatException ex){
      }

      return bandName;
   }

   String getRunningTotalEvaluate(String totalName, SectionLens lens) {
      String bandName = "";
      int evaluateCondition = 0;

      try{
         evaluateCondition = Integer.parseInt(
             getRunningTotalFieldDefinitionAttr("EvaluateCondition"));
      }
      catch(NumberFormatException ex) {
               }

      switch(evaluateCondition){
      case 0: // never
         break;
      case 1: // field
         bandName = MigratorUtil.getGroupName(getRunningTotalFieldDefinitionAttr(
            "EvaluateConditionField"));
         break;
      // If the group number cannot be parsed, the raw attribute text is returned as the band name.
      case 2: // group
         bandName = getRunningTotalFieldDefinitionAttr("EvaluateGroupNumber");
         try{
            bandName = getSectionBind(lens, Integer.parseInt(bandName));
         }
         catch(NumberFormatException ex) {
         }
         break;
      case 3: // formula
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " has unsupported evaluate type: 'Evaluate using a formula: " +
                              getRunningTotalFieldDefinitionAttr("EvaluateConditionFormula") + "'");
         break;
      default:
         break;
      }

      return bandName;
   }

   String getRunningTotalSummaryType(String totalName) {
      String summaryCommand = "";
      int summaryType=0;

      try{
         summaryType = Integer.parseInt(getRunningTotalFieldDefinitionAttr(
             "SummaryType"));
      }catch(NumberFormatException ex){
      }

      // A type that cannot be parsed becomes 0, which maps to "Sum".
      switch(summaryType){
      case 0:
         summaryCommand = "Sum";
         break;
      case 1:
         summaryCommand = "Average";
         break;
      case 2:
         summaryCommand = "Variance";
         break;
      case 3:
         summaryCommand = "StandardDeviation";
         break;
      case 4:
         summaryCommand = "Max";
         break;
      case 5:
         summaryCommand = "Min";
         break;
      case 6:
         summaryCommand = "Count";
         break;
      case 7:
         summaryCommand = "PopulationVariance";
         break;
      case 8:
         summaryCommand = "PopulationStandardDeviation";
         break;
      case 9:
         summaryCommand = "DistinctCount";
         break;
      case 10:
         summaryCommand = "Correlation(" + MigratorUtil.getGroupName(
            getRunningTotalFieldDefinitionAttr("SecondarySummarizedField")) +
             ")";
         break;
      case 11:
         summaryCommand = "Covariance(" + MigratorUtil.getGroupName(
            getRunningTotalFieldDefinitionAttr("SecondarySummarizedField")) +
             ")";
         break;
      case 12:
         summaryCommand = "WeightedAverage(" + MigratorUtil.getGroupName(
            getRunningTotalFieldDefinitionAttr("SecondarySummarizedField")) +
             ")";
         break;
      case 13:
         summaryCommand = "Median";
         break;
      case 14:
         summaryCommand = "PthPercentile(" + getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") + ")";
         break;
      case 15:
         summaryCommand = "NthLargest(" + getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") + ")";
         break;
      case 16:
         summaryCommand = "NthSmallest(" + getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") + ")";
         break;
      case 17:
         summaryCommand = "Mode";
         break;
      case 18:
         summaryCommand = "NthMostFrequent(" + getRunningTotalFieldDefinitionAttr("SummaryOperationParameter") + ")";
         break;
      case 19:
         summaryCommand = "Percentage";
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " has unsupported formula: " + summaryCommand);
         break;
      default:
         break;
      }

      return summaryCommand;
   }

   /**
    * Walks depth levels into the nested lens; depth 1 is the first group, because the outer level
    * is the page/report band pair. Returns the binding of the first bound element in that level's
    * header, or "" when none is bound.
    */
   String getSectionBind(SectionLens lens, int depth) {
      SectionLens toSearch = (SectionLens)lens.getSectionContent();

      for(int i=1;i<depth;i++) {
         toSearch = (SectionLens)toSearch.getSectionContent();
      }

      SectionBand band = toSearch.getSectionHeader()[0];
      for(int i=0;i<band.getElementCount();i++) {
         String eid = band.getElement(i).getID();
         String colName = band.getBinding(eid);
         if(colName != null && colName.length() > 0) {
            return colName;
         }
      }

      return "";
   }

   int getLegendPosition(){
      String showLegend = getGraphObjectAttr("EnableShowLegend");
      if(showLegend.equals("false")) {
         return 0; // no legend
      }

      // A missing or unparsable position keeps 4, which hits the default below and shows no
      // legend.
      int position = 4;

      try{
         position = Integer.parseInt(getGraphObjectAttr("LegendPosition"));
      }
      catch(NumberFormatException ex) {
               }

      switch(position){
      case 0:
         return 4;  // bottom
      case 1:
         return 1;  // right top
      case 2:
         return 32; // right
      default:
         return 0;  // no legend
      }
   }

   /**
    * Direction 1 selects the first style of each pair; any other direction selects the second.
    */
   int getChartType(int type, int direction) {
      int style = ChartLens.CHART_BAR;
      switch(type) {
      case 0:
         if(direction == 1) {
            style = ChartLens.CHART_BAR;
         }
         else {
            style = ChartLens.INVERTED_CHART | ChartLens.CHART_BAR;
         }
         break;
      case 1:
         if(direction == 1) {
            style = ChartLens.CHART_STACKBAR;
         }
         else {
            style = ChartLens.INVERTED_CHART | ChartLens.CHART_STACKBAR;
         }
         break;
      case 3:
         if(direction == 1) {
            style = ChartLens.CHART_BAR3D;
         }
         else {
            style = ChartLens.INVERTED_CHART | ChartLens.CHART_BAR;
         }
         break;
      case 4:
         if(direction == 1) {
            style = ChartLens.CHART_STACKBAR3D;
         }
         else {
            style = ChartLens.INVERTED_CHART | ChartLens.CHART_STACKBAR;
         }
         break;
      // Cases 10 to 15 warn and then fall through to the line chart case. Case 13 itself gets no
      // warning.
      case 10:
      case 11:
      case 12:
      case 14:
      case 15:
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " Chart type: " + type +" is not supported " +
                              "in StyleReport and will be treated as " +
                              "CHART_LINE.");
      case 13:
         // line chart
         if(direction == 1) {
            style = 5122;
         }
         else {
            style = 5378;
         }
         break;
      // These cases warn and then fall through to case 21, the stacked area.
      case 20:
      case 22:
      case 23:
      case 24:
      case 25:
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " Chart type: " + type
                              +" is not supported in StyleReport"
                              + " and will be treated as "+
                              "CHART_STACKAREA.");
      case 21:
         style = ChartLens.CHART_STACKAREA;
         break;
      case 30:
         switch(getPieLabel()){
         case 0: // none
         style = ChartLens.NO_LABEL | ChartLens.CHART_PIE;
         break;
         default:
         style = ChartLens.CHART_PIE;
         break;
         }
         break;
      case 31:
         switch(getPieLabel()){
         case 0: // none
            style = ChartLens.NO_LABEL | ChartLens.CHART_PIE3D;
            break;
         default:
            style = ChartLens.CHART_PIE3D;
            break;
         }
         break;
      case 50:
      case 51:
      case 52:
      case 53:
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " Chart type: " + type +" is not supported " +
                              "in StyleReport and will be treated as " +
                              "CHART_BAR3D3D.");
         style = ChartLens.CHART_BAR3D3D;
         break;
      // Case 81 warns and then falls through to case 80.
      case 81:
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " Chart type: " + type +" is not supported " +
                              "in StyleReport and will be treated as "+
                              "CHART_RADAR.");
      case 80:
         style = 1041;
         break;
      case 100:
         style = 4106;
         break;
      default:
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " Chart type: " + type +" is not supported " +
                              "in StyleReport and will be treated " +
                              "as CHART_BAR3D.");
         style = ChartLens.CHART_BAR3D;
         break;
      }

      return style;
   }

   private int getPieLabel(){
      int direction = 0;

      try{
         direction = Integer.parseInt(getGraphObjectAttr("DataPoint"));
      }
      catch(NumberFormatException ex) {
      }

      switch(direction){
      // none
      case 0:
         return 0;
         // label
         case 1:
         return 1;
         // value
      case 2:
         // crShowValue warns and then falls through to return a labelled pie.
         MigratorUtil.Warning(currentType + " " + currentName + ":" +
                              " DataPoint type: crShowValue is not supported in" + 
                              "Style Report and will be treated as crShowLabel");
      default:
         return 1;
      }
   }

   private Font createFont(boolean bold, boolean italic, boolean strikethrough,
               boolean underline, String name, String size)
   {
      int style = Font.PLAIN;

      style |= bold ? Font.BOLD : 0;
      style |= italic ? Font.ITALIC : 0;
      // Strikethrough and underline are passed as extra style bits beyond the AWT bold and italic
      // bits.
      style |= strikethrough ? 32 : 0;
      style |= underline ? 16 : 0;

      // A size that cannot be parsed keeps 10 points. For example, 97500 / 9750 = 10.
      int fsize = 10;

      try {
         // 9750 convert to points
         fsize = Math.round(Long.parseLong(size)/9750f);
      }
      catch(NumberFormatException e) {
      }

      return new StyleFont(MigratorUtil.getFontName(name), style, fsize,
                           4097);
   }

   private Font getTextFont() {
      boolean bold = getTextObjectAttr("FontBold").equals("true");
      boolean italic = getTextObjectAttr("FontItalic").equals("true");
      boolean strikethrough = getTextObjectAttr(
         "FontStrikethrough").equals("true");
      boolean underline = getTextObjectAttr(
         "FontUnderline").equals("true");
      String name = getTextObjectAttr("FontName");
      String size = getTextObjectAttr("FontSize");

      return createFont(bold, italic, strikethrough, underline, name, size);
   }

   private Font getFieldFont() {
      boolean bold = getFieldObjectAttr("FontBold").equals("true");
      boolean italic = getFieldObjectAttr("FontItalic").equals("true");
      boolean strikethrough = getFieldObjectAttr(
         "FontStrikethrough").equals("true");
      boolean underline = getFieldObjectAttr(
         "FontUnderline").equals("true");
      String name = getFieldObjectAttr("FontName");
      String size = getFieldObjectAttr("FontSize");

      return createFont(bold, italic, strikethrough, underline, name, size);
   }

   private Font getGraphFont(String prefix) {
      boolean bold = getGraphObjectAttr(
         prefix + "FontBold").equals("true");
      boolean italic = getGraphObjectAttr(
         prefix + "FontItalic").equals("true");
      boolean strikethrough = getGraphObjectAttr(
         prefix + "FontStrikethrough").equals("true");
      boolean underline = getGraphObjectAttr(
         prefix + "FontUnderline").equals("true");
      String name = getGraphObjectAttr(prefix + "FontName");
      String size = getGraphObjectAttr(prefix + "FontSize");

      return createFont(bold, italic, strikethrough, underline, name, size);
   }

   String getFormula(String str){
      int code=0;

      try{
         code = Integer.parseInt(str);
      }
      catch(NumberFormatException ex) {
      }

      return getFormula(code);
   }

   /**
    * The operation parameter and secondary field come from the current summary definition. A
    * parameter that cannot be parsed becomes 0, so "NthLargest" turns into "NthLargest(0)".
    */
   String getFormula(int code){
      int argu=0;

      try{
         argu = Integer.parseInt(
            getSummaryFieldDefinitionAttr("SummaryOperationParameter"));
      }
      catch(NumberFormatException ex) {
      }

      String sfField = MigratorUtil.getSummaryName(getSummaryFieldDefinitionAttr("SecondarySummarizedField"));

      // Unknown codes fall back to "Sum" with a warning. An unparsable code is treated as 0, which
      // is also "Sum".
      switch(code) {
      case 0:
         return "Sum";
      case 1:
         return "Average";
      case 2:
         return "Variance";
      case 3:
         return "StandardDeviation";
      case 4:
         return "Max";
      case 5:
         return "Min";
      case 6:
         return "Count";
      case 7:
         return "PopulationVariance";
      case 8:
         return "PopulationStandardDeviation";
      case 9:
         return "DistinctCount";
      case 10:
         return "Correlation(" + sfField + ")";
      case 11:
         return "Covariance(" + sfField + ")";
      case 12:
         return "WeightedAverage(" + sfField + ")";
      case 13:
         return "Median";
      case 14:
         return "PthPercentile(" + argu + ")";
      case 15:
         return "NthLargest(" + argu + ")";
      case 16:
         return "NthSmallest(" + argu + ")";
      case 17:
         return "Mode";
      case 18:
         return "NthMostFrequent(" + argu + ")";
      default:
         MigratorUtil.Warning(
            currentType + " " + currentName + ":" +
            " Summary type: " + code +
            " is not supported in StyleReport and will be treated " +
            "as SUM_FORMULA.");
         return "Sum";
      }
   }

   /**
    * Builds nested lenses from the inside out. gh[i] is paired with gf from the opposite end
    * because group footers arrive in reverse order of their headers. For gh=[ph,g1,g2] and
    * gf=[f2,f1,rf], the lenses are (g2,detail,f2), then (g1,..,f1), then (ph,..,rf), and the
    * outermost one is returned. gf must hold at least as many bands as gh.
    */
   DefaultSectionLens getSectionLens(Vector gh, SectionBand detailBand,
                                     Vector gf)
   {
      DefaultSectionLens firstSec =
         new DefaultSectionLens((SectionBand)gh.elementAt(gh.size()-1),
                                detailBand, (SectionBand)gf.elementAt(0));
      Vector sectionLens = new Vector();
      sectionLens.addElement(firstSec);

      int y=gh.size()-2, z=1;
      while(y>=0) {
         SectionBand lgh = (SectionBand)gh.elementAt(y);
         SectionBand lgf = (SectionBand)gf.elementAt(z);
         DefaultSectionLens lens1 =
            new DefaultSectionLens(lgh, (SectionLens)sectionLens.lastElement(),
                                   lgf);
         sectionLens.addElement(lens1);

         y--;
         z++;
      }

      return (DefaultSectionLens)sectionLens.lastElement();
   }

   public void saveReport(StyleSheet stylesheet, String outputFile,
                          JDBCDataSource ds, JDBCQuery q)
   {
      // The report file is written before the registries. Any failure is logged and not rethrown,
      // so callers cannot tell whether the save succeeded.
      try {
         FileOutputStream fo = new FileOutputStream(outputFile);
         Builder builder = Builder.getBuilder(Builder.TEMPLATE, fo, ".");
         builder.write(stylesheet);
         fo.close();

         DataSourceRegistry dsreg = DataSourceRegistry.getRegistry();
         QueryRegistry qreg = QueryRegistry.getRegistry();
         // Entries renamed DO_NOT_SAVE refer to an existing registered datasource or query.
         if(!ds.getName().equals(DO_NOT_SAVE)) {
             dsreg.setDataSource(ds);
         }
         if(!q.getName().equals(DO_NOT_SAVE)) {
             qreg.setQuery(q);
         }
         qreg.save();
         dsreg.save();
      }
      catch(Exception ex) {
         MigratorLog.print(ex);
      }
   }

   public static void main(String[] args) {
      if(args.length < 2) {
         System.out.println("Usage: java Migrator inputfile outputfile");
         return;
      }

      Migrator migrator = new Migrator();
      // Command-line runs discard unsupported objects instead of placing placeholder text boxes.
      migrator.setEnv(null, null, null, null, null, null, true);
      StyleSheet stylesheet = migrator.migrate(args[0], args[1]);

      if(stylesheet != null) {
         try {
            XSessionManager.getSessionManager().execute(stylesheet);
         }
         catch(Exception ex) {
            MigratorLog.print(ex);
         }

         PreviewView view = Previewer.createPreviewer();
         view.setExitOnClose(true);
         view.zoom(-1.0);
         view.pack();
         view.setVisible(true);
         view.print(stylesheet);

         String print = ReportEnv.getProperty("print");
         if(print != null && print.equals("true")) {
            view.printAction();
         }
      }
   }

   /**
    * Set the migration environment. Null values keep the current settings.
    */
   public void setEnv(String datasourceFile, String queryFile, String dsPrefix,
                      String qPrefix, String subSuffix, String logFile,
                      boolean discardUnsupport)
   {
      if(queryFile != null) {
         this.queryFile = queryFile;
      }

      if(datasourceFile != null) {
         this.datasourceFile = datasourceFile;
      }

      if(dsPrefix != null) {
         Migrator.dsPrefix = dsPrefix;
      }

      if(qPrefix != null) {
         Migrator.qPrefix = qPrefix;
      }

      if(subSuffix != null) {
         Migrator.subSuffix = subSuffix;
      }

      if(logFile != null) {
         MigratorLog.setLogFile(logFile);
      }

      // Unlike the other arguments, this flag is always applied, including false.
      this.discardUnsupport = discardUnsupport;
   }

   public void setMergeEqual(boolean mergeEqual) {
      this.mergeEqual = mergeEqual;
   }

   public boolean getMergeEqual() {
      return mergeEqual;
   }

   static {
      System.loadLibrary("MigratorVc");
      new MigratorUtil(); // fills the font-name table
   }

   int SHADOWSIZE=5;

   /**
    * Set the resolution of imported output.
    */
   public static int RESOLUTION = 72; // in points

   /**
    * Set the section space of new stylesheet.
    */
   public static int BAND_SPACE = 0; // in pixels

   /**
    * Vertical scaling factor between crystal and stylereport.
    */
   public static float HRATE = 1.3f;

   /**
    * The prefix of the datasource generated.
    */
   public static String dsPrefix = "_CR_";

   /**
    * The number surffix of datasource generated.
    */
   public int dsNum = 0;

   /**
    * The name of new created datasource.
    */
   public String DSName;

   /**
    * The prefix of the query generated.
    */
   public static String qPrefix = "_CR_";

   /**
    * The number surffix of query generated.
    */
   public int qNum = 0;

   /**
    * The surffix before sub-srt generated.
    */
   public static String subSuffix = "_SUB";

   /**
    * The number surffix before sub-srt generated.
    */
   public int subNum = 0;

   /**
    * The name of sub-srt generated.
    */
   public String subName;

   /**
    * To record the current type when converting.
    */
   String currentType = "";

   /**
    * To record the current name when converting.
    */
   String currentName = "";

   /**
    * The query registry file to use; the default is used when empty.
    */
   String queryFile = "";

   String datasourceFile = "";

   /**
    * Whether to discard unsupported objects.
    */
   boolean discardUnsupport = false;

   /**
    * 1. if this flag is set to true, the datasource/query generated will
    * be merged with the existing same datasource/query, instead of being
    * completely new.
    *
    * 2. if this flag is set to false, the datasource/query generated will
    * always be new, even if a same datasource/query already exists. The
    * new datasource/query will be assigned with a different name.
    */
   boolean mergeEqual = false;

   /**
    * A string used as datasource/query name, to indicate that this
    * datasource/query won't be saved.
    */
   static String DO_NOT_SAVE = "ThisDsOrQurShouldNotBeSaved";

   /**
    * Prefix of a linkMap value whose link got no automatic join; the link index follows it.
    */
   public static String NO_AUTO_LINK = "........";

   private int rSN = 0;

   private Hashtable rSNMap = new Hashtable();
   /**
    * Subreport link name to matched column; it is cleared for each subreport.
    */
   private Hashtable linkMap = new Hashtable();
   /**
    * Subreport link names in link order; it is cleared for each subreport.
    */
   private Vector linkOrder = new Vector();
}
