package app.api;

import android.text.TextUtils;

import com.calvivo.app.data.BaseResponse;

import f.c.q;

import java.util.ArrayList;
import java.util.List;

public class RxTransformers {

    /**
     * Applies the same subscribeOn/observeOn pair that filterValidResponses ends with.
     */
    public static <T> q<T, T> applySchedulers() {
        return flowable -> flowable
                .subscribeOn(f.c.c0.a_2.b())
                .observeOn(f.c.w.b.a_2.a());
    }

    /**
     * An empty list passes through unchanged. Otherwise, items whose getId() is null or "" are
     * dropped, and if none remain the stream fails with "Unknown error".
     */
    public static <T extends BaseResponse> q<List<T>, List<T>> filterValidResponses() {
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
                .subscribeOn(f.c.c0.a_2.b())
                .observeOn(f.c.w.b.a_2.a());
    }
}
