package fendato.uql.builder;

import java.util.EventObject;

/**
 * RenameEvent indicates that a name was changed.
 */
public class RenameEvent extends EventObject {
  /**
   * Constructor.
   * @param source the action source generated this event.
   * @param oname the old name.
   * @param name the new name.
   */
  public RenameEvent(Object source, String oname, String name) {
    // The source is required by EventObject; the names are stored as given, and either may be
    // null.
    super(source);
    this.oname = oname;
    this.name = name;
  }

  /**
   * Get the old name.
   * @return the old name.
   */
  public String getOldName() {
    return oname;
  }

  /**
   * Get the new name.
   * @return the new name.
   */
  public String getNewName() {
    return name;
  }

  /**
   * Stringify this event.
   */
  public String toString() {
    // Null names print as "null" through string concatenation.
    return "RenameEvent[" + getSource() + ", " + oname + ", " + name + "]";
  }

  String oname;
  String name;
}
