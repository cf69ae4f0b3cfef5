package fendato.report.internal;

import fendato.report.CompositeElement;
import fendato.report.CompositeLens;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.TextLens;
import fendato.report.lens.DefaultTextLens;

/**
 * A composite element prints the parts its composite lens gives, in order,
 * each from where the last one stopped. Strings and text lenses become
 * text elements; spaces, tabs, separators and newlines become the matching
 * elements, with the attributes the lens set in the context.
 */
public class CompositeElementDef extends BaseElement implements CompositeElement {
   /**
    * Create a composite element.
    * @param report the report the element belongs to.
    * @param lens the lens giving the parts.
    */
   public CompositeElementDef(ReportSheet report, CompositeLens lens) {
      super(report, false);
      this.lens = lens;
   }

   /**
    * Get the lens giving the parts.
    */
   public CompositeLens getComposite() {
      return lens;
   }

   /**
    * Set the lens giving the parts.
    */
   public void setComposite(CompositeLens lens) {
      this.lens = lens;
   }

   /**
    * Start printing again from the first part.
    */
   public void resetPrint() {
      super.resetPrint();
      // With parts null, the next print starts the lens again with a fresh context.
      parts = null;
      current = null;
   }

   /**
    * Print the parts from where the last page stopped.
    * @return true if the parts continue on the next page.
    */
   public boolean print(StylePage page, ReportSheet report) {
      super.print(page, report);

      if(!checkVisible()) {
         return false;
      }

      // This is the first print since a reset. The element's own alignment and font become the
      // defaults the lens may change for its parts.
      if(parts == null) {
         parts = getComposite();
         parts.reset();
         context = new DefaultContext();
         context.setAlignment(getAlignment());
         context.setFont(getFont());
      }

      // Each pass prints one part. current survives across calls, so a part that runs over a page
      // goes on from where it stopped.
      while(true) {
         if(current == null) {
            Object obj = parts.nextElement(context);

            if(obj == null) {
               return false;
            }

            current = createElement(obj, report);
         }

         // This check comes after current is fetched, so a part fetched at the bottom of a full
         // page is kept and printed first on the next page.
         if(report.printHead.y >= report.printBox.height) {
            return true;
         }

         // A block part starts and ends on a line of its own.
         if(current.isBlock()) {
            report.newline();
         }

         boolean more = current.print(page, report);

         if(current.isBlock()) {
            report.newline();
         }

         // current is kept so the next page continues this part.
         if(more) {
            return true;
         }

         current = null;
      }
   }

   /**
    * Make the element that prints a part.
    */
   private BaseElement createElement(Object obj, ReportSheet report) {
      BaseElement elem;

      if(obj instanceof ReportElement) {
         // An element from the lens keeps its own font, alignment and foreground. Only a nonzero
         // indent from the context replaces its own.
         elem = (BaseElement) obj;
         // It is reset so it prints from its start even if it was printed before.
         elem.resetPrint();

         // an indent the lens set, as a table of contents does per level
         if(context.indent != 0) {
            elem.setIndent(context.indent);
         }

         return elem;
      }
      else if(obj == CompositeLens.NEWLINE) {
         elem = new NewlineElementDef(report, 1, false);
      }
      else if(obj instanceof CompositeLens.Space) {
         elem = new SpaceElementDef(report, ((CompositeLens.Space) obj).pixels);
      }
      else if(obj instanceof CompositeLens.Separator) {
         elem = new SeparatorElementDef(report,
            ((CompositeLens.Separator) obj).style);
      }
      else if(obj instanceof CompositeLens.Tab) {
         CompositeLens.Tab tab = (CompositeLens.Tab) obj;
         TabElementDef tabelem = new TabElementDef(report, tab.fill);

         tabelem.setRightTab(tab.right);
         // The tab stops are those in the context when the tab is fetched.
         tabelem.setTabStops(context.getTabStops());
         elem = tabelem;
      }
      else if(obj instanceof TextLens) {
         elem = new TextElementDef(report, obj);
      }
      else {
         // Any other object is printed as its toString text.
         elem = new TextElementDef(report, new DefaultTextLens(obj.toString()));
      }

      // The context's values at fetch time apply; the foreground always comes from the composite
      // itself.
      elem.setFont(context.getFont());
      elem.setAlignment(context.getAlignment());
      elem.setIndent(context.indent);
      elem.setForeground(getForeground());
      return elem;
   }

   /**
    * Get the type name of the element.
    */
   public String getType() {
      return "Composite";
   }

   /**
    * Copy the element; the copy prints from its first part.
    */
   public Object clone() {
      CompositeElementDef elem = (CompositeElementDef) super.clone();
      // The copy must not share the print state, so it starts from the first part. context is
      // rebuilt when parts is null.
      elem.parts = null;
      elem.current = null;
      return elem;
   }

   private CompositeLens lens;
   /**
    * Print state is transient; after deserialization parts is null, so printing restarts.
    */
   private transient CompositeLens parts;
   private transient DefaultContext context;
   private transient BaseElement current;
}
