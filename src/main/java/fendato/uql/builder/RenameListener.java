package fendato.uql.builder;

import java.util.EventListener;

/**
 * RenameListener is notified when a name is changed.
 */
public interface RenameListener extends EventListener {
  /**
   * Called after a name changes; old and new names come from the event.
   */
  void valueChanged(RenameEvent event);
}
