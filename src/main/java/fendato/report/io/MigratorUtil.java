package fendato.report.io;

import fendato.report.internal.GroupAttr;
import fendato.report.io.crystal.MigratorLog;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;

/**
 * MigratorUtil contains utility methods for Migrator.
 */
public class MigratorUtil {
   /**
    * Fills the static font table shared by every instance, so getFontName maps nothing until some
    * MigratorUtil has been constructed. Constructing again only re-puts the same entries.
    */
   public MigratorUtil() {
      fontnames.put("system", "dialog");
      fontnames.put("helvetica", "dialog");
      fontnames.put("courier", "dialoginput");
      fontnames.put("times", "serif");
      fontnames.put("arial", "serif");
   }

   // return substring between start and end
   public static String substring(String aLongString, String start, String end) {
      // A null start means the text is taken from index 0. A null or absent end means it runs to
      // the end of the string. For example, substring("{#total}", "{#", "}") gives "total".
      int beginIndex = start == null? 0 : aLongString.indexOf(start) +
         start.length();
      if(beginIndex < 0) {
         beginIndex = 0;
      }

      int endIndex = end == null? -1 : aLongString.indexOf(end);
      if(endIndex < 0) {
         endIndex = aLongString.length();
      }

      return aLongString.substring(beginIndex, endIndex);
   }

   // get running total name from {#name}
   public static String getRunningTotalName(String runningTotalName) {
      return substring(runningTotalName, "{#", "}");
   }

   // get link name from aLongString like @name.%col%{name.%col%}
   public static String getLinkName(String expression) {
      // Takes the text between the first '{' and the first '}'. Without a '}', indexOf gives -1
      // and substring throws StringIndexOutOfBoundsException.
      return expression.substring(
         expression.indexOf("{") + 1, expression.indexOf("}"));
   }

   // get group name from {group_name.group_col}
   // since there might be variable/formula in the field, if the
   // link does not start with '@', we can only assume it is a group.
   public static String getGroupName(String grpname) {
      if(grpname.length() <= 0) {
         return "";
      }

      // getNameFieldType calls getLinkName, so grpname must contain a '}'.
      int ftype = getNameFieldType(grpname);

      switch (ftype) {
         case 1: // group
            // For "{orders.date}" this gives "date", the part after the first dot.
            int start = grpname.indexOf(".");
            int end = grpname.indexOf("}");

            if (start >= 0 && end >= 0 && start < end) {
               return grpname.substring(start + 1, end);
            }

            return "";

         case 2: // formula
            return getFormulaName(grpname);

         case 0: // variable
         default:
            return "";
      }
   }

   // get summary name from {group_name.group_col}
   // there is no distinction between group and summary for now
   public static String getSummaryName(String sumname) {
      return getGroupName(sumname);
   }

   // get condition name from {group_name.group_col}
   public static String getConditionName(String condname) {
      return getGroupName(condname);
   }

   // get formula name from @name%col%{name%col%}
   public static String getFormulaName(String formulaname) {
      // For "{@total}" this gives "total": the text after '@' and up to the first '}'.
      int beginIndex = formulaname.indexOf("@");
      int endIndex = formulaname.indexOf("}");

      if (beginIndex >= 0 && endIndex >= 0 && beginIndex < endIndex) {
         return formulaname.substring(beginIndex + 1, endIndex);
      }

      return "";
   }

   // infer the field type from the field name
   public static int getNameFieldType(String fieldname) {
      String fname = getLinkName(fieldname);

      // The formula test is on the braced part only, so the '@' must come right after '{'.
      if(fname.startsWith("@")) {
         return 2; // formula
      }
      else if(fname.indexOf(".") > 0) { // xxx.yyy
         return 1; // group
      }

      return 1; // group
   }

   // get the java awt color from a long string stored in BGR order
   public static Color getJavaColor(String color) {
      // An unparseable string leaves 0 and yields black.
      long lcolor = 0;

      try {
         lcolor = Long.parseLong(color);
      }
      catch(NumberFormatException e) {
      }

      // A positive value wider than 24 bits yields null instead of a color.
      if((lcolor & ~0xFFFFFFL) > 0) {
         return null;
      }

      // The low byte is red and the high byte is blue. So 255 gives (255,0,0) and 16711680 gives
      // (0,0,255).
      int icolor = (int) (lcolor & 0xFFFFFF);
      return new Color(icolor & 0xFF, (icolor & 0xFF00) >> 8,
         (icolor & 0xFF0000) >> 16);
   }

