/*
 * Holds what is needed to render one section band: the band, its type, level and height, the
 * offset and advance fields that callers set, and an Attributes snapshot of the band's background,
 * borders, border colors, height, underlay flag and vertical separators. Equality needs the same
 * band and type references, exact numeric matches and matching snapshots, so the hash uses only
 * level and type.
 */
package fendato.report.internal;

import fendato.report.SectionBand;

import java.awt.Color;
import java.io.Serializable;

/**
 * This class holds the context information for a section band render.
 */
public class SectionBandInfo implements Serializable, Cacheable {
   /**
    * Constructor.
    */
   public SectionBandInfo(SectionBand band, String type,
			  int level, float height) {
      this.band = band;
      this.type = type;
      this.level = level;
      this.height = height;
	// Attributes copies the band's values now, so later changes to the band are not seen here
	// until a new instance is built.
	this.attrs = new Attributes(band);
   }

   public int hashCode() {
      // The type must be non-null, or this throws a NullPointerException. Equal objects share a
      // level and the same type reference, so their hashes agree; for level 2 the result is 2 plus
      // the type string's hash.
      return level + type.hashCode();
   }

   public boolean equals(Object obj) {
      if(obj instanceof SectionBandInfo) {
	  SectionBandInfo info = (SectionBandInfo) obj;
	  // Band and type are compared by reference, so equal strings held in separate instances do
	  // not match; floats use ==, so a NaN height never matches.
	  return  info.band == band && info.type == type &&
	     info.level == level && info.height == height && 
	     info.advance == advance && info.offset == offset &&
	     info.attrs.equals(attrs);
      }

      return false;
   }

   public Object clone() {
      try {
	 SectionBandInfo sbi = (SectionBandInfo) super.clone();
	 // super.clone is shallow, so the snapshot is cloned to give the copy its own Attributes,
	 // though the separator array inside it stays shared.
	 sbi.attrs = (Attributes)attrs.clone();
	 return sbi;
      }
      catch(Exception e) {}

      // If either clone step throws, the original object itself is returned instead of a copy.
      return this;
   }

   static class Attributes implements Serializable, Cloneable {
      public Attributes(SectionBand band) {
	 bg = band.getBackground();
	 topBorder = band.getTopBorder();
	 leftBorder = band.getLeftBorder();
	 bottomBorder = band.getBottomBorder();
	 rightBorder = band.getRightBorder();
	 topBorderColor = band.getTopBorderColor();
	 leftBorderColor = band.getLeftBorderColor();
	 bottomBorderColor = band.getBottomBorderColor();
	 rightBorderColor = band.getRightBorderColor();
	 bandHeight = band.getHeight();
	 underlay = band.isUnderlay();
	 vlines = band.getVSeparators();
      }

      public int getVSeparatorCount() {
	 return vlines.length;
      }

      public int getVSeparatorPosition(int index) {
	 return getVSeparator(index).getPosition();
      }

      public int getVSeparatorBorder(int index) {
	 return getVSeparator(index).getBorder();
      }

      public Color getVSeparatorColor(int index) {
	 return getVSeparator(index).getColor();
      }
   
      /**
       * Get an indexed vertical separator.
       * @param index the index of the vertical separator.
       * @return the specified vertical separator.
       */
      public SectionBand.Separator getVSeparator(int index) {
         // An index outside zero to count minus one throws ArrayIndexOutOfBoundsException.
         return vlines[index];
      }

      public Color getBackground() {
	 return bg;
      }

      public int getTopBorder() {
	 return topBorder;
      }

      public int getLeftBorder() {
	 return leftBorder;
      }

      public int getBottomBorder() {
	 return bottomBorder;
      }

      public int getRightBorder() {
	 return rightBorder;
      }

      public Color getTopBorderColor() {
	 return topBorderColor;
      }

      public Color getLeftBorderColor() {
	 return leftBorderColor;
      }

      public Color getBottomBorderColor() {
	 return bottomBorderColor;
      }

      public Color getRightBorderColor() {
	 return rightBorderColor;
      }

      public float getHeight() {
	 return bandHeight;
      }
      
      public boolean isUnderlay() {
	 return underlay;
      }

      public boolean equals(Object obj) {
	 if(obj instanceof Attributes) {
	    Attributes attrs = (Attributes) obj;

	    // Background is compared by value: two nulls match, while one null against a colour does
	    // not.
	    if(bg != attrs.bg) {
	       if(bg == null || attrs.bg == null || !bg.equals(attrs.bg)) {
		  return false;
	       }
	    }

	    // Border colors are compared by reference, and the vertical separators take no part in the
	    // comparison.
	    return topBorder == attrs.topBorder &&
	       leftBorder == attrs.leftBorder &&
	       bottomBorder == attrs.bottomBorder &&
	       rightBorder == attrs.rightBorder &&
	       topBorderColor == attrs.topBorderColor &&
	       leftBorderColor == attrs.leftBorderColor &&
	       bottomBorderColor == attrs.bottomBorderColor &&
	       rightBorderColor == attrs.rightBorderColor &&
	       bandHeight == attrs.bandHeight &&
	       underlay == attrs.underlay;
	 }

	 return false;
      }

      public Object clone() throws CloneNotSupportedException {
	 return super.clone();
      }

      private Color bg;
      private int topBorder;
      private int leftBorder;
      private int bottomBorder;
      private int rightBorder;
      private Color topBorderColor;
      private Color leftBorderColor;
      private Color bottomBorderColor;
      private Color rightBorderColor;
      private float bandHeight;
      private boolean underlay = false;
      private SectionBand.Separator[] vlines = new SectionBand.Separator[0];
   }

   public SectionBand band;
   /**
    * The constructor always replaces this default with its argument.
    */
   public String type = "Content";
   public int level;
   public float height;
   /**
    * The constructor does not set advance or offset, so both start at zero, and equality still
    * compares them.
    */
   public float advance = 0;
   public float offset;
   public Attributes attrs;
}
