package fendato.uql;

import fendato.uql.service.XEngine;

/**
 * XFactory gives the data service and the repository of this process. Both
 * are served by one engine, created on first use.
 */
public class XFactory {
   /**
    * Get the data service that runs queries.
    */
   public static XDataService getDataService() {
      // This returns the same object as getRepository, so queries and definitions share one
      // engine.
      return getRepository();
   }

   /**
    * Get the repository of data sources, data models and queries.
    */
   public static synchronized XRepository getRepository() {
      // The method is synchronized, so concurrent first calls still create only one engine.
      if(engine == null) {
         engine = new XEngine();
      }

      return engine;
   }

   private static XRepository engine;
}
