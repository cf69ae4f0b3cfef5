/*
 * Runs painting code for its side effects alone: each draw, fill, copy and clear call returns at
 * once, and each drawImage reports success. Only color, font and clip are kept, with the clip
 * stored as a Rectangle in the current coordinates, so layout code can read back what it set. Text
 * is measured through Common.getFontMetrics, so sizes match the report's own measuring. A graphics
 * from create starts with the same state but owns its clip, so narrowing the child's clip leaves
 * the parent's unchanged.
 */
package fendato.report.internal;

import fendato.report.Common;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;

/**
 * A graphics that draws nothing. Painting on it runs a painter's layout,
 * such as the areas a chart painter records, without output. It keeps its
 * color, font and clip, and measures text like the report does.
 */
public class EmptyGraphics extends Graphics {
   /**
    * Create a graphics with no clip, black color and the default font.
    */
   public EmptyGraphics() {
   }

   public Graphics create() {
      EmptyGraphics g = new EmptyGraphics();
      g.color = color;
      g.font = font;
      // Copy the rectangle, since clipRect, setClip and translate change or replace the clip and
      // must not reach the graphics this one came from.
      g.clip = (clip == null) ? null : new Rectangle(clip);
      return g;
   }

   public void translate(int x, int y) {
      // No origin is stored, so the clip is the only state to move: shifting it by the opposite
      // amount keeps it in the new coordinates, e.g. clip (10,10,50,50) after translate(5,5)
      // becomes (5,5,50,50).
      if(clip != null) {
         clip.translate(-x, -y);
      }
   }

   public Color getColor() {
      return color;
   }

   public void setColor(Color c) {
      color = c;
   }

   public void setPaintMode() {
   }

   public void setXORMode(Color c) {
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public FontMetrics getFontMetrics(Font f) {
      return Common.getFontMetrics(f);
   }

   public Rectangle getClipBounds() {
      // A fresh copy, so a caller changing the result cannot change the clip.
      return (clip == null) ? null : new Rectangle(clip);
   }

   public void clipRect(int x, int y, int width, int height) {
      Rectangle r = new Rectangle(x, y, width, height);
      // With no clip the rectangle becomes the clip; otherwise the two are intersected, e.g.
      // (0,0,100,50) with (80,40,40,40) gives (80,40,20,10).
      clip = (clip == null) ? r : clip.intersection(r);
   }

   public void setClip(int x, int y, int width, int height) {
      clip = new Rectangle(x, y, width, height);
   }

   public Shape getClip() {
      return getClipBounds();
   }

   public void setClip(Shape clip) {
      // Any shape is reduced to its bounding box.
      this.clip = (clip == null) ? null : clip.getBounds();
   }

   public void copyArea(int x, int y, int width, int height, int dx, int dy) {
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
   }

   public void fillRect(int x, int y, int width, int height) {
   }

   public void clearRect(int x, int y, int width, int height) {
   }

   public void drawRoundRect(int x, int y, int width, int height,
                             int arcWidth, int arcHeight) {
   }

   public void fillRoundRect(int x, int y, int width, int height,
                             int arcWidth, int arcHeight) {
   }

   public void drawOval(int x, int y, int width, int height) {
   }

   public void fillOval(int x, int y, int width, int height) {
   }

   public void drawArc(int x, int y, int width, int height, int startAngle,
                       int arcAngle) {
   }

   public void fillArc(int x, int y, int width, int height, int startAngle,
                       int arcAngle) {
   }

   public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
   }

   public void drawString(String str, int x, int y) {
   }

   public void drawString(AttributedCharacterIterator iterator, int x, int y) {
   }

   public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
      // True tells the caller the image is fully drawn, so it does not wait for the observer to be
      // called back.
      return true;
   }

   public boolean drawImage(Image img, int x, int y, int width, int height,
                            ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int x, int y, Color bgcolor,
                            ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int x, int y, int width, int height,
                            Color bgcolor, ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2,
                            ImageObserver observer) {
      return true;
   }

   public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                            int sx1, int sy1, int sx2, int sy2,
                            Color bgcolor, ImageObserver observer) {
      return true;
   }

   public void dispose() {
   }

   private Color color = Color.black;
   private Font font = new Font("Serif", Font.PLAIN, 10);
   private Rectangle clip;
}
