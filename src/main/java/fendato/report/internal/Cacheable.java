package fendato.report.internal;

/**
 * An object that ObjectCache can share: equal objects are replaced by one
 * cached clone.
 */
public interface Cacheable {
   /**
    * Make a copy for the cache.
    */
   public Object clone();
}
