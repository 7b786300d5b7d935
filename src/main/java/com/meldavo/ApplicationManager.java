/*
 * Loads the app's settings once from the bundled asset app_config.json and hands them out through
 * one shared instance, which getInstance builds lazily. The constructor parses the JSON, requiring
 * some keys and treating others as optional. A read or parse failure is only printed, so getters
 * return null for any field the constructor did not reach. Static helpers give the app icon, name
 * and loading image from resources, and open the app's two SharedPreferences files.
 */
package com.meldavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.meldavo.main.EventsListActivity;
import com.meldavo.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ApplicationManager {
    public static final String AMAZON_SNS_ARN = "amazon_sns_app_arn";
    public static final String AMAZON_SNS_TOPIC_ARN = "amazon_sns_topic_arn";
    public static final String APP_CONFIG_ENVIRONMENT_KEY = "airbrake_environment";
    private static final String APP_CONFIG_FILE_KEY = "app_config.json";
    private static final String APP_CONFIG_FLURRY_KEY = "flurry_key";
    private static final String APP_CONFIG_FONT_STYLE_KEY = "font_style";
    private static final String APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY = "push_service_provider";
    private static final String APP_CONFIG_SERVER_URL_KEY = "server_url";
    private static final String APP_SHARED_PREFERENCES = "appPreferences";

    /**
     * Volatile so that a thread which skips the lock still sees a fully built instance.
     */
    private static volatile ApplicationManager instance;
    private String apiKey;
    private String environment;
    private String flurryKey;
    private String fontStyle = null;
    private String amazonSnsArn = null;
    private String amazonSnsTopicArn = null;

    private interface ApplicationEnvironment {
        public static final String DEBUG = "debug";
        public static final String PRODUCTION = "production";
    }

    /**
     * Only the first call's context is used, and a null context on that call throws
     * NullPointerException.
     */
    public static ApplicationManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationManager.class) {
                if (instance == null) {
                    instance = new ApplicationManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Stops at the first getString that throws, and fields set before it keep their values.
     * Example: if font_style is missing, apiKey is set but environment and the three optional
     * values stay null, because the production default is assigned only after font_style is read.
     */
    public ApplicationManager(Context context) {
        try {
            String jsonConfig = getApplicationConfigJsonFromAssets(APP_CONFIG_FILE_KEY, context);
            JSONObject appConfig = new JSONObject(jsonConfig);
            this.apiKey = appConfig.getString("api_key");
            // Required keys: a missing value aborts the configuration load
            appConfig.getString(APP_CONFIG_SERVER_URL_KEY);
            this.fontStyle = appConfig.getString(APP_CONFIG_FONT_STYLE_KEY);
            this.environment = ApplicationEnvironment.PRODUCTION;
            if (appConfig.has(APP_CONFIG_ENVIRONMENT_KEY)) {
                this.environment = appConfig.getString(APP_CONFIG_ENVIRONMENT_KEY);
            }
            // The value is discarded. A missing key throws here and leaves the three optional
            // fields below null.
            appConfig.getString(APP_CONFIG_PUSH_SERVICE_PROVIDER_KEY);
            String str = null;
            // isNull is true both for an absent key and for a JSON null, so either gives a null
            // field instead of an exception.
            this.flurryKey = appConfig.isNull(APP_CONFIG_FLURRY_KEY) ? null : appConfig.getString(APP_CONFIG_FLURRY_KEY);
            this.amazonSnsArn = appConfig.isNull(AMAZON_SNS_ARN) ? null : appConfig.getString(AMAZON_SNS_ARN);
            // str is always null, so this line behaves like the two lines above.
            this.amazonSnsTopicArn = appConfig.isNull(AMAZON_SNS_TOPIC_ARN) ? str : appConfig.getString(AMAZON_SNS_TOPIC_ARN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from available() and decodes the bytes with the platform default charset. A
     * missing asset throws IOException to the caller.
     */
    public static String getApplicationConfigJsonFromAssets(String filename, Context context) throws IOException {
        AssetManager manager = context.getAssets();
        InputStream file = manager.open(filename);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        return new String(formArray);
    }

    public static int getApplicationIconInt() {
        return R.drawable.icon;
    }

    public static Drawable getApplicationIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon);
    }

    public static Bitmap getLoadingBackgroundImage(Context context) {
        return Utils.getDecodedBitmapFromResources(context, R.drawable.loading_background);
    }

    public static CharSequence getApplicationName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public String getFontStyle() {
        return this.fontStyle;
    }

    public String getFlurryKey() {
        return this.flurryKey;
    }

    public String getAmazonSnsArn() {
        return this.amazonSnsArn;
    }

    public String getAmazonSnsTopicArn() {
        return this.amazonSnsTopicArn;
    }

    public static SharedPreferences getAppSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // Mode 0 is Context.MODE_PRIVATE. A null context has already returned null above rather
        // than throwing.
        return context.getSharedPreferences(APP_SHARED_PREFERENCES, 0);
    }

    public static SharedPreferences getGCMPreferences(Context context) {
        // Uses a file named after the EventsListActivity class, separate from appPreferences.
        // Unlike the method above, it has no null check.
        return context.getSharedPreferences(EventsListActivity.class.getSimpleName(), 0);
    }
}