   // map Crystal text alignment to StyleReport text alignment
   public static int getTextAlignment(int align) {
      // Codes outside 0..4 fall back to left alignment.
      int newalign = 1; // left

      switch(align) {
         case 0:
            newalign = 1; // left
            break;
         case 1:
            // ALIGN_DEFAULT
            newalign = 1; // left
            break;
         case 2:
            newalign = 2; // center
            break;
         case 3:
            newalign = 4; // right
            break;
         case 4:
            // ALIGN_JUSTIFY
            newalign = 1; // left
            break;
      }

      return newalign;
   }

   // get a canonical font name on stylereport
   public static String getFontName(String fontname) {
      // The lookup is case-insensitive. Unmapped names come back unchanged, with their original
      // case.
      Object newFontname = fontnames.get(fontname.toLowerCase());

      return newFontname == null ? fontname : newFontname.toString();
   }

   // convert sql to combo sheet formula text, commenting out every line
   public static String getFormulaText(String sql) {
      // Each segment keeps its trailing "\n" and gets "// " in front. "a\nb" becomes "// a\n// b".
      // The last segment is always emitted, so "a\n" becomes "// a\n// ".
      String lineSep = "\n";
      String commentLead = "// ";
      String text = "";
      String part = "";
      int index = 0;

      do {
         part = "";

         if((index = sql.indexOf(lineSep)) >= 0) {
            part = sql.substring(index + 1, sql.length());
            sql = sql.substring(0, index + 1);
         }

         text += commentLead + sql;
         sql = part;
      } while(index >= 0);

      return text;
   }

   // generate combo sheet formula text from summary field
   public static String genFormulaText(String summary) {
      String commentLead = "//overwrite the script below.\n";

      // genFormulaText("x") gives "//overwrite the script below.\nthis.text='@x';".
      return commentLead + "this.text='@" + summary + "';";
   }

   // get the main file name without the file name extension
   public static String getFileMainName(String fileName) {
      // getName drops any directory part. The name is cut at the first ".rpt", which is matched
      // case-sensitively, so "/r/sales.rpt" gives "sales".
      return substring(new File(fileName).getName(), null, ".rpt");
   }

   // generate the sub report file name from the main file name
   public static String genSubFileName(String mainFileName, String subReportName) {
      // The main name is lowercased but subReportName is not. The extension moves to the end, so
      // "Main.srt" and "Sub1" give "mainSub1.srt". Without ".srt", no extension is added.
      String subFileName = mainFileName.toLowerCase();
      String ftag = "";

      if(subFileName.endsWith(SR_EXTENSION)) {
         subFileName = substring(subFileName, null, SR_EXTENSION);
         ftag = SR_EXTENSION;
      }

      return subFileName + subReportName + ftag;
   }

   // get the sorting methods supported by the StyleReport. It only supports
   // the ascending and descending.
   public static int GetSortingMethod(String sorting, String page,
      String tName)
   {
      // Unparseable input stays 0 and so maps to ascending, with no warning.
      int method = 0;

      try {
         method = Integer.parseInt(sorting);
      }
      catch(NumberFormatException e) {
      }

      switch(method) {
         // ASCENDING
         case 0:
            return 1;
         // DESCENDING
         case 1:
            return 2;
         // ASCENDING_BY_POSITION
         case 2:
         // DESCENDING_BY_POSITION
         case 3:
         // NO_ORDER
         case 4:
         default:
            // Every unsupported method adds to the shared warning count.
            Warning(page + " " + tName + ": unsupported sord method: " +
               sorting + ". Convert to SORT_NONE.");
            return 0;
      }
   }

   // get the line style for stylereport
   public static int getLineStyle(String style, String page, String tName) {
      try {
         // With no detail, LIB_LINE always maps to 4097.
         return getLineStyle(Integer.parseInt(style), null, page, tName);
      }
      catch(NumberFormatException e) {
         // default style
         return 4097;
      }
   }

   // get the line style for stylereport and the line detail under class 'Line'
   public static int getLineStyle(String style, String detail, String page,
      String tName)
   {
      try {
         return getLineStyle(Integer.parseInt(style), detail, page, tName);
      }
      catch(NumberFormatException e) {
         // default style
         return 4097;
      }
   }

   // get the line style for stylereport
   public static int getLineStyle(int style, String page, String tName) {
      return getLineStyle(style, null, page, tName);
   }

