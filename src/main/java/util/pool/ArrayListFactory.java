/*
 * Supplies a fresh empty ArrayList each time a list pool has nothing to reuse.
 */
package util.pool;

import java.util.ArrayList;
import java.util.List;

public class ArrayListFactory<T> implements FactoryPools.Factory<List<T>> {

    @Override
    public List<T> create() {
        return new ArrayList<T>();
    }
}
