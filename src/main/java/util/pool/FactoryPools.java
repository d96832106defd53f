/*
 * Wraps androidx Pools so that an empty pool creates an object with a Factory instead of returning
 * null, and each object goes through a Resetter on its way back in. FactoryPool.acquire and
 * release also flip the inUse flag of a Poolable's verifier, which lets Releasable.release detect
 * an object that has already been handed back. The static helpers pick the backing pool:
 * SimplePool for single-thread use, SynchronizedPool for shared use, and a 20-slot synchronized
 * pool of cleared ArrayLists for lists.
 */
package util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.List;

/**
 * A final utility class with methods for creating various pool instances.
 */
public final class FactoryPools {

    /**
     * Does nothing, so objects return to the pool unchanged; one instance serves every type
     * through the cast in createFactoryPool.
     */
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    /**
     * Prepares objects before they are returned to the pool.
     *
     * @param <T> The type of object used by the pool.
     */
    public interface Resetter<T> {

        void reset(T object);
    }

    /**
     * Interface used to allocate new objects to be stored by {@link FactoryPool}.
     *
     * @param <T> The type of object used by the pool.
     */
    public interface Factory<T> {

        T create();
    }

    /**
     * Interface for pooled objects whose {@link Releasable} is marked when they are taken from
     * and returned to a {@link FactoryPool}.
     */
    public interface Poolable {

        Releasable getVerifier();
    }

    /**
     * Pool that creates new objects with its {@link Factory} when the wrapped pool is empty and
     * passes objects to its {@link Resetter} before they go back to the wrapped pool.
     *
     * <p>If an object implements {@link Poolable}, its {@link Releasable} is marked as released
     * when the object is returned and unmarked when it is taken again.
     *
     * @param <T> The type of object used by the pool.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {

        public final Factory<T> factory;
        public final Resetter<T> resetter;
        /**
         * Holds the recycled objects; its size limit decides how many released objects are kept.
         */
        public final Pools.Pool<T> delegate;

        public FactoryPool(Pools.Pool<T> delegate, Factory<T> factory, Resetter<T> resetter) {
            this.delegate = delegate;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The delegate returns null only when it holds nothing, and that is the only case in
            // which a new object is created; for example, a size-2 pool after three releases keeps
            // two, so the third acquire creates one.
            T result = delegate.acquire();
            if (result == null) {
                result = factory.create();
                // The class name is built only when verbose logging is enabled for the
                // FactoryPools tag.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            // Clears the flag so the verifier's release no longer throws; getVerifier must return
            // an InUseReleasable or this cast throws ClassCastException.
            if (result instanceof Poolable) {
                ((Releasable.InUseReleasable) ((Poolable) result).getVerifier()).inUse = false;
            }

            return result;
        }

        @Override
        public boolean release(T instance) {
            // The flag is set and the object reset before the delegate is asked, so both apply
            // even when the delegate refuses the object.
            if (instance instanceof Poolable) {
                ((Releasable.InUseReleasable) ((Poolable) instance).getVerifier()).inUse = true;
            }

            resetter.reset(instance);
            // Returns false when the delegate is full, and the instance is then kept by no pool.
            return delegate.release(instance);
        }
    }

    /**
     * Returns a pool backed by {@link b.g.k.c_2} that keeps up to the given number of recycled
     * {@link Poolable} objects.
     *
     * @param size The maximum size of the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        return createFactoryPool(new Pools.SimplePool<T>(size), factory);
    }

    /**
     * Returns a pool backed by {@link b.g.k.d_2} that keeps up to the given number of recycled
     * {@link Poolable} objects.
     *
     * @param size The maximum size of the pool.
     */
    public static <T extends Poolable> Pools.Pool<T> createThreadSafePool(int size, Factory<T> factory) {
        return createFactoryPool(new Pools.SynchronizedPool<T>(size), factory);
    }

    /**
     * Returns a pool that keeps up to 20 recycled {@link List} objects and clears them before
     * they are reused.
     */
    public static <T> Pools.Pool<List<T>> createListPool() {
        // Synchronized, so a list pool can be shared between threads.
        Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(20);
        Factory<List<T>> factory = new ArrayListFactory<T>();
        Resetter<List<T>> resetter = new ListResetter<T>();
        // ListResetter clears each list on release, so every acquired list starts empty.
        return createFactoryPoolWithResetter(pool, factory, resetter);
    }

    /**
     * Returns a new pool that uses the given {@link Factory} to allocate
     * new instances and the given {@link Resetter} to reset instances before returning them to the
     * pool.
     *
     * @param pool     The pool to use.
     * @param factory  The factory to use to create new instances.
     * @param resetter The {@link Resetter} to use to reset recycled instances.
     * @param <T>      The type of object the pool will contain.
     */
    public static <T> Pools.Pool<T> createFactoryPoolWithResetter(
            Pools.Pool<T> pool,
            Factory<T> factory,
            Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * Returns a new pool using the given {@code pool} to store
     * recycled objects and the given {@link Factory} to create new objects. Recycled objects
     * are not reset.
     *
     * @param pool    The pool to use.
     * @param factory The factory to use to create new instances.
     * @param <T>     The type of object the pool will contain.
     */
    public static <T extends Poolable> Pools.Pool<T> createFactoryPool(
            Pools.Pool<T> pool,
            Factory<T> factory) {
        // The cast goes through a wildcard type to compile, and it holds at run time because the
        // no-op resetter never uses its argument.
        @SuppressWarnings("unchecked")
        Resetter<T> resetter = (Resetter<T>) (Resetter<?>) noOpResetter;
        return new FactoryPool<T>(pool, factory, resetter);
    }
}
