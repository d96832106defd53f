/*
 * Sends every shared value through one PublishSubject. Each subscription filters that stream by id
 * and delivers on the main thread. share records the value in lastValues before emitting it, which
 * is what lets subscribeLast replay it. Subscriptions are kept by owner and id in subscribers, and
 * all of them also sit in one CompositeDisposable, so unregister can cancel everything an owner
 * holds.
 */
package app.events;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event bus: values are shared under an int id and reach subscribers on the main
 * thread. Each owner holds at most one subscription per id; a value may be null.
 */
public class RxEventBus {

    public static RxEventBus instance;

    /** Each owner's subscriptions by id. */
    public final Map<Object, Map<Integer, Disposable>> subscribers = new HashMap<>();
    /**
     * Holds every live subscription; removing one from it also disposes it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /** The last value shared under each id, replayed by subscribeLast. */
    public final Map<Integer, Object> lastValues = new HashMap<>();

    /**
     * A PublishSubject keeps nothing, so a plain subscribe sees only later values.
     */
    private final PublishSubject<Event> events = PublishSubject.create();

    public static RxEventBus getInstance() {
        if (instance == null) {
            instance = new RxEventBus();
        }
        return instance;
    }

    public synchronized void share(int id, Object value) {
        // This method and subscribe both hold the object's lock, so a replaying subscriber gets
        // each value either from lastValues or from the live stream.
        lastValues.put(id, value);
        events.onNext(new Event(id, value));
    }

    /**
     * Alias of share, as is post.
     */
    public void send(int id, Object value) {
        share(id, value);
    }

    public void post(int id, Object value) {
        share(id, value);
    }

    /** Subscribes, first handing over the last value shared under id, if any. */
    public <T> void subscribeLast(int id, Object owner, Consumer<T> consumer) {
        subscribe(id, owner, consumer, true);
    }

    /** Subscribes to the values shared from now on. */
    public <T> void subscribe(int id, Object owner, Consumer<T> consumer) {
        subscribe(id, owner, consumer, false);
    }

    public <T> void subscribe2(int id, Object owner, Consumer<T> consumer) {
        subscribe(id, owner, consumer, false);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> void subscribe(int id, Object owner, Consumer<T> consumer, boolean replay) {
        Observable<Event> source = events.filter(event -> event.id == id);
        // Replay depends on the key being present, not on the value, so a stored null is replayed
        // too.
        if (replay && lastValues.containsKey(id)) {
            source = source.startWith(new Event(id, lastValues.get(id)));
        }
        Disposable disposable = source
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> consumer.accept((T) event.value));
        // A second subscription by the same owner for the same id replaces the first. The old one
        // is removed from disposables, which disposes it, so only the newest consumer keeps
        // receiving.
        Disposable old = register(owner).put(id, disposable);
        if (old != null) {
            disposables.remove(old);
        }
        disposables.add(disposable);
    }

    /** Marks owner as listening, with no subscription yet; returns its subscriptions by id. */
    public synchronized Map<Integer, Disposable> register(Object owner) {
        Map<Integer, Disposable> owned = subscribers.get(owner);
        if (owned == null) {
            owned = new HashMap<>();
            subscribers.put(owner, owned);
        }
        return owned;
    }

    public synchronized void unregister(Object owner) {
        // The owner's entry is removed first, then each of its subscriptions is disposed through
        // disposables. lastValues is left as it is, so a later subscribeLast still replays.
        Map<Integer, Disposable> owned = subscribers.remove(owner);
        if (owned != null) {
            for (Disposable disposable : owned.values()) {
                disposables.remove(disposable);
            }
        }
    }

    /** Whether an owner of this class is registered. */
    public synchronized boolean isRegistered(Class<?> ownerClass) {
        // Matches with isInstance, so an instance of a subclass also counts; every owner is
        // scanned.
        for (Object owner : subscribers.keySet()) {
            if (ownerClass.isInstance(owner)) {
                return true;
            }
        }
        return false;
    }

    private static class Event {
        final int id;
        final Object value;

        Event(int id, Object value) {
            this.id = id;
            this.value = value;
        }
    }
}
