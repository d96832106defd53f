/*
 * Builds the Retrofit ApiService that the app uses to reach its server, and the shared Gson that
 * converts request and response bodies. The constructor calls createApiService, which joins an
 * OkHttp client to Retrofit with RxJava 2 call adapters and the Gson from getGson. The OkHttp
 * client has 20-second timeouts, logs to the app log and Crashlytics, and adds fixed content
 * headers. That Gson handles only @Expose fields, reads Double leniently, and passes Date values
 * through DateSerializer on the way out and DateDeserializer on the way back.
 */
package app.api;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.calvivo.app.utility_api.ApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.util.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public ApiService apiService;


    public static ApiClient instance;

    public ApiClient() {
        createApiService();
    }

    /**
     * DateDeserializer tries these in array order and uses the first one that parses.
     * SimpleDateFormat.parse needs only a leading match, so a pattern with a time part must stay
     * ahead of its date-only prefix; with yyyy-MM-dd first, a full date-time string would parse
     * and lose its time.
     */
    public static final String[] dateFormats = {
            "yyyy-MM-dd HH:mm:ss",
            "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
    };

    public static String[] getDateFormats() {
        return dateFormats;
    }

    public static Gson gson;

    /**
     * Built on the first call and then reused, so the Retrofit converter and any other caller
     * share one configured instance.
     */
    public static Gson getGson() {
        if (gson == null) {
            // Only fields marked @Expose are read or written. Both Date adapters are registered,
            // so reading goes through DateDeserializer and writing through DateSerializer.
            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Date.class, new DateSerializer())
                    .registerTypeAdapter(Double.class, new TypeAdapter<Double>() {
                        @Override
                        public void write(JsonWriter out, Double value) throws IOException {
                            if (value == null) {
                                out.nullValue();
                            } else {
                                out.value(value);
                            }
                        }
                        @Override
                        public Double read(JsonReader in) throws IOException {
                            if (in.peek() == JsonToken.NULL) {
                                in.nextNull();
                                return null;
                            }
                            // nextString accepts a JSON number as well as a quoted string, so 3.5
                            // and "3.5" both read as 3.5. Text that is not a number, such as an
                            // empty string, gives null instead of failing the whole response.
                            String stringValue = in.nextString();
                            try {
                                Double value = Double.valueOf(stringValue);
                                return value;
                            }
                            catch (NumberFormatException e) {
                                return null;
                            }
                        }
                    }).create();
        }
        return gson;
    }

    public final ApiService createApiService() {
        // BASIC level logs only the request and response lines, with no headers or bodies, and
        // each line goes to both the app logger and Crashlytics.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            Logger.logError("c.g.a.i.h", message);
            Crashlytics.log(Log.INFO, "RETROFIT_TAG", message);
        }).setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order they are added, so the logging interceptor sees the
        // request before the next interceptor adds its headers.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(chain -> {
                    Request request = chain.request()
                            .newBuilder()
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .addHeader("Content-Language", "en-US")
                            .build();

                    Crashlytics.log(Log.INFO, "RETROFIT_TAG", request.toString());
                    return chain.proceed(request);
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .client(client)
                .baseUrl("https://www.service.example/RestServiceImpl.svc/")
                // The api.baseUrl setting, when given, points the app at another server.
                .baseUrl(System.getProperty("api.baseUrl", "https://www.service.example/RestServiceImpl.svc/"))
                .build();

        // The field is set as well as returned, so code that only calls the constructor reads
        // apiService from the field.
        apiService = retrofit.create(ApiService.class);
        return apiService;
    }

    public static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // numeric values are Unix timestamps in seconds
            try {
                // A number is taken as seconds: 1000 becomes 1,000,000 ms after the epoch. A
                // quoted "1000" gives the same result, because getAsLong also parses string
                // primitives.
                long unixSeconds = json.getAsJsonPrimitive().getAsLong();
                Date date = new Date(unixSeconds * 1000L);
                return date;
            }
            catch (Exception e) {
                // Any failure of the numeric read falls back to the patterns, parsed with US
                // locale in the default time zone. DateSerializer output fails the first three
                // patterns and matches yyyy-MM-dd at local midnight.
                for (String format : getDateFormats()) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                        return sdf.parse(json.getAsString());
                    }
                    catch (ParseException pe) {
                        // try the next format
                    }
                }
                // This is reached only after every pattern has thrown ParseException; the message
                // gives the raw text and all patterns.
                throw new JsonParseException("Unparseable date: \"" + json.getAsString()
                        + "\". Supported formats: " + Arrays.toString(getDateFormats()));
            }
        }
    }

    public static class DateSerializer implements JsonSerializer<Date> {

        @Override
        public JsonElement serialize(Date srcDate, Type typeOfSrc, JsonSerializationContext context) {
            // Only year, month and day are written, in the default time zone, so the time of day
            // is lost on the way out.
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

            outputFormat.setTimeZone(TimeZone.getDefault());
            return new JsonPrimitive(outputFormat.format(srcDate));

        }
    }
}
