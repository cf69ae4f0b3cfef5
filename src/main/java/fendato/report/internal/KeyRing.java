package fendato.report.internal;

import java.util.Hashtable;

/**
 * KeyRing stores the report key of each thread group. This allows one thread
 * to use another thread group's key.
 */
public class KeyRing {
   static {
      // Default key location: sree.home, then uql.home, then the current directory.
      String homedir = System.getProperty("sree.home");

      if(homedir == null) {
         homedir = System.getProperty("uql.home");
      }

      if(homedir == null) {
         homedir = ".";
      }

      defKey = new ReportKey(homedir);
   }

   /**
    * Set the key for the thread group.
    */
   public static void setKey(ThreadGroup group, String key) {
      // This replaces any earlier key for the same group.
      keymap.put(group, new ReportKey(key));
   }

   /**
    * Set the default key.
    */
   public static void setDefaultKey(String key) {
      defKey = new ReportKey(key);
   }

   /**
    * Get the report key of current thread.
    */
   public static ReportKey getKey() {
      ThreadGroup group = getThreadGroup(Thread.currentThread());
      ReportKey key = null;

      // Thread.getThreadGroup returns null once a thread has ended.
      if(group != null) {
         key = (ReportKey) keymap.get(group);
      }

      // Groups with no key of their own use the default key.
      return key == null ? defKey : key;
   }

   /**
    * Get the original thread group of the specified thread.
    */
   public static ThreadGroup getThreadGroup(Thread thread) {
      ThreadGroup group = (ThreadGroup) threadmap.get(thread);
      // A thread registered by start reports the group it was given. Any other thread reports its
      // own group.
      return (group == null) ? thread.getThreadGroup() : group;
   }

   /**
    * Start the keyring.
    */
   public static void start(Thread thread, ThreadGroup group) {
      threadmap.put(thread, group);
   }

   /**
    * Stop the keyring. This removes the thread's group mapping. It must be
    * called before a thread exits.
    */
   public static void stop(Thread thread) {
      // The map holds the Thread until this removes it.
      threadmap.remove(thread);
   }

   static Hashtable keymap = new Hashtable();
   static ReportKey defKey;

   static Hashtable threadmap = new Hashtable();
}
