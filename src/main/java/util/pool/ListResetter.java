/*
 * Empties a list as it goes back to its pool, so the next user receives no old elements.
 */
package util.pool;

import java.util.List;

public class ListResetter<T> implements FactoryPools.Resetter<List<T>> {

    @Override
    public void reset(List<T> object) {
        object.clear();
    }
}