   /**
    * Convert a crystal line style to a StyleReport line style. The line
    * detail is only used when the style is LIB_LINE.
    */
   public static int getLineStyle(int style, String detail, String page,
      String tName)
   {
      int cnvstyle = 0;

      switch(style) {
         // LIB_NONE
         case 0:
            // no line
            cnvstyle = 0;
            break;
         case 1:
            // LIB_LINE
            if(detail == null) {
               // A null detail skips the detail lookup and uses the same value as LIB_SINGLE.
               cnvstyle = 4097;
               break;
            }

            // An unparseable detail stays 0 and takes the LIB_OLD_BY_STYLE value.
            int dval = 0;

            try {
               dval = Integer.parseInt(detail);
            }
            catch(NumberFormatException e) {
            }

            switch(dval) {
               case 0: // LIB_OLD_BY_STYLE
                  cnvstyle = 266240;
                  break;
               case 10: // LIB_SINGLE
                  cnvstyle = 4097;
                  break;
               case 30: // LIB_DOUBLE_DRAW
               case 20: // LIB_DOUBLE_LINE
                  cnvstyle = 4098;
                  break;
               case 70: // LIB_1PT_DOT_LINE
               case 60: // LIB_THICKDOT_LINE
               case 50: // LIB_DOT_LINE
               case 40: // LIB_SINGLEDOT_LINE
                  cnvstyle = 4099;
                  break;
               default:
                  cnvstyle = 4097;
                  break;
            }

            break;
         case 2:
            // LIB_BOLD_LINE
            cnvstyle = 8195;
            break;
         case 3:
            // LIB_BROKEN_LINE
            cnvstyle = 4241;
            break;
         case 4:
            // LIB_DOUBLE_LINE
            cnvstyle = 4145;
            break;
         default:
            Warning(page + " " + tName + ": Line style: " + style +
               " is not supported in StyleReport" +
               " and will be treated as NO_BORDER.");
            cnvstyle = 0;
      }

      return cnvstyle;
   }

   // get the join type supported by the StyleReport. Unsupported join
   // types are converted to an equal join.
   public static String getJoinType(int attrvalue, String page, String tName) {
      switch(attrvalue) {
         // JOIN_EQUAL
         case 4:
            return "=";
         // LEFT_JOIN
         case 5:
            return "*=";
         // RIGHT_JOIN
         case 6:
            return "=*";
         // JOIN_UNKNOWN
         case 0:
         // JOIN_UNWANTED
         case 1:
         // JOIN_BOTTOM_UP
         case 2:
         // JOIN_CHANGE
         case 3:
         // FULL_OUTER_JOIN
         case 7:
         // JOIN_ALL_OTHERS
         case 13:
         // JOIN_IF
         case 14:
         // JOIN_NEWPAGEAFTER
         case 15:
            Warning(page + " " + tName + ": Join type: " + attrvalue +
               " is not supported in StyleReport" +
               " and will be treated as EQUAL.");
            return "=";
         // JOIN_GREATER_THAN
         case 8:
            return ">";
         // JOIN_LESS_THAN
         case 9:
            return "<";
         // JOIN_GREATER_EQUAL
         case 10:
            return ">=";
         // JOIN_LESS_EQUAL
         case 11:
            return "<=";
         // JOIN_NOT EQUAL
         case 12:
            return "!=";
         default:
      }

      // Values matching no case reach here and are warned about and treated the same as the listed
      // unsupported types.
      Warning(page + " " + tName + ": Join type: " + attrvalue +
         " is not supported in StyleReport" +
         " and will be treated as EQUAL.");
      return "=";
   }

   // warn user that migration may not work correctly
   public static void Warning(String msg) {
      MigratorLog.print("Warning: " + msg);
      // The count is static and shared by all migrations in the JVM, so call resetWarningCount
      // before a run. The increment is not synchronized.
      warnings++;
   }

   // warn user that migration may not work correctly
   public static void Warning(String msg, boolean devonly) {
      MigratorLog.print("Warning: " + msg, devonly);
      warnings++;
   }

   public static void resetWarningCount() {
      warnings = 0;
   }

   public static int getWarningCount() {
      return warnings;
   }

   // examine if a column is grouped by the group attributes
   public static boolean hasGroupColumn(GroupAttr attr, String column) {
      String[][] groupCols = attr.getGroupCols();

      for(int i = 0; i < groupCols.length; i++) {
         for(int j = 0; j < groupCols[i].length; j++) {
            // Calls equals on each stored entry, so null entries throw NullPointerException. A
            // null column simply matches nothing.
            if(groupCols[i][j].equals(column)) {
               return true;
            }
         }
      }

      return false;
   }

   private static int warnings = 0;
   private static Hashtable fontnames = new Hashtable();
   /**
    * There are 20 twips per point.
    */
   public static final int TWIP = 20;
   public static final String SR_EXTENSION = ".srt";
}
