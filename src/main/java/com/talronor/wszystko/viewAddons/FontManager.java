package com.talronor.wszystko.viewAddons;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds fonts and provides the appropriate one on request.
 * Using a singleton pattern in order to enforce just one instance. getInstance has to be
 * called before the fonts are requested.
 *
 **/
public class FontManager {

    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface thinTypeface;

    private static FontManager instance;

    /**
     * Returns null until getInstance has been called once.
     */
    public static Typeface getRegularTypeface(){

        return regularTypeface;
    }

    public static FontManager getInstance(Context context){

        // The fonts are created only on the first call. Later calls ignore their context and
        // return the same instance.
        if(instance == null){
            instance = new FontManager();

            // The typefaces are static, so they stay loaded for the life of the process.
            regularTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Exo2-Regular.ttf");
            boldTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Exo2-Bold.ttf");
            thinTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/Exo2-Thin.ttf");

            return instance;
        }else{

            return instance;
        }
    }
}
