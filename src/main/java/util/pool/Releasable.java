/*
 * Verifier kept by a pooled object; the InUseReleasable subclass throws from release while its
 * flag marks the object as returned to a FactoryPool.
 */
package util.pool;

public abstract class Releasable {

    protected Releasable() {
    }

    /**
     * Throws if the object has already been returned to its pool.
     */
    public abstract void release();

    public static class InUseReleasable extends Releasable {

        /**
         * True while the object sits in the pool; volatile so a flag set by one thread is seen by
         * another using a shared pool.
         */
        public volatile boolean inUse;

        public InUseReleasable() {
            super();
        }

        @Override
        public void release() {
            if (inUse) {
                throw new IllegalStateException("Already released");
            }
        }
    }

}
