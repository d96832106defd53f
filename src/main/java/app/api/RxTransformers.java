/*
 * Reusable RxJava Observable transformers that run upstream work on the io scheduler and deliver
 * results on the Android main thread; one of them also drops list items that have no id.
 */
package app.api;

import android.text.TextUtils;

import com.calvivo.app.data.BaseResponse;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RxTransformers {

    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return flowable -> flowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An empty list passes through unchanged. Otherwise only items whose getId is neither null nor
     * empty are kept, and a list with no such item fails with "Unknown error". For example, ids
     * "a", "" and null give [a]; ids "" and null give the error.
     */
    public static <T extends BaseResponse> ObservableTransformer<List<T>, List<T>> filterValidResponses() {
        return flowable -> flowable
                .map(list -> {
                    if (list.isEmpty()) {
                        return list;
                    }

                    List<T> validResponses = new ArrayList<>();
                    boolean onlyInvalidResponses = true;

                    for(T response: list) {
                        if (!TextUtils.isEmpty(response.getId())) {
                            onlyInvalidResponses = false;
                            validResponses.add(response);
                        }
                    }
                    if (onlyInvalidResponses) {
                        throw new RuntimeException("Unknown error");
                    }

                    return validResponses;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** applySchedulers under the name FriendsFragment calls. */
    public static <T> ObservableTransformer<T, T> transformer() {
        return applySchedulers();
    }
}
