package app.config;

import retrofit2.Retrofit;

/**
 * The type Retrofit clients.
 */
public class RetrofitClients {

    /**
     * The Retrofit.
     */
    public static Retrofit retrofitOne;
    /**
     * The Retrofit two.
     */
    public static Retrofit retrofitTwo;
    /**
     * The Retrofit three.
     */
    public static Retrofit retrofitThree;

    /**
     * The Retrofit four.
     */
    public static Retrofit retrofitFour;

    /**
     * The Retrofit five.
     */
    public static Retrofit retrofitFive;

    /**
     * The Retrofit six.
     */
    public static Retrofit retrofitSix;

    /**
     * The Retrofit seven.
     */
    public static Retrofit retrofitSeven;

    /**
     * The Retrofit eight.
     */
    public static Retrofit retrofitEight;


}
