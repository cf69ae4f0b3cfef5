package fendato.uql.builder;

import javax.swing.JPanel;

/**
 * PropertyPane is the base of the panes that show and edit the properties
 * of an object, such as a query.
 * @see QueryProperty
 */
public abstract class PropertyPane extends JPanel {
}
